/*
 * Defines the standard list row: getHash builds the content string that lets the list tell changed
 * rows apart, and bind fills the views from the public fields, hiding the subtitle when blank and
 * the icon when there is no drawable.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_list_item_v2.view.*

/**
 * A row of a list: icon, title, subtitle and an arrow when it opens something.
 */
class ListItemWidgetV2(id: Long = -1L, idString: String = "") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, idString) {

    var icon: Icon? = null
    var titleText: String = ""
    var subtitleText: String? = null
    var hideArrowIconIcon: Boolean = false

    override val viewLayoutId: Int = R.layout.widget_list_item_v2

    /** More that tells the row's content apart (a marketplace item's update date). */
    private var hashForDiff: String? = null

    fun setHashForDiff(hash: String?) {
        hashForDiff = hash
    }

    // The hash takes the icon's url and state rather than its drawable, and null parts enter it as
    // the text "null".
    override fun getHash(): String = "$titleText$subtitleText${icon?.url}${icon?.state}$hashForDiff"

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.titleTextView.text = titleText
        v.subtitleTextView.text = subtitleText
        v.subtitleTextView.visible(!subtitleText.isNullOrBlank())
        v.arrowAppCompactImageView.visible(!hideArrowIconIcon)
        val drawable = icon?.drawable
        v.iconAppCompactImageView.setImageDrawable(drawable)
        // GONE frees the icon's space in the layout when there is no drawable.
        v.iconAppCompactImageView.visibility = if (drawable != null) View.VISIBLE else View.GONE
    }
}
