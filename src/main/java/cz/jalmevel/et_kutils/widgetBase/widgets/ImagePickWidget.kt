/*
 * An image-picking tile that shows either a locally picked image path or a remote imageUrl through
 * Glide, together with a pick button, a subtitle and a delete icon. Picker results arrive in
 * onImagesChosen, which stores the path, notifies delegate and calls refresh. refresh rebinds the
 * last holder only if its view is still tagged with this widget. bind records the holder and sets
 * that tag, so a view recycled for another widget is never overwritten by this one.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class ImagePickWidget(
    private val context: Context = getAppContext(),
    idString: String = "",
) : MyDynamicWidget<DynamicViewHolder>(-1, idString), EternalImagePickerHelperCallback {

    override val viewLayoutId = R.layout.widget_pick_image

    var imagePath: String? = null
    var imageUrl: String? = null
    var btnOnClick: View.OnClickListener? = null

    /**
     * A color resource id, resolved with getETColor in bind; null leaves the background with only
     * its rounded corners.
     */
    var fillColor: Int? = R.color.gray_background

    var delegate: IImagePickerDelegate? = null

    /**
     * The last holder bound, used by refresh; it may since have been rebound to another widget,
     * hence the tag check.
     */
    private var lastHolder: DynamicViewHolder? = null

    var showDelete: Boolean = false

    /**
     * Only the last image counts: with two images, imagePath ends as the second one's URI. A null
     * or empty list leaves imagePath unchanged and sends "" as the thumbnail.
     */
    override fun onImagesChosen(images: List<EternalPickerImages>?) {
        var thumbnail = ""
        images?.forEach {
            imagePath = it.resizedImageUri?.toString()
            thumbnail = it.resizedImageUri?.toString() ?: ""
        }

        delegate?.photoChanged(imagePath, thumbnail)

        refresh()
    }

    fun refresh() {
        // Identity check against the tag set in bind, so only the view still showing this widget
        // is rebound.
        lastHolder?.let { if (it.itemView.getTag(R.id.contentFrameLayout) === this) bind(it); }
    }

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        lastHolder = holder

        val root = holder.itemView
        // Marks the view as owned by this widget for refresh's check.
        root.setTag(R.id.contentFrameLayout, this)

        root.findViewById<AppCompatImageView>(R.id.deleteImageView).apply {
            visible(showDelete)
            setOnClickListener {
                // The path is cleared and the view rebound before the delegate hears of the
                // removal with two nulls.
                imagePath = null
                refresh()
                delegate?.photoChanged(null, null)
            }
        }

        val file = imagePath
        // A picked local path takes precedence over imageUrl.
        if (file != null) {
            Glide.with(root.context)
                .load(file)
                .into(root.findViewById<ImageView>(R.id.image))
            root.findViewById<TextView>(R.id.subtitleTextView).apply {
                visibility = View.GONE
            }
        }

        if (file == null) {
            Glide.with(root.context)
                .load(imageUrl)
                .into(root.findViewById<ImageView>(R.id.image))

            // The subtitle shows only when there is neither a picked file nor a URL.
            if (imageUrl.isNullOrBlank()) {
                root.findViewById<TextView>(R.id.subtitleTextView).apply {
                    visibility = View.VISIBLE
                }
            } else {
                root.findViewById<TextView>(R.id.subtitleTextView).apply {
                    visibility = View.GONE
                }
            }
        }

        root.findViewById<AppCompatImageButton>(R.id.btn).setOnClickListener(btnOnClick)
        root.findViewById<AppCompatImageButton>(R.id.btn).apply {
            // These visibility calls run last. They override the subtitle visibility set above:
            // both views show only when a listener exists and imageUrl is null, and the subtitle
            // only while no image is picked.
            visible(btnOnClick != null && imageUrl == null)
        }
        root.findViewById<TextView>(R.id.subtitleTextView).apply {
            visible(btnOnClick != null && imageUrl == null && file == null)
        }

        // A fresh rounded background with a 10dp corner radius is built on every bind.
        val gd = GradientDrawable()
        fillColor?.let {
            gd.setColor(root.context.getETColor(it))
        }
        gd.cornerRadius = getDp(10f)

        root.findViewById<FrameLayout>(R.id.contentFrameLayout).background = gd

    }

}
