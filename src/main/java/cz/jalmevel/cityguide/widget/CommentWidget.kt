package cz.jalmevel.cityguide.widget

import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Comment
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * A comment of a marketplace item's discussion: who wrote it and when, and its text; a long press
 * runs [longClickListener] (the report of the comment).
 */
class CommentWidget(id: Long) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id) {
    override val viewLayoutId: Int = R.layout.widget_mp_comment

    var comment: Comment? = null
    var backgroundColor: Int? = null
    var longClickListener: (() -> Boolean)? = null

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        backgroundColor?.let { v.setBackgroundColor(it) }
        // The server gives the author as an object with a name.
        val creator = (comment?.creator as? Map<*, *>)?.get("name") ?: comment?.creator
        v.findViewById<TextView>(R.id.titleTextView).text = listOfNotNull(creator, comment?.realeaseDate).joinToString(" · ")
        v.findViewById<TextView>(R.id.textTextView).text = comment?.text ?: ""
        v.setOnLongClickListener { longClickListener?.invoke() ?: false }
    }
}
