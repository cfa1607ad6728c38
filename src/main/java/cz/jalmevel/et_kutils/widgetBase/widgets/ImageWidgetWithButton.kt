/*
 * Binds widget_image_with_button. The ImageView is sized from heightPx and widthPx and always
 * loads url through Glide. The ImageButton under it shows buttonRes, is hidden when that is null,
 * and receives the widget's click listener. bindDefault clears the row's own listener and
 * foreground, so only the button reacts to taps.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.visible

/**
 * A picture (url or file path, through Glide) with a button under it; the click listener goes to
 * the button.
 */
class ImageWidgetWithButton : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_image_with_button

    var url: String? = null
    var buttonRes: Int? = null
    var heightPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var widthPx: Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun bindDefault(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        holder.itemView.setOnClickListener(null)
        holder.itemView.foreground = null
    }

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.findViewById<ImageView>(R.id.imageView).apply {
            layoutParams = layoutParams.apply {
                height = heightPx
                width = widthPx
            }
            Glide.with(context).load(url).into(this)
        }
        holder.itemView.findViewById<ImageButton>(R.id.button).apply {
            // With buttonRes null the button keeps whatever image it had, but it is hidden on the
            // next line.
            buttonRes?.let { setImageResource(it) }
            visible(buttonRes != null)
            setOnClickListener(onClickListener)
        }
    }
}
