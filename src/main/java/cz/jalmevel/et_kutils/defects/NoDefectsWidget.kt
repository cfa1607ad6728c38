/*
 * Displays a placeholder widget with a text line and an optional icon, filling the views of
 * R.layout.widget_no_defects when bind is called with a holder.
 */
package cz.jalmevel.et_kutils.defects

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class NoDefectsWidget(idStr: String = "") :
        MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr) {

    var iconRes: Int? = null
    var text: String? = null

    override var weight: Int? = 1

    override val viewLayoutId: Int = R.layout.widget_no_defects

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.run {
            findViewById<TextView>(R.id.textView).text = text
            // With an icon resource set, the image is shown and tinted with the theme's
            // colorPrimary; otherwise it is hidden.
            iconRes?.let { res ->
                findViewById<ImageView>(R.id.imageAppCompatImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageAppCompatImageView).setImageDrawable(
                        appContext.getETDrawable(res, appContext.getThemeColor(R.attr.colorPrimary))
                )
            } ?: run {
                // GONE frees the icon's space; setting visibility in both branches stops a reused
                // view from keeping an earlier icon.
                findViewById<ImageView>(R.id.imageAppCompatImageView).visibility = View.GONE
            }
        }
    }
}
