/*
 * Fills a map info view with a plain title and a subtitle parsed as HTML.
 */
package cz.jalmevel.cityguide.widget

import android.text.Html

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_map_info.view.*

class MapInfoWidget() : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_map_info

    var title: String? = null
    var subtitle: String? = null

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.titleTextView.text = title

        // A null subtitle is parsed as an empty string, which leaves the subtitle view blank.
        holder.itemView.subtitleTextView.text = Html.fromHtml(subtitle.orEmpty())
    }
}
