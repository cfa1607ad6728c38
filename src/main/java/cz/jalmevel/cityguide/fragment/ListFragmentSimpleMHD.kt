/*
 * Shows live departures for one public-transport stop. The stop id comes from the ItemFull's
 * attributes and is sent to CityguideClient, and each returned departure record becomes a
 * ListItemWidgetMHD with a delay color and a computed subtitle. A main-thread Handler runs
 * showData on resume and then repeats it every C.refreshTimeOfMHDDepartsMS until pause. The
 * toolbar offers a manual refresh and, when enabled, a favorite toggle stored in CityguidePrefs
 * with undo. busStopId is filled in onActivityCreated, and showData reads it on every run.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.extractAttrs
import cz.jalmevel.cityguide.widget.ListItemWidgetMHD
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import timber.log.Timber

class ListFragmentSimpleMHD : BaseDynamicWidgetFragmentV2() {

    companion object {
        /**
         * Stores the item twice: onActivityCreated reads the serialized copy, while the favorite
         * menu reads only the guid.
         */
        fun newInstance(item: ItemFull): ListFragmentSimpleMHD {
            val fragment = ListFragmentSimpleMHD()
            val bundle = Bundle()
            bundle.putSerializable("BUNDLE_KEY_ITEM", item)
            bundle.putLong("ITEM_GUID", item.guid)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Kept as a field so the click and undo lambdas can swap the icon on the same menu item after
     * it exists.
     */
    var favItem: MenuItem? = null

    /**
     * Its refreshDrawable is the update menu icon, and its animation plays while a refresh starts
     * from an already filled list.
     */
    val animator = EtAnimator(R.drawable.icon_refresh_anim_2)

    /**
     * Built on the main looper, so the repeating task and its showData calls run on the UI thread.
     */
    private var mhdHandler: Handler? = null

    // Delay state of a departure, parsed from its fifth field
    enum class DelayType {
        NORMAL, DELAYED, ONTIME
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mhdHandler = Handler(Looper.getMainLooper())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            val serializable = arguments?.getSerializable("BUNDLE_KEY_ITEM")
            if (serializable != null) {
                val item = serializable as? ItemFull ?: return

                sectionTitle = item.title ?: getString(R.string.app_name)

                // The first attribute whose type equals BUSSTOP_ID supplies the stop id. If there
                // is none, busStopId stays null and showData requests nothing.
                busStopId = item.attributes
                    .find {
                        it.type != null && it.type == AttributeType.BUSSTOP_ID.value
                    }
                    ?.value
            }
        } catch (e: Exception) {
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Without the refresh drawable, no menu items are added, and that includes the favorite
        // toggle.
        if (animator.refreshDrawable == null) return

        createMenuItem(appContext.getString(R.string.update), animator.refreshDrawable) {
            showData()
        }

        if (RC.hasFavorites) {

            // This returns only when arguments is null, because Bundle.getLong yields 0 for a
            // missing key.
            val itemGuid = arguments?.getLong("ITEM_GUID") ?: return

            val favoriteIconFalse = etDrawable(
                this,
                R.drawable.icon_srdce_00,
                getThemeColor(appContext, R.attr.toolbarMenuItemTint)
            )
                ?: return
            val favoriteIconTrue = etDrawable(
                this,
                R.drawable.icon_srdce_thoseg,
                getThemeColor(appContext, R.attr.toolbarMenuItemTint)
            )
                ?: return
            // Each tap flips the stored favorite state and swaps the icon. It then offers an undo
            // that restores the previous state and icon.
            favItem = createMenuItem(appContext.getString(R.string.favourite), favoriteIconFalse) {
                val isFavorite = CityguidePrefs.favoriteItems.contains(itemGuid)
                if (isFavorite) {
                    CityguidePrefs.removeFavoriteItem(itemGuid)
                    favItem?.icon = favoriteIconFalse

                    showUndoSnackbar(appContext.getString(R.string.remove_from_fav)) {
                        CityguidePrefs.addFavoriteItem(itemGuid)
                        favItem?.icon = favoriteIconTrue
                    }
                } else {
                    CityguidePrefs.addFavoriteItem(itemGuid)
                    favItem?.icon = favoriteIconTrue

                    showUndoSnackbar(appContext.getString(R.string.add_to_fav)) {
                        CityguidePrefs.removeFavoriteItem(itemGuid)
                        favItem?.icon = favoriteIconFalse
                    }
                }
            }

            // createMenuItem received the empty-heart icon, so the real initial icon is set here
            // from the stored favorites.
            val isFavorite = CityguidePrefs.favoriteItems.contains(itemGuid)
            favItem?.icon = if (isFavorite) favoriteIconTrue else favoriteIconFalse
        }

    }

    private var busStopId: String? = null

    /**
     * Replaces the whole list model with the latest response, ordered as alert headers, departure
     * rows, then a footer. For example, 2 alerts and 3 valid records give 2 headers, 3 rows and
     * the footer.
     */
    override fun showData() {
        // Full loading only when no departures are shown yet, otherwise just the refresh animation
        val isFromEmpty = w.adapter?.model?.none {
            it is ListItemWidgetMHD
        } ?: true

        if (isFromEmpty) {
            w.showLoading()
        } else {
            animator.startRefreshAnimation()
        }

        // Without a stop id, no request is made and the full-screen loader is hidden.
        if (busStopId == null) return w.hideLoading()


        CityguideClient.instance
            .getBusDeparts(RC.departuresUrl, busStopId!!, "16").observeOnce { response ->

                if (response is ApiSuccessResponse) {
                    val model = MyDynamicWidgetListModel()
                    val entities = response.body.entities

                    entities
                        ?.extractAttrs(AttributeType.BUSSTOP_ALERT)
                        ?.forEach { attr ->
                            val warning = attr.value
                            if (!warning.isNullOrBlank()) {
                                model.add(W.departsDepartsHeader(warning))
                            }
                        }

                    entities
                        ?.extractAttrs(AttributeType.BUSSTOP_DEPART)
                        ?.forEach { attr ->

                            attr.value?.let { departString ->
                                val depart = departString.split(";")
                                // Each departure is a ";"-separated record: bus number, title,
                                // subtitle, delay text, delay code, then an optional accessibility
                                // flag. Records with fewer than five fields are dropped.
                                if (depart.size < 5) return@forEach

                                model.add(parseAndGetWidget(depart))
                            }
                        }

                    // Alert headers count toward the size, so a response with only a warning gets
                    // the footer rather than the no-departures text.
                    if (model.size < 1) {
                        model.add(W.baseTextWidget(appContext.getString(R.string.no_departure_in_three_hours)))
                    } else {
                        model.add(W.departsFooterRopid())
                    }

                    w.adapter?.updateData(model)
            } else if (response is ApiErrorResponse) {
                // Only a missing network replaces the list with a placeholder and registers the
                // refresh observer. Other errors just log and keep the current list.
                if (response.isNetworkUnavailable) {

                    w.adapter?.let { adapter ->
                        val model = MyDynamicWidgetListModel()

                        model.add(NoDataWidget().apply {
                            text = getString(R.string.error_no_internet_general)
                        })

                        adapter.updateData(model)
                    }

                    registerRefreshObserver()

                } else {
                    Timber.i("MHD: not success")
                }
            } else {
                Timber.i("MHD: not success 2")
            }

            // Ends whichever indicator was started at the top, whatever the response was.
            if (isFromEmpty) {
                w.hideLoading()
            } else {
                animator.stopRefreshAnimation()
            }
        }
    }

    fun parseAndGetWidget(depart: List<String>): ListItemWidgetMHD {

        // Only the codes "0", "1" and "2" map to distinct states. Any other code, including an
        // empty one, falls back to NORMAL and black.
        val type = when (depart[4]) {
            "0" -> DelayType.ONTIME
            "1" -> DelayType.NORMAL
            "2" -> DelayType.DELAYED
            else -> DelayType.NORMAL
        }

        return ListItemWidgetMHD().apply {
            busNumber = depart[0]
            titleText = depart[1]
            subtitleText = handleSubtitle(depart)
            delayText = depart[3]
            delayColor = getThemeColor(appContext, when (type) {
                DelayType.NORMAL -> R.attr.departsBlack
                DelayType.ONTIME -> R.attr.departsGreen
                DelayType.DELAYED -> R.attr.departsRed
            })

            // The sixth field is optional, and getOrNull treats a missing field as not accessible.
            accesible = depart.getOrNull(5) == "1"

            paddingBottomPx = getDp(0)
            paddingLeftPx = getDp(0)
            paddingRightPx = getDp(0)
            paddingTopPx = getDp(0)
        }
    }

    /**
     * The feed's own subtitle wins when it is non-blank. Otherwise a text is built from the
     * accessibility flag and the delay field.
     */
    private fun handleSubtitle(depart: List<String>): String {
        if (depart[2].isNotBlank()) return depart[2]

        return try {
            val sb = StringBuilder()

            if (depart.getOrNull(5) == "1") {
                sb.append(appContext.getString(R.string.low_rise) + ", ")
            }

            sb.append(appContext.getString(R.string.departure_in))

            // Relative departure ("N min") is turned into a clock time
            if (depart[3].contains(appContext.getString(R.string.min))) {
                // The number is taken by stripping the min string and trimming. For example, a
                // delay field of 5 plus that string, read at 14:58, appends 15:03. A non-numeric
                // remainder makes toInt throw, and the catch then returns an empty subtitle.
                val min = depart[3].replace(appContext.getString(R.string.min), "").trim().toInt()
                val fmt = DateTimeFormat.forPattern("HH:mm")
                sb.append(DateTime.now().plusMinutes(min).toString(fmt))
            } else {
                sb.append(depart[3])
            }

            sb.toString()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Reposts itself after every run, so the single post in onResume starts a loop that lasts
     * until onPause. Because lazy returns the same instance, removeCallbacks matches the posted
     * runnable.
     */
    private val updateMHDTask: Runnable by lazy {
        object : Runnable {
            override fun run() {
                showData()
                mhdHandler?.postDelayed(this, C.refreshTimeOfMHDDepartsMS)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mhdHandler?.post(updateMHDTask)
    }

    override fun onPause() {
        // Removing pending runs before pausing stops further refreshes while the fragment is not
        // resumed.
        mhdHandler?.removeCallbacks(updateMHDTask)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
