/*
 * Provides a photo-picking widget that also acts as the picker library's callback. A click on its
 * button runs btnOnClick, and the picker reports back through onImagesChosen or onError. The
 * chosen path is stored and handed to delegate, and refresh rebinds the last holder so the preview
 * and hint update. bind must run once before refresh does anything, because bind is what records
 * lastHolder.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton

import com.bumptech.glide.Glide
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ImagePickWidget(
    private val context: Context = appContext,
) : MyNoIdDynamicWidget<DynamicViewHolder>(), ImagePickerCallback {
    override val viewLayoutId: Int = R.layout.widget_pick_image

    var btnOnClick: View.OnClickListener? = null
    var delegate: IImagePickerDelegate? = null

    override fun onError(errorText: String?) {
        // errorText is ignored; the user always gets the same short toast.
        Toast.makeText(
            context,
            "Došlo k chybě při výběru fotografie. Opakujte prosím akci a případně kontaktujte vývojáře aplikace.",
            Toast.LENGTH_SHORT
        ).show()
    }

    var imagePath: String? = null
    var fillColor: Int? = R.color.gray_background
    /**
     * When several images are chosen, the last one wins; with a null or empty list imagePath keeps
     * its old value and the delegate receives an empty thumbnail path.
     */
    override fun onImagesChosen(images: MutableList<ChosenImage>?) {
        var finalPath = ""
        images?.forEach {
            imagePath = it.originalPath
            finalPath = it.thumbnailPath
        }
        delegate?.photoChanged(imagePath, finalPath)
        refresh()
    }

    fun refresh() {
        if (lastHolder != null) bind(lastHolder!!)
    }

    private var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        lastHolder = holder
        val itemView = holder.itemView
        // Once a path is set, the picture is loaded and the hint subtitle is hidden; without a
        // path the subtitle is shown.
        if (imagePath != null) {
            Glide.with(itemView.context).load(imagePath)
                .into(itemView.findViewById<ImageView>(R.id.image))
            itemView.findViewById<TextView>(R.id.subtitleTextView).setVisibility(View.GONE)
        } else {
            itemView.findViewById<TextView>(R.id.subtitleTextView).setVisibility(View.VISIBLE)
        }
        itemView.findViewById<AppCompatImageButton>(R.id.btn).setOnClickListener(btnOnClick)

        val gd = GradientDrawable()
        // fillColor is a colour resource id resolved against the view's context; null leaves the
        // rounded background without a fill.
        fillColor?.let { gd.setColor(itemView.context.getETColor(it)) }
        gd.setCornerRadius(getDp(10F).toFloat())
        itemView.findViewById<FrameLayout>(R.id.contentFrameLayout).background = gd
    }

}
