/*
 * Shows a single in-memory Bitmap in an image widget; each bind pushes the current bitmap field
 * into the layout's ImageView, so a change to the field takes effect on the next bind.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap
import android.widget.ImageView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class ImageBitmapWidget(idString: String = "-1") : MyDynamicWidget<DynamicViewHolder>(-1, idString) {
    override val viewLayoutId: Int = R.layout.widget_image_bitmap

    var bitmap: Bitmap? = null
    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        val itemView = holder.itemView

        // A null bitmap clears the image.
        itemView.findViewById<ImageView>(R.id.imageView).setImageBitmap(
            bitmap
        )
    }


}
