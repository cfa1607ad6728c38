/*
 * Draws a footer row with a last-update time, a link and a logo. The caller sets the mutable
 * `logo`, `date` and `url` fields before binding, and `bind` copies them into the views. The URL
 * is wrapped in an anchor tag and parsed as HTML, so the text view shows it as a link. A tap on
 * the logo container opens the same URL in a custom tab, tinted with the theme's primary colour.
 */
package cz.jalmevel.cityguide.widget

import android.os.Build
import android.text.Html
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import java.util.Date

class DepartsFooterWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    @LayoutRes override val viewLayoutId = R.layout.widget_departs_footer
    @DrawableRes var logo: Int = R.drawable.icon_ropid
    /**
     * Defaults to the moment the widget is constructed, not the moment it is bound.
     */
    var date: Date = Date()
    var url: String = "www.pid.cz"

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView
        // Shows only the time of day, e.g. 14:05:09; the calendar date is not shown.
        v.findViewById<TextView>(R.id.txtUpdateDate).text = "Poslední aktualizace: ${date.toString("HH:mm:ss")}"
        val unformattedUrl = "<a href=\"$url\">$url</a>"
        // API 24 and above take a mode flag; older releases only offer the deprecated one-argument
        // overload.
        val formatedUrl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(unformattedUrl, Html.FROM_HTML_MODE_COMPACT)
        }
        else {
            @Suppress("DEPRECATION")
            Html.fromHtml(unformattedUrl)
        }
        v.findViewById<TextView>(R.id.txtUrl).text = formatedUrl
        v.findViewById<ImageView>(R.id.imgLogo).setImageResource(logo)
        // The tap target is the logo container, not the link text.
        v.findViewById<LinearLayout>(R.id.logoContainer).setOnClickListener {
            ChromeTabUtils.launch(url, getAppContext().getThemeColor(R.attr.primaryEtColor))
        }
    }

    override val accessibilityListCountable: Boolean
        get() = false
}
