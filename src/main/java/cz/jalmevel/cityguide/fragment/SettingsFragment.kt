package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.repository.NotificationRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.BasicButtonWidget
import cz.jalmevel.cityguide.widget.ExpandableNotificationFBWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The settings (navigator.navigateToSettings, cityguide://settings): the app lock's PIN, about the app and
 * the city's social links, the developers' dialog, the push notification topics and the promo codes the app
 * has received (PromoLoader).
 * Each part adds its rows in [showData]; a feature with settings of its own adds its part there.
 *
 * The PIN dialogs are its children and report to it ([ISecurity]): a first PIN is set at once, a PIN is
 * changed or removed only after the current one (or the system's biometric prompt) lets the user through.
 * In the developers' dialog (DevDialogFragment) six taps on its blank button switch developer mode
 * (DevModeDelegate); in developer mode it lists the developers' tools.
 */
class SettingsFragment : BaseDynamicWidgetFragmentV2(), ISecurity {

    /** What the PIN dialog being shown lets through. */
    private var onSuccess: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(R.string.settings)
    }

    override fun showData() {
        hideLoading()
        val model = MyDynamicWidgetListModel()
        addPin(model)
        model.add(row(R.string.about_application) { navigator?.navigate(AboutFragment()) })
        model.add(row(R.string.social_links) { navigator?.navigate(DeeplinkDemoFragment()) })
        model.add(row(R.string.developers) { showDevelopers() })
        w.adapter?.updateData(model)
        addNotificationTopics(model)

        lifecycleScope.launch {
            val promos = MyDynamicWidgetListModel()
            PromoLoader(promos, this@SettingsFragment).load()
            model.addAll(promos)
            w.adapter?.updateData(model)
        }
    }

    // ---- push notifications
    /** The push notification topics (a settings category): the groups as stored, then as the server answers; each switch subscribes or unsubscribes. */
    private fun addNotificationTopics(model: MyDynamicWidgetListModel) {
        val title = c.settingsCategories.map[c.NOTIFICATION_TOPICS] ?: return
        val at = model.size
        var shown = listOf<MyDynamicWidget<*>>()
        NotificationRepository().notificationConfig().observeOnceWhenFinished(viewLifecycleOwner) { res ->
            val groups = res.data?.notifGroups.orEmpty()
            model.removeAll(shown)
            shown = if (groups.isEmpty()) listOf()
            else listOf(W.detailHeaderWidget(title)) + groups.map { ExpandableNotificationFBWidget().apply { pushCategoryGroup = it } }
            model.addAll(at, shown)
            w.adapter?.updateData(model)
        }
    }
    // ---- end of push notifications

    private fun row(title: Int, onClick: () -> Unit): BasicButtonWidget = W.basicButtonWidget().apply {
        this.title = getString(title)
        setOnClickListener { onClick() }
    }

    private fun addPin(model: MyDynamicWidgetListModel) {
        if (CityguidePrefs.pin == null) {
            model.add(row(R.string.pin_set) { setPin() })
            return
        }
        model.add(row(R.string.pin_change) { authorized { setPin() } })
        model.add(row(R.string.pin_remove) {
            authorized {
                CityguidePrefs.pin = null
                showData()
            }
        })
    }

    private fun setPin() {
        onSuccess = { showData() }
        SetPinDialogFragment.showDialog(childFragmentManager)
    }

    /** [action] once the current PIN has been entered (PinDialogFragment). */
    private fun authorized(action: () -> Unit) {
        onSuccess = action
        PinDialogFragment.showDialog(childFragmentManager)
    }

    override fun success() {
        val action = onSuccess
        onSuccess = null
        action?.invoke()
    }

    override fun failed() {
        onSuccess = null
    }

    private fun showDevelopers() {
        val tools = arrayListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>(
            tool(R.string.certificate_test) { lifecycleScope.launch { TestCertificateCoroutine(this@SettingsFragment)() } },
            tool(R.string.import_from_url) { askImportUrl() },
            tool(R.string.clear_database) {
                showLoading()
                lifecycleScope.launch(Dispatchers.IO) { ClearDatabaseCoroutine(this@SettingsFragment)() }
            },
            tool(R.string.debug_HTML_fragment_title) { navigator?.navigate(DebugHtmlFragment()) },
            tool(R.string.debug_icon_fragment_title) { navigator?.navigate(DebugIconFragment()) },
            tool(R.string.logger_fragment_title) { navigator?.navigate(LoggerFragment()) },
            tool(R.string.video_test) { navigator?.navigate(VideoFragment.newInstance(null)) },
            tool(R.string.video_test_2) {
                navigator?.navigate(Video2Fragment.newInstance(getString(R.string.server_base_url) + "adaptive/bipbop/bipbop.m3u8"))
            }
        )
        DevDialogFragment.newInstance(getString(R.string.developers), getString(R.string.developers_message), DevModeDelegate(this),
            privateWidgets = tools).show(childFragmentManager, DEVELOPERS)
    }

    /** A row of the developers' dialog: the dialog closes, then [action] runs. */
    private fun tool(title: Int, action: () -> Unit) = row(title) {
        (childFragmentManager.findFragmentByTag(DEVELOPERS) as? DialogFragment)?.dismiss()
        action()
    }

    private fun askImportUrl() {
        val input = EditText(requireContext()).apply { setText(c.preparatorUrl) }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.import_from_url)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                showLoading()
                lifecycleScope.launch { ImportDiffUrlCoroutine(input.text.toString(), this@SettingsFragment)() }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    companion object {
        private const val DEVELOPERS = "developers"
    }
}
