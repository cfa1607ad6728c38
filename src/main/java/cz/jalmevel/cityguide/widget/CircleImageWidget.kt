/*
 * Extends the library's image widget by clipping its image view to a centred circle after the
 * usual bind.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/** A picture cut to a circle in the middle of its place (the profile's photo). */
class CircleImageWidget : ImageWidget() {
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bind(holder)
        holder.itemView.findViewById<ImageView>(R.id.imageView).apply {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The diameter is the shorter side: for a 300×200 view d is 200, so the oval
                    // spans 50..250 across and 0..200 down.
                    val d = minOf(view.width, view.height)
                    outline.setOval((view.width - d) / 2, (view.height - d) / 2, (view.width + d) / 2, (view.height + d) / 2)
                }
            }
            clipToOutline = true
        }
    }
}
