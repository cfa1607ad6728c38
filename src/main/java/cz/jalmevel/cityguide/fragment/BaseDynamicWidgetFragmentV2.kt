package cz.jalmevel.cityguide.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.EtMenu
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

/**
 * A screen made of a list of widgets: [w] holds the list and gets the fragment's lifecycle; once
 * the view exists it loads the data, which by default calls [showData].
 */
abstract class BaseDynamicWidgetFragmentV2(private val isList: Boolean = true) : BaseFragment() {

    companion object {
        const val BUNDLE_KEY_SECTION = "BUNDLE_KEY_SECTION"
        const val BUNDLE_KEY_FILTER_FROM = "BUNDLE_KEY_FILTER_FROM"
        const val BUNDLE_KEY_FILTER_TO = "BUNDLE_KEY_FILTER_TO"
        const val BUNDLE_KEY_HAS_FROM_TO = "BUNDLE_KEY_HAS_FROM_TO"
    }

    open val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override val accessibilityIsList: Boolean = isList

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter =
                MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())

        override fun loadData() {
            showData()
        }
    }

    open var sectionTitle: String = appContext.getString(R.string.app_name)
    // Callers read it both as a property and through getSectionColor().
    @get:JvmName("sectionColorValue")
    var sectionColor: Int = appContext.getThemeColor(R.attr.primaryEtColor)

    fun getSectionColor(): Int = sectionColor
    var sectionColorDark: Int? = null

    val navigator: NavigationController?
        get() = (activity as? MainActivity)?.navigator

    val viewModel: CityguideViewModel by lazy { ViewModelProvider(this).get(CityguideViewModel::class.java) }

    private var menu: Menu? = null
    private var etMenu = EtMenu()

    open fun showData() {
    }

    fun showLoading() = w.showLoading()

    fun hideLoading() = w.hideLoading()

    /** True when the screen handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            w.onCreateView(inflater, container, savedInstanceState)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        w.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        w.onDestroyView()
        super.onDestroyView()
    }

    /** The toolbar in the section's colour, with its title and a back arrow. */
    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        sectionColorDark?.let { activity.window.statusBarColor = it }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
        etMenu = EtMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            etMenu.onItemClicked(item.itemId) || super.onOptionsItemSelected(item)

    /** An item of the screen's menu; items come in [order], then in the order they are made. */
    fun createMenuItem(title: String, icon: Drawable?, description: String? = null, order: Int = 0, action: () -> Unit): MenuItem? {
        val m = menu ?: return null
        return if (icon != null) etMenu.createMenuItem(m, title, icon, action, contentDescription = description ?: title, order = order)
        else etMenu.createTextMenuItem(m, title, action)
    }

    fun createCapitalTextMenuItem(description: String, action: () -> Unit): MenuItem? =
            menu?.let { etMenu.createCapitalTextMenuItem(it, description, action) }

    /** The menu item of a filter; the screen marks it while the filter is active. */
    fun createBadgedMenuItem(title: String, icon: Drawable?, action: () -> Unit): MenuItem? =
            createMenuItem(title, icon, title, action = action)

    fun clearMenu() {
        menu?.clear()
        etMenu = EtMenu()
    }

    /**
     * A web link of the screen's text (TextWidgetWithChromeTab.onLinkClick) in a browser tab of [color] or the
     * section's colour; false leaves another link (tel:, mailto:) to the text's own handling.
     */
    fun showLinkFromTab(url: String, color: Int?): Boolean {
        if (!url.startsWith("http")) return false
        ChromeTabUtils.launch(url, color ?: sectionColor)
        return true
    }

    /** The place in a maps app. */
    fun openMap(lat: Double, lon: Double, title: String) = IntentUtils.startSafe(requireContext(), IntentUtils.showOnMap(lat, lon, title))

    /** Says what was done, with an undo action. */
    fun showUndoSnackbar(text: String, undo: () -> Unit) {
        val root = view ?: return
        Snackbar.make(root, text, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo) { undo() }
                .show()
    }
}
