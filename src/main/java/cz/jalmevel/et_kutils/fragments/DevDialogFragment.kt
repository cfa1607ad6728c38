/*
 * Shows a dialog listing dynamic widgets, with built-in developer toggles and a hidden gesture
 * that switches dev mode. newInstance puts the title and message in the arguments and sets the
 * widget lists and delegate directly as fields. onCreate reads the title, and loadData builds
 * three default toggles and then calls showData. showData rebuilds the list from the public
 * widgets and, only while DevPrefs.devMode is on, the private and default widgets as well.
 * initDialog's positive button saves the toggles, and its neutral button counts taps to flip
 * DevPrefs.devMode, which both showData and the show listener read.
 */
package cz.jalmevel.et_kutils.fragments

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.DevItemWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DevDialogFragment : MyBaseDynamicWidgetDialogFragment() {
    companion object {
        const val TITLE = "TITLE"
        const val MESSAGE = "MESSAGE"

        fun newInstance(
            title: String,
            message: String,
            devModeDelegate: IDevModeDelegate,
            publicWidgets: ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>? = null,
            privateWidgets: ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>? = null
        ): DevDialogFragment {
            val f = DevDialogFragment()

            // A null list leaves the field as its empty default.
            publicWidgets?.let {
                f.publicWidgets = publicWidgets
            }

            f.devModeDelegate = devModeDelegate

            privateWidgets?.let {
                f.privateWidgets = privateWidgets
            }

            // Supply title and message as arguments.
            val b = Bundle()
            b.putString(TITLE, title)
            b.putString(MESSAGE, message)
            f.arguments = b
            return f
        }
    }

    override var title: String = ""
    val model = MyDynamicWidgetListModel()
    /**
     * Filled by loadData. The positive button saves each entry's isOn under its prefsConst.
     */
    val defaultwidgets = arrayListOf<DevItemWidget>()

    var publicWidgets = arrayListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
    var privateWidgets = arrayListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
    var devModeDelegate: IDevModeDelegate? = null

    var possitiveButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.title = arguments?.getString(TITLE) ?: ""
    }

    override fun loadData() {
        super.loadData()

        defaultwidgets.add(DevItemWidget().apply {
            paddingTopPx = 0
            paddingBottomPx = 0
            paddingLeftPx = 0
            paddingRightPx = 0
            title = appContext.getString(R.string.stetho_kutils)
            isOn = DevPrefs.getBooleanReturnTrueIfDebug("FLIPPER")
            prefsConst = "FLIPPER"
            // This toggle can't be changed while DevPrefs.debugMode is on.
            isEnabled_ = !DevPrefs.debugMode
        })

        defaultwidgets.add(DevItemWidget().apply {
            paddingTopPx = 0
            paddingBottomPx = 0
            paddingLeftPx = 0
            paddingRightPx = 0
            title = appContext.getString(R.string.leak_canary_kutils)
            isOn = DevPrefs.getBoolean("LEAK_CANARY")
            prefsConst = "LEAK_CANARY"
        })

        defaultwidgets.add(DevItemWidget().apply {
            paddingTopPx = 0
            paddingBottomPx = 0
            paddingLeftPx = 0
            paddingRightPx = 0
            title = appContext.getString(R.string.chucker_kutils)
            isOn = DevPrefs.getBooleanReturnTrueIfDebug("CHUCKER")
            prefsConst = "CHUCKER"
        })

        showData()
    }

    /**
     * Counts taps on the neutral button. Taps one to five bring it to 5, the sixth makes it 6,
     * which passes the check and resets it to 0.
     */
    var clicked = 0

    fun showData() {
        //ADD CUSTOM EVERYTIME
        this.adapter?.model?.clear()
        publicWidgets.forEach {
            this.model.add(it)
        }

        // Items are listed in this order: public, then private, then default. The last two appear
        // only in dev mode.
        if (DevPrefs.devMode) {
            privateWidgets.forEach {
                this.model.add(it)
            }
            //ADD DEFAULT
            defaultwidgets.forEach {
                this.model.add(it)
            }
        }
        this.adapter?.updateData(model)
    }

    override fun initDialog(layout: View): Dialog {
        // Throws if the fragment isn't attached to an activity.
        val db = AlertDialog.Builder(activity!!)
            .setTitle(title)
            .setView(layout)
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
            }
            .setNeutralButton("   ") { _, _ ->
            }

        // The positive button is always set up. It is shown only in dev mode, and the listener
        // below turns it on or off to match the current mode.
        db.setPositiveButton(appContext.getString(R.string.activate_kutils)) { _, _ ->

                defaultwidgets.forEach {
                    // Widgets with a null prefsConst are skipped.
                    it.prefsConst?.let { it1 -> DevPrefs.setBoolean(it1, it.isOn) }
                }

                // Handler() binds to the calling thread's looper. The delegate hears devModeSaved
                // 500 ms after the values are written.
                Handler().postDelayed({
                    devModeDelegate?.devModeSaved()
                }, 500)
            }
        val d = db.create()
        d.setOnShowListener {
            // Dialog buttons exist only once the dialog is shown, so they are fetched here rather
            // than in the builder.
            possitiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)
            possitiveButton?.visible(DevPrefs.devMode)
            if (DevPrefs.devMode)
                possitiveButton?.text = appContext.getString(R.string.activate_kutils)
            else
                possitiveButton?.text = appContext.getString(R.string.send_kutils)

            // Tapping the blank neutral button repeatedly toggles dev mode
            val b: Button = d.getButton(AlertDialog.BUTTON_NEUTRAL)
            // Replacing the listener after show keeps AlertDialog from dismissing the dialog on
            // each tap, so the taps can add up.
            b.setOnClickListener {
                clicked++
                if (clicked > 5) {
                    clicked = 0
                    DevPrefs.devMode = !DevPrefs.devMode

                    if (DevPrefs.devMode)
                        Toast.makeText(appContext, appContext.getString(R.string.devMode_kutils) + ": " + appContext.getString(R.string.on_kutils), Toast.LENGTH_SHORT).show()
                    else
                        Toast.makeText(appContext, appContext.getString(R.string.devMode_kutils) + ": " + appContext.getString(R.string.off_kutils), Toast.LENGTH_SHORT).show()


                    // The delegate is told the new mode before the button and list are updated.
                    devModeDelegate?.devModeChanged(DevPrefs.devMode)
                    if (DevPrefs.devMode)
                        possitiveButton?.text = appContext.getString(R.string.activate_kutils)
                    else
                        possitiveButton?.text = appContext.getString(R.string.send_kutils)

                    possitiveButton?.visible(DevPrefs.devMode)
                    // Rebuilds the list so the private and default widgets appear or disappear to
                    // match the new mode.
                    showData()
                }
            }
        }

        return d
    }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        val adapter = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        return adapter
    }
}
