package cz.jalmevel.cityguide

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.EshopDetailFragment
import cz.jalmevel.cityguide.fragment.TicketDetailFragment
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DeepLinkHandler
import cz.jalmevel.cityguide.utils.GeofencingUtils
import cz.jalmevel.cityguide.widget.TutorialImageWidget
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pl.gumyns.retrofit_progress.ProgressListener

class MainActivity : AppCompatActivity() {

    companion object {
        var instance: MainActivity? = null
    }

    val navigator = NavigationController(this)

    /** Set by ImportCompleteHandler when the feed has been saved. */
    var dbImpoted = false

    // No view shows the download progress of the feed yet.
    var importerProgressListener: ProgressListener? = null

    /** After the import: the dashboard, then the screen the app was opened for (push, geofence or link extras). */
    private val initAfterImport: () -> Job = {
        GlobalScope.launch(Dispatchers.Main) {
            InitAfterImport(
                    this@MainActivity,
                    intent.getLongExtra(DEEPLINK_ITEM_GUID, 0L),
                    intent.getIntExtra(DEEPLINK_ITEM_TYPE, 0),
                    intent.getStringExtra(DEEPLINK_TICKET_ID),
                    intent.getStringExtra(DEEPLINK_SURVEY_ID),
                    intent.getStringExtra(DEEPLINK_SHOP_ITEM_ID),
                    intent.getStringExtra(DEEPLINK_ITEM_TITLE),
                    intent.getStringExtra(DEEPLINK_ITEM_URL)
            ).run()
            // A start with a shared item's link (DeepLinkHandler.shareItem) opens that item.
            DeepLinkHandler.handleDeeplink(this@MainActivity, { guid -> guid?.let { navigateToDetail(it) } }, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        checkMinimalVersion()
        handleBottomNavigation(false)
        handleDebugView()
        ImportAndNavigate(CityguidePreparatorRepository(), this, this, initAfterImport).run()
    }

    override fun onDestroy() {
        if (instance == this) instance = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.container) as? BaseDynamicWidgetFragmentV2
        if (current?.onBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun getDB() = App.database

    /** The location permission that the geofencing asked for (requestLocationPermissionForGeofencing): granted, it plans the geofences. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1006 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            GeofencingUtils.planGeofencingNotification()
        }
    }

    /** The toolbar that is the action bar now: a screen may set its own (the section map does). */
    private var actionBarToolbar: Toolbar? = null

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        actionBarToolbar = toolbar
    }

    /** The bottom navigation shows on the screens that ask for it, when it has entries. */
    fun handleBottomNavigation(show: Boolean) {
        bottomNavigation.visibility = if (show && bottomNavigation.menu.size() > 0) View.VISIBLE else View.GONE
    }

    /**
     * The activity's toolbar, as the action bar again, with a title, in [color] (0 or null: the app's
     * colour), with a back arrow when any of the back flags is set. Callers name the title and the back
     * flag in several ways.
     */
    fun showToolbar(color: Int? = null, title: String? = null, showBack: Boolean = false, textColor: Int = 0,
                    transparent: Boolean = false, subtitle: String? = null, showBackButton: Boolean = false,
                    allowReturn: Boolean = false, back: Boolean = false, titleString: String? = null) {
        if (actionBarToolbar !== toolbar) setSupportActionBar(toolbar)
        toolbar.visibility = View.VISIBLE
        toolbar.setBackgroundColor(if (transparent) Color.TRANSPARENT else color?.takeIf { it != 0 } ?: getThemeColor(R.attr.primaryEtColor))
        if (textColor != 0) toolbar.setTitleTextColor(textColor)
        supportActionBar?.title = title ?: titleString ?: ""
        supportActionBar?.subtitle = subtitle
        supportActionBar?.setDisplayHomeAsUpEnabled((showBack || showBackButton || allowReturn || back) && supportFragmentManager.backStackEntryCount > 0)
    }

    fun hideToolbar() {
        toolbar.visibility = View.GONE
    }

    /** After an import that failed (any code or message), says so; the app goes on with the stored content. */
    fun handleXmlError(code: Int?, msg: String?) {
        if (code == null && msg == null) return
        Toast.makeText(this, R.string.import_failed, Toast.LENGTH_LONG).show()
    }

    fun initDashboard() {
        navigator.navigateToDashboard()
        handleBottomNavigation(true)
    }

    /** The onboarding pages (TutorialImageWidget) one after another; after the last one the dashboard. */
    fun initTutorial(page: Int = 0) {
        val pages = c.onBoardingPages ?: return initDashboard()
        if (page >= pages.size) {
            CityguidePrefs.tutorialShown = true
            initDashboard()
            return
        }
        val widgets = MyDynamicWidgetListModel().apply {
            add(TutorialImageWidget().apply {
                text = pages[page].text
                icon = pages[page].icon?.let { Icon(it) }
                accessibilityText = pages[page].text
            })
        }
        AlertDialog.Builder(this)
                .setView(RecyclerView(this).apply {
                    layoutManager = LinearLayoutManager(this@MainActivity)
                    adapter = MyDynamicWidgetRecyclerAdapter(this@MainActivity, MyMapperContext()).apply { updateData(widgets) }
                })
                .setPositiveButton(R.string.next) { _, _ -> initTutorial(page + 1) }
                .setCancelable(false)
                .show()
    }

    /** The promo feed that the config names (RC.promoUrl): HandlePromoResponse saves it and opens its first item. */
    fun handlePromo() {
        val url = RC.promoUrl ?: return
        CityguideClient.instance.import(url).observeOnce { response ->
            if (response is ApiSuccessResponse) lifecycleScope.launch { HandlePromoResponse(response, this@MainActivity).run() }
        }
    }

    /** In developer mode (the settings' developer dialog) a "DEV" mark over the screens. */
    fun handleDebugView() {
        devModeTextView.visibility = if (DevPrefs.devMode) View.VISIBLE else View.GONE
    }

    /** The display cutout's height at the top, px (the town dashboard's header reaches under it); null: none known. */
    val cutoutInset: Int?
        get() = window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop

    private var fromSplash = true

    /** The first screen's content fades in from the start's window, then [doAfter] runs; later calls run it at once. */
    fun transformFromSplash(doAfter: () -> Unit) {
        if (!fromSplash) return doAfter()
        fromSplash = false
        container.alpha = 0f
        container.animate().alpha(1f).setListener(MainActivityTransformFromSplashListener(doAfter) {}).start()
    }

    fun navigateToSection(brief: SectionBrief) {
        MainActivityNavigateToSectionAction(brief, this).invoke()
    }

    fun navigateToDetail(guid: Long? = null, url: String? = null) {
        navigateToDetailOrToast(guid, url)
    }

    /** The old-style defect [guid], as the server lists this user's defects. */
    fun navigateToDefect(guid: Long) {
        CityguideClient.instance.import(RC.oldTicketing.listUrl() + "?userId=" + (CityguidePrefs.instanceIdFromToken ?: ""))
                .observeOnce { MainActivityNavigateToDefectAction(it, guid, this).invoke() }
    }

    fun navigateToTicket(id: String) = navigator.navigate(TicketDetailFragment.newInstance(Ticket(id = id)))

    fun navigateToSurvey(id: String) = navigator.navigateToSurvey(id)

    fun navigateToShop(id: String, title: String?) = navigator.navigate(EshopDetailFragment.newInstance(id, title))
}
