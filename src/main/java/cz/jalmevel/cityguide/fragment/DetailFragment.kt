/*
 * Shows one item, taken from the arguments bundle, as a widget list that showData builds once the
 * base class loads the view. onResume records the item as opened. The options menu adds a share
 * entry and, when the remote config turns on favourites, a heart toggle whose snackbar can undo
 * the change. Links in the text and in the contacts all go through openLink, which picks dialling,
 * e-mail, in-app navigation or a browser tab by the link's prefix.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DeepLinkHandler
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * An item's detail: its picture, title, subtitle, place, time and dates, its HTML text as blocks
 * (headings, paragraphs, lists, images), its contacts and, on a map, a button to its position.
 * Opening it marks the item opened; the toolbar's heart adds it to the favourites or removes it.
 */
class DetailFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Lazy, so the bundle is read once. A missing argument or a value that is not an ItemFull
     * gives null; the title then falls back to the generic detail text and showData adds nothing.
     */
    private val item: ItemFull? by lazy { arguments?.getSerializable(BUNDLE_ITEM) as? ItemFull }

    /**
     * Kept so showFavourite can swap the icon after the menu is built; it stays null until
     * onCreateOptionsMenu creates the heart.
     */
    private var favItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the title is ready before onResume calls prepareNavigation, which
        // puts it on the toolbar.
        sectionTitle = item?.title ?: appContext.getString(R.string.detail)
    }

    // On resume rather than on create: in the news pager only the page shown is resumed.
    override fun onResume() {
        super.onResume()
        item?.let { CityguidePrefs.addOpenedItem(it.guid) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        item?.let { shared ->
            createMenuItem(appContext.getString(R.string.text_share), null) {
                DeepLinkHandler.shareItem(requireActivity(), shared) {}
            }
        }
        // Without favourites the menu keeps only the share entry. The returns below also leave the
        // heart out when the item has no guid or either icon fails to load.
        if (!RC.hasFavorites) return
        val itemGuid = item?.guid ?: return
        val favoriteIconFalse = etDrawable(this, R.drawable.icon_srdce_00, getThemeColor(appContext, R.attr.toolbarMenuItemTint)) ?: return
        val favoriteIconTrue = etDrawable(this, R.drawable.icon_srdce_thoseg, getThemeColor(appContext, R.attr.toolbarMenuItemTint)) ?: return

        fun showFavourite(favourite: Boolean) {
            favItem?.icon = if (favourite) favoriteIconTrue else favoriteIconFalse
        }
        fun setFavourite(favourite: Boolean) {
            if (favourite) CityguidePrefs.addFavoriteItem(itemGuid) else CityguidePrefs.removeFavoriteItem(itemGuid)
            showFavourite(favourite)
        }

        favItem = createMenuItem(appContext.getString(R.string.favourite), favoriteIconFalse) {
            // The new state is taken from the stored favourites, not from the icon. For example, a
            // guid already saved gives false, so the item is removed, the "removed" message shows,
            // and undo calls setFavourite(true).
            val favourite = !CityguidePrefs.favoriteItems.contains(itemGuid)
            setFavourite(favourite)
            showUndoSnackbar(appContext.getString(if (favourite) R.string.add_to_fav else R.string.remove_from_fav)) {
                setFavourite(!favourite)
            }
        }
        // The heart is created with the outline icon, and this line sets it to the stored state.
        showFavourite(CityguidePrefs.favoriteItems.contains(itemGuid))
    }

    override fun showData() {
        val item = item ?: return
        val widgets = MyDynamicWidgetListModel()

        // A blank URL adds no image widget rather than an empty one.
        item.thumbnailUrl?.takeIf { it.isNotBlank() }?.let {
            widgets.add(W.detailImageWidget(it, ImageView.ScaleType.CENTER_CROP))
        }
        widgets.add(W.detailHeaderWidget(item.title ?: appContext.getString(R.string.detail)))

        // Subtitle, place, time and the formatted dates each get a text widget in this order. Null
        // and blank values are dropped, which keeps the !! below from failing.
        listOf(item.subtitle, item.place, item.time, ItemUtils.getDateSubtitleString(item.dates))
            .filter { !it.isNullOrBlank() }
            .forEach { widgets.add(TextWidget().apply { text = it!! }) }

        // The HTML form is used over the plain text when both exist. It is parsed into a block
        // tree that BlockRenderer turns into widgets, and each link in it goes to openLink.
        val html = item.textHtml ?: item.text
        if (!html.isNullOrBlank()) {
            widgets.add(W.separatorWidget())
            widgets.addAll(BlockRenderer.getWidgetsFromJson(HTMLParser().parseToString(html), null, { url, _ ->
                openLink(url)
                true
            }))
        }

        // contact types: 1 = phone, 2 = e-mail, 3 = web
        val contacts = item.contacts.filter { !it.value.isNullOrBlank() && it.type in 1..3 }
        // The separator is added only when some contact passes the filter above, so an item
        // without contacts gets no extra separator.
        if (contacts.isNotEmpty()) widgets.add(W.separatorWidget())
        contacts.forEach { contact ->
            val value = contact.value!!.trim()
            // For example, a phone contact "  123 456 " is trimmed and becomes "tel:123 456". A
            // web contact (type 3) keeps its value as the link.
            val url = when (contact.type) {
                1 -> "tel:$value"
                2 -> "mailto:$value"
                else -> value
            }
            widgets.add(TextWidget().apply {
                text = value
                textColor = sectionColor
                onClickListener = View.OnClickListener { openLink(url) }
            })
        }

        // Only a caller that passes showMapButton gets this button. lets hands both coordinates to
        // the block, which converts them to Double for the map intent.
        if (arguments?.getBoolean(BUNDLE_SHOW_MAP_BUTTON) == true) {
            lets(item.latitude, item.longitude) { lat, lon ->
                widgets.add(TextWidget().apply {
                    text = appContext.getString(R.string.show_on_map)
                    textColor = sectionColor
                    onClickListener = View.OnClickListener {
                        IntentUtils.startSafe(requireContext(), IntentUtils.showOnMap(lat.toDouble(), lon.toDouble(), item.title ?: ""))
                    }
                })
            }
        }

        // The whole list replaces the adapter's data at once; nothing is shown while the adapter
        // is still null.
        w.adapter?.updateData(widgets)
    }

    /** A link of the text or a contact: "tel:" dials, "mailto:" writes an e-mail, an app link opens its screen, anything else opens in a browser tab. */
    private fun openLink(url: String) {
        // If starting the dialler, the mail app or the browser tab throws, a short toast is shown
        // instead of a crash.
        try {
            when {
                // The prefix is cut off so the intent gets the bare number (and the e-mail intent
                // below the bare address).
                url.startsWith("tel:") -> IntentUtils.startSafe(requireContext(), IntentUtils.callPhoneNumber(url.substring("tel:".length)))
                url.startsWith("mailto:") -> IntentUtils.startSafe(requireContext(), IntentUtils.sendEmail(url.substring("mailto:".length)))
                // App links go to the navigator; outside MainActivity the navigator is null and
                // the link does nothing.
                url.startsWith("cityguide://") -> navigator?.navigate(url)
                else -> ChromeTabUtils.launch(url, sectionColor)
            }
        } catch (th: Throwable) {
            Toast.makeText(appContext, appContext.getString(R.string.failed_to_open_target), Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val BUNDLE_ITEM = "BUNDLE_ITEM"
        const val BUNDLE_SHOW_MAP_BUTTON = "BUNDLE_SHOW_MAP_BUTTON"

        /**
         * [showRating]: the map screens ask for the item's rating (its RATING and ET_GUID_STRING
         * attributes); RatingWidget and its RatingRepository are not in the build, so no rating is shown.
         */
        fun newInstance(item: ItemFull?, showRating: Boolean = false, showMapButton: Boolean = false) = DetailFragment().apply {
            // The item goes in as a Serializable and is read back by the lazy item property; a
            // null item gives a screen with a generic title and no content.
            arguments = Bundle().apply {
                putSerializable(BUNDLE_ITEM, item)
                putBoolean(BUNDLE_SHOW_MAP_BUTTON, showMapButton)
            }
        }
    }
}
