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
class DefectWidget(id: Long, defectId: String) : DefectRowWidget(id, defectId)

/**
 * A row in widget_defect: title, subtitle and a thumbnail (the local file first, else the url);
 * also the base of TicketWidget.
 */
open class DefectRowWidget(id: Long, idStr: String) :
        MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, idStr) {

    var titleText: String = ""
    var subtitleText: String? = null
    var thumbnailUrl: String? = null
    var thumbnailPath: String? = null

    override val viewLayoutId: Int = R.layout.widget_defect

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val itemView = holder.itemView
        val thumbnail = thumbnailPath ?: thumbnailUrl
        itemView.findViewById<TextView>(R.id.titleTextView).text = titleText
        itemView.findViewById<TextView>(R.id.subtitleTextView).apply {
            text = subtitleText
            visibility = if (subtitleText.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        itemView.findViewById<ImageView>(R.id.thumbnailImageView).apply {
            visibility = if (thumbnail.isNullOrBlank()) View.GONE else View.VISIBLE
            if (!thumbnail.isNullOrBlank()) Glide.with(itemView.context).load(thumbnail).into(this)
        }
    }

    override fun getHash(): String? = "$titleText|$subtitleText|$thumbnailUrl|$thumbnailPath"
}
