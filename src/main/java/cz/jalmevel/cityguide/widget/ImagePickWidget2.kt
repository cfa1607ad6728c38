/*
 * Provides a second photo-picking widget that can show either a locally picked image Uri or a
 * remote imageUrl, with an optional delete control. The helper library calls onImagesChosen, which
 * stores the Uri, tells delegate and rebinds; the delete icon clears the Uri in the same way. bind
 * tags the item view with this widget so that refresh can tell whether the remembered holder still
 * belongs to it.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class ImagePickWidget2(
    private val context: Context = appContext,
    idString: String = ""
) : MyDynamicWidget<DynamicViewHolder>(-1, idString), EternalImagePickerHelperCallback {
    override val viewLayoutId: Int = cz.jalmevel.et_kutils.R.layout.widget_pick_image

    var btnOnClick: View.OnClickListener? = null
    var delegate: IImagePicker2Delegate? = null
    var imagePath: Uri? = null
    var imageUrl: String? = null
    var fillColor: Int? = cz.jalmevel.et_kutils.R.color.gray_background
    var showDelete: Boolean = false

    /**
     * The resized Uri of the last image wins; if that Uri is missing, imagePath becomes null and
     * the path string is empty.
     */
    override fun onImagesChosen(images: List<EternalPickerImages>?) {
        var finalPath = ""
        images?.forEach {
            imagePath = it.resizedImageUri
            finalPath = it.resizedImageUri?.toString() ?: ""
        }
        delegate?.photoChanged(imagePath, finalPath)
        refresh()
    }

    fun refresh() {
        // A recycled holder carries another widget's tag, so this identity check stops the widget
        // from rebinding a row it no longer owns.
        if (lastHolder?.itemView?.getTag(R.id.contentFrameLayout) === this) bind(lastHolder!!)
    }

    private var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        lastHolder = holder
        val itemView = holder.itemView
        itemView.setTag(R.id.contentFrameLayout, this)
        itemView.findViewById<AppCompatImageView>(R.id.deleteImageView).visible(showDelete)
        // The view is redrawn before delegate learns of the removal through two nulls.
        itemView.findViewById<AppCompatImageView>(R.id.deleteImageView).setOnClickListener {
            imagePath = null
            refresh()
            delegate?.photoChanged(null, null)
        }
        // A picked Uri takes precedence over imageUrl; both Glide caches are skipped, so each bind
        // reads the Uri afresh.
        if (imagePath != null) {
            Glide.with(itemView.context).load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(itemView.findViewById<ImageView>(R.id.image))
            itemView.findViewById<TextView>(R.id.subtitleTextView).setVisibility(View.GONE)
        } else {
            Glide.with(itemView.context).load(imageUrl)
                .into(itemView.findViewById<ImageView>(R.id.image))
            if (this.imageUrl.isNullOrBlank())
                itemView.findViewById<TextView>(R.id.subtitleTextView).setVisibility(View.VISIBLE)
            else
                itemView.findViewById<TextView>(R.id.subtitleTextView).setVisibility(View.GONE)
        }
        itemView.findViewById<AppCompatImageButton>(R.id.btn).setOnClickListener(btnOnClick)
        itemView.findViewById<AppCompatImageButton>(R.id.btn)
            .visible(btnOnClick != null && imageUrl == null)
        // This overrides the subtitle visibility chosen above. For example, with btnOnClick set
        // and both imageUrl and imagePath null, the argument is true; any non-null imageUrl gives
        // false for both the button and the subtitle.
        itemView.findViewById<TextView>(R.id.subtitleTextView)
            .visible(btnOnClick != null && imageUrl == null && imagePath == null)

        val gd = GradientDrawable()
        // Same rounded background as the other picker: the fill comes from the colour resource
        // when fillColor is set, with 10 dp corners.
        fillColor?.let { gd.setColor(itemView.context.getETColor(it)) }
        gd.setCornerRadius(getDp(10F).toFloat())
        itemView.findViewById<FrameLayout>(R.id.contentFrameLayout).background = gd
    }
}
