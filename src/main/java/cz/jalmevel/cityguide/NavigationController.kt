package cz.jalmevel.cityguide

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.fragment.AdvancedMapFragment
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.BlockCleaningFragment
import cz.jalmevel.cityguide.fragment.ContainerDetailFragment
import cz.jalmevel.cityguide.fragment.DashboardFragment
import cz.jalmevel.cityguide.fragment.DefectsFragment
import cz.jalmevel.cityguide.fragment.DefectsListFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.EventFragment
import cz.jalmevel.cityguide.fragment.FavoriteFragment
import cz.jalmevel.cityguide.fragment.IMpRefreshDelegate
import cz.jalmevel.cityguide.fragment.ListFragmentSimple
import cz.jalmevel.cityguide.fragment.MPItemsMapFragment
import cz.jalmevel.cityguide.fragment.MPListFragment
import cz.jalmevel.cityguide.fragment.MpRatingDialogFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimpleMHD
import cz.jalmevel.cityguide.fragment.MplaPriceListFragment
import cz.jalmevel.cityguide.fragment.NewEventsFragment
import cz.jalmevel.cityguide.fragment.NotImplementedFragment
import cz.jalmevel.cityguide.fragment.PinpointFragment
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.fragment.QrCodeFragment
import cz.jalmevel.cityguide.fragment.SMSRegistrationFragment
import cz.jalmevel.cityguide.fragment.SearchFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.fragment.SectionViewPagerFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.Survey2Fragment
import cz.jalmevel.cityguide.fragment.Survey2ListFragment
import cz.jalmevel.cityguide.fragment.TicketListFragment
import cz.jalmevel.cityguide.fragment.TicketProfiLoginFragment
import cz.jalmevel.cityguide.fragment.VideoFragment
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce

/**
 * Opens the app's screens in MainActivity's container. The dashboard is the root; every other
 * screen goes on the back stack.
 */
class NavigationController(private val activity: MainActivity) {

    companion object {
        private const val DASHBOARD = "DASHBOARD"
        private const val SEARCH = "cityguide://search"
        private const val FAVOURITES = "cityguide://favourites"
        private const val EVENTS = "cityguide://events"
        private const val SETTINGS = "cityguide://settings"
        private const val HOME_FEED = "cityguide://pinpoint"
        /** + the guid of a payment attribute */
        private const val PAYMENT = "cityguide://payment/"
        /** ?url=<the stream> */
        private const val VIDEO = "cityguide://video"
        private const val SURVEYS = "cityguide://surveys"
        private const val PROFILE = "cityguide://profile"
        /** A parking zone's prices: cityguide://mpla/<zone>. */
        private const val MPLA = "cityguide://mpla/"
        /** An e-shop item: cityguide://eshop/<id>. */
        private const val ESHOP = "cityguide://eshop/"
        private const val TICKETS = "cityguide://tickets"
        private const val DEFECTS = "cityguide://defects"
        private const val ADD_EVENT = "cityguide://addevent"
        private const val BLOCK_CLEANING = "cityguide://blockcleaning"
        /** A marketplace list: cityguide://mp/<slug>, its items on the map: cityguide://mp/<slug>/map. */
        private const val MARKET = "cityguide://mp/"
        private const val TICKET_PROFI = "cityguide://ticketprofi"
        /** The SMS alerts' registration. */
        private const val SMS = "cityguide://sms"
    }

    private val fragmentManager get() = activity.supportFragmentManager

    fun isDashboardAdded(): Boolean = fragmentManager.findFragmentByTag(DASHBOARD) != null

    /** The dashboard the UI config names (RC_UI.dashboard.fragment, e.g. the town dashboard), else DashboardFragment. */
    fun navigateToDashboard() {
        val dashboard = RC_UI.dashboard.fragment?.let { activity.getFragment<Fragment>(it) } ?: DashboardFragment()
        activity.runOnUiThread {
            fragmentManager.beginTransaction().replace(R.id.container, dashboard, DASHBOARD).commit()
        }
    }

    fun navigateToSettings() = navigate(SettingsFragment())

    fun navigate(fragment: Fragment) {
        // Callers may come from a background thread (MainActivityNavigateToSectionAction).
        activity.runOnUiThread {
            if (activity.isFinishing) return@runOnUiThread
            // As the primary navigation fragment, a screen's own stacked screens (the location picker) close first on back.
            fragmentManager.beginTransaction().replace(R.id.container, fragment).setPrimaryNavigationFragment(fragment).addToBackStack(null).commit()
        }
    }

    /**
     * A parking zone or an e-shop item (its link) opens its screen. A map section opens its map: the
     * advanced map when its link gives a style (styleUrl), else the section map with the layers that its
     * link's mhdUrl, parkingUrl, closureUrl and customUrl give. The events section (cityguide://events)
     * opens the events screen, the surveys section (cityguide://surveys) the survey list, the tickets
     * (cityguide://tickets) and my defects (cityguide://defects) their lists, a block-cleaning section
     * (cityguide://blockcleaning) its dates, a marketplace (cityguide://mp/<slug>) its items' list or map,
     * the SMS alerts (cityguide://sms) their registration, any other its list.
     */
    fun navigate(section: SectionBrief?) {
        section ?: return
        if (openPaymentLink(section.url, section.title)) return
        if (section.type == SectionType.MAP.value) {
            val link = section.url?.let { Uri.parse(it) }?.takeIf { it.isHierarchical }
            if (link?.getQueryParameter("styleUrl") != null) return navigate(AdvancedMapFragment.newInstance(section))
            val color = section.color?.let { runCatching { Color.parseColor("#$it") }.getOrNull() }
            val layer = { name: String -> link?.getQueryParameter(name) }
            return navigate(SectionMapFragment.newInstance(sectionGuid = section.guid, sectionTitle = section.title ?: "", sectionColor = color,
                    mhdUrl = layer("mhdUrl"), parkingUrl = layer("parkingUrl"), closureUrl = layer("closureUrl"), customUrl = layer("customUrl"),
                    showRefreshButton = layer("mhdUrl") != null || layer("parkingUrl") != null))
        }
        if (section.url == EVENTS) return navigate(NewEventsFragment.newInstance(section))
        if (section.url == SURVEYS) return navigate(Survey2ListFragment.newInstance(section))
        val withSection = { f: Fragment -> f.apply { arguments = (arguments ?: Bundle()).apply { putSerializable(BaseDynamicWidgetFragmentV2.BUNDLE_KEY_SECTION, section) } } }
        if (section.url == TICKETS) return navigate(withSection(TicketListFragment.newInstance()))
        if (section.url == DEFECTS) return navigate(withSection(DefectsListFragment.newInstance()))
        if (section.url == BLOCK_CLEANING) return navigate(BlockCleaningFragment.newInstance(section))
        section.url?.takeIf { it.startsWith(MARKET) }?.removePrefix(MARKET)?.let { slug ->
            return navigate(if (slug.endsWith("/map")) MPItemsMapFragment.newInstance(slug.removeSuffix("/map"), section.title)
                            else MPListFragment.newInstance(slug, section.title ?: ""))
        }
        if (section.url == SMS) return navigate(SMSRegistrationFragment())
        navigate(ListFragmentSimple().apply {
            arguments = Bundle().apply { putSerializable(BaseDynamicWidgetFragmentV2.BUNDLE_KEY_SECTION, section) }
        })
    }

    /**
     * A link of the content: a web page opens in the browser, cityguide://search the search, cityguide://favourites
     * the favourites, cityguide://profile the profile, cityguide://settings the settings, cityguide://pinpoint the home
     * feed, cityguide://payment/<guid> a payment's QR code, cityguide://video?url= the player, a parking zone or an
     * e-shop item its screen, another app link ("cityguide://...") the section it names; cityguide://addevent the new
     * event form; cityguide://ticketprofi the ticket staff's sign-in (Ticketing Profi).
     */
    fun navigate(url: String?) {
        if (url.isNullOrBlank()) return
        if (url.startsWith("http://") || url.startsWith("https://")) {
            ChromeTabUtils.launch(url, activity.getThemeColor(R.attr.primaryEtColor))
            return
        }
        when (url) {
            SEARCH -> return navigate(SearchFragment())
            FAVOURITES -> return navigate(FavoriteFragment())
            SETTINGS -> return navigateToSettings()
            HOME_FEED -> return navigate(PinpointFragment())
            PROFILE -> return navigateToProfileNotVerified()
            ADD_EVENT -> return navigate(EventFragment.newInstance())
            TICKET_PROFI -> return navigate(TicketProfiLoginFragment.newInstance())
        }
        if (url.startsWith(PAYMENT)) {
            url.removePrefix(PAYMENT).toLongOrNull()?.let { navigate(QrCodeFragment.newInstance(it)) }
            return
        }
        if (url.startsWith(VIDEO)) return navigate(VideoFragment.newInstance(Uri.parse(url).getQueryParameter("url")))
        if (openPaymentLink(url, null)) return
        DB.sectionDao().loadBriefByUrl(url).observeOnce { section ->
            if (section != null) navigate(section) else navigate(NotImplementedFragment.newInstance())
        }
    }

    /** A parking zone's prices or an e-shop item; false for another link. */
    private fun openPaymentLink(url: String?, title: String?): Boolean {
        when {
            url == null -> return false
            url.startsWith(MPLA) -> navigate(MplaPriceListFragment.newInstance(url.removePrefix(MPLA), title ?: ""))
            url.startsWith(ESHOP) -> activity.navigateToShop(url.removePrefix(ESHOP), title)
            else -> return false
        }
        return true
    }

    fun navigateToProfileNotVerified() = navigate(ProfileFragmentEmailNotVerified())

    fun navigateToSection(guid: Long) {
        DB.sectionDao().loadBriefByGuid(guid).observeOnce { navigate(it) }
    }

    /**
     * [item] and [guid] both name the item; [bgcol] and [color] both give the section colour. A
     * waste container (MAP_CONTAINER attribute) opens the container's detail.
     */
    fun navigateToDetail(item: Long? = null, guid: Long? = null, bgcol: Int? = null, color: Int? = null) {
        val itemGuid = guid ?: item ?: return
        DB.itemDao().loadByGuid(itemGuid).observeOnce { itemFull ->
            val screen = itemFull?.let { full ->
                full.attributes.firstOrNull { it.type == AttributeType.MAP_CONTAINER.value }?.value?.let {
                    ContainerDetailFragment.newInstance(full.title ?: "", MapUtils.getContainersTypeFromStringValue(it), full.text)
                } ?: DetailFragment.newInstance(full)
            }
            screen?.let { navigate(it.apply { (bgcol ?: color)?.let { c -> sectionColor = c } }) }
        }
    }

    fun navigateToDetail(item: ItemFull) {
        navigate(DetailFragment.newInstance(item))
    }

    /** The items of a news section one after another, starting at [guid]. */
    fun navigateToSectionViewPager(guid: Long, section: SectionFull?) {
        section ?: return navigateToDetail(guid = guid)
        navigate(SectionViewPagerFragment.newInstance(section, guid))
    }

    fun navigateToSectionMapFragment(items: ArrayList<ItemFull>, title: String, bgcol: Int) =
        navigate(SectionMapFragment.newInstance(items = items, sectionTitle = title, sectionColor = bgcol))

    /** The rating of a marketplace item; [delegate] hears once it is given. */
    fun navigateToMpRatingDialogFragment(itemId: Long, delegate: IMpRefreshDelegate) =
        MpRatingDialogFragment.newInstance(itemId, delegate).show(fragmentManager, "dialog_mp_rating")

    /** A survey of the survey list (Survey2ListFragment), by its id. */
    fun navigateToSurvey(id: String) = navigate(Survey2Fragment.newInstance(id))

    /** The old-style defect form: a defect of the list (read-only once sent) or a draft. */
    fun navigateToDefect2(defect: Defect) = navigate(DefectsFragment.newInstance(defect))

    /** A new old-style defect. */
    fun navigateToDefects2() = navigateToDefect2(Defect())

    /** A stop's departure board. */
    fun navigateToBusDepart(guid: Long) {
        DB.itemDao().loadByGuid(guid).observeOnce { item -> item?.let { navigate(ListFragmentSimpleMHD.newInstance(it)) } }
    }

    // The screens of an item's own survey, booking and offers are not in the build yet.

    fun navigateToSurvey(guid: Long) = navigate(NotImplementedFragment.newInstance())

    fun navigateToBooking(guid: Long) = navigate(NotImplementedFragment.newInstance())

    fun navigateToOffer(guid: Long) = navigate(NotImplementedFragment.newInstance())
}
