package cz.jalmevel.et_kutils.defects

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * A row of the defect list: title, subtitle and a thumbnail (the local file first, else the url).
 */
class DefectWidget(id: Long, defectId: String) :
        MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, defectId) {

    var titleText: String = ""
    var subtitleText: String? = null
    var thumbnailUrl: String? = null
    var thumbnailPath: String? = null

    override val viewLayoutId: Int = R.layout.widget_defect

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        bindDefectRow(holder.itemView, titleText, subtitleText, thumbnailPath ?: thumbnailUrl)
    }

    override fun getHash(): String? = "$titleText|$subtitleText|$thumbnailUrl|$thumbnailPath"
}

/**
 * Fills widget_defect; also used by TicketWidget.
 */
internal fun bindDefectRow(itemView: View, title: String, subtitle: String?, thumbnail: String?) {
    itemView.findViewById<TextView>(R.id.titleTextView).text = title
    itemView.findViewById<TextView>(R.id.subtitleTextView).apply {
        text = subtitle
        visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
    }
    itemView.findViewById<ImageView>(R.id.thumbnailImageView).apply {
        visibility = if (thumbnail.isNullOrBlank()) View.GONE else View.VISIBLE
        if (!thumbnail.isNullOrBlank()) Glide.with(itemView.context).load(thumbnail).into(this)
    }
}
