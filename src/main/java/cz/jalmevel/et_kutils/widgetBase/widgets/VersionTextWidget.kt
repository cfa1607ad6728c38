/*
 * Shows a centred "Version: name" label using TextWidget's styling properties, and tapping it
 * opens an alert listing whichever version fields are set. The alert's blank neutral button counts
 * taps and toggles debug mode through DebugModeUtils. It then asks the optional callback to
 * refresh the action bar colour.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.app.AlertDialog
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Toast
import cz.jalmevel.et_kutils.DebugModeUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.appContext
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.alert
import org.sufficientlysecure.htmltextview.HtmlTextView

@Deprecated("Use DevDialogFragment instead")
class VersionTextWidget : TextWidget() {
    /**
     * Notified after each debug-mode toggle; when null, the toggle still happens but nothing is
     * refreshed.
     */
    var iVersionTextWidget: IVersionTextWidget? = null
    /**
     * Each of these optional values adds one dialog line only when it is non-null; bind does not
     * require any of them.
     */
    var versionCode: Int? = null
    var versionName: String? = null
    var buildDate: Date? = null
    var dbVersion:Int? = null
    var server:String? = null

    // ------- overriding default props ------
    override var gravity: Int = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL

    override val viewLayoutId: Int
        get() = R.layout.widget_text

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView

        val _gravity = gravity
        v.findViewById<HtmlTextView>(R.id.textView).gravity = _gravity
        v.findViewById<HtmlTextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // A null versionName leaves the label as just the prefix and the colon.
        v.findViewById<HtmlTextView>(R.id.textView).text = "${appContext.getString(R.string.version)}: ${versionName ?: ""}"

        if (typeface != null)
            // Applies the style on top of the view's current typeface rather than replacing it.
            v.findViewById<HtmlTextView>(R.id.textView).setTypeface(v.findViewById<HtmlTextView>(R.id.textView).typeface, typeface!!)

        if (textColor != null)
            v.findViewById<HtmlTextView>(R.id.textView).setTextColor(textColor!!)

        v.findViewById<HtmlTextView>(R.id.textView).isAllCaps = textAllCaps

        if (bgColor != null)
            v.findViewById<LinearLayout>(R.id.contentLinearLayout).setBackgroundColor(bgColor!!)

        // Formatted once per bind and captured by the click listener, so a later change to
        // buildDate appears only after the next bind. The pattern does not zero-pad the day or
        // month.
        var dateFormated:String? = null
        if (buildDate != null) {
            val formater = SimpleDateFormat("d.M.yyyy")
            dateFormated = formater.format(buildDate)
        }

        v.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = true
        v.findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener {
            // Built on every tap, so the name, code, database version and server show their values
            // at tap time.
            var message = ""
            if (versionName != null) message += "${appContext.getString(R.string.version_name)} $versionName\n"
            if (versionCode != null) message += "${appContext.getString(R.string.version_code)} $versionCode\n"
            if (dbVersion != null) message += "${appContext.getString(R.string.version_db)} $dbVersion\n"
            if (server != null) message += "server: $server\n"
            if (dateFormated != null) message += "${appContext.getString(R.string.build_date)} $dateFormated\n"

            // Declared inside the click handler, so each newly opened dialog starts counting from
            // zero.
            var clicked: Int = 0

            val dialog = v.context.alert(message, v.context.getString(R.string.version)) {
                positiveButton(android.R.string.ok) {}
                neutralPressed("   ") {

                }
            }.show()

            // Repeated taps on the blank neutral button toggle debug mode
            val neutralButton = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL)
            // Replacing the button's listener after show keeps the dialog open on neutral taps.
            // Taps one to five raise clicked to 5; the sixth sees 5 > 4, toggles the mode and
            // resets the count, so every sixth tap flips debug mode.
            neutralButton.setOnClickListener {
                if (clicked > 4) {
                    if (DebugModeUtils.getDebugMode(v.context)) {
                        Toast.makeText(
                            v.context,
                            appContext.getString(R.string.debug_mode_deactivated),
                            Toast.LENGTH_SHORT
                        ).show()
                        DebugModeUtils.setDebugMode(false, v.context)
                    } else {
                        Toast.makeText(
                            v.context,
                            appContext.getString(R.string.debug_mode_activated),
                            Toast.LENGTH_SHORT
                        ).show()
                        DebugModeUtils.setDebugMode(true, v.context)
                    }

                    iVersionTextWidget?.refreshActionBarDebugColor()

                    clicked = 0
                } else {
                    clicked++
                }
            }

        }

        // Runs on every bind, after the click handling has been set up.
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(v.context, v.findViewById<HtmlTextView>(R.id.textView), drawableLeft, drawableLeftColorRes, drawableRight, drawableRightColorRes)
    }

}
