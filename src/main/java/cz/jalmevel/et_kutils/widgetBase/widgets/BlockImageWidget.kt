/*
 * Displays one image with an optional caption in a dynamic widget list. Callers set the public
 * fields, optionally through setImageSize, and bind then pushes that state into the
 * widget_block_image views in this order: the photo's scale type and sizing, the image load
 * through GlideUtils, the item background, the caption, and last the click handler on the content
 * layout. Photo sizing, caption visibility and clickability are set in both branches on every
 * bind, so a holder bound earlier keeps none of these from its previous widget.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout

import cz.jalmevel.et_kutils.GlideUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.etColor

class BlockImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_block_image

    var lastWidget: BlockImageWidget? = null
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null
    var url: String = ""
    var drawableRes: Int? = null
    var widthPx: Int = 0
    var heightPx: Int = 0
    var maxWidthPx: Int? = null
    var typeface: Typeface? = null
    var textAllCaps: Boolean = false
    var aspectRatioWH: Pair<Int, Int>? = null

    /**
     * The picture's own size: the widget keeps its aspect ratio and shows it at most this wide.
     */
    fun setImageSize(width: Int, height: Int) {
        widthPx = width
        heightPx = height
        aspectRatioWH = Pair(width, height)
    }
    var text: String = ""
    var textAligment: Int = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    var gravity: Int = Gravity.LEFT
    /**
     * Held in pixels. bind applies it with COMPLEX_UNIT_PX, so no further scaling happens there.
     */
    var textSizePx: Float =  ( 18f ).dp
    @ColorRes var backgroundColorRes: Int? = null
    @ColorRes var textColorRes: Int = R.color.white
    @ColorRes var textBackgroundColorRes: Int = R.color.colorAccent
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    var maxPixelRatio: Int? = null
    @ColorRes var linkColor: Int = R.color.white

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val itemView = holder.itemView

        itemView.findViewById<ImageView>(R.id.photo).scaleType = scaleType

        // Example: after setImageSize(1200, 800) both sides become MATCH_CONSTRAINT with the ratio
        // "1200:800" and a maximum width of 1200 px, so ConstraintLayout derives the height from
        // the width at 3:2 and never lets the width pass 1200 px.
        aspectRatioWH?.also { aspectRatioWH ->
            itemView.findViewById<ImageView>(R.id.photo).apply{
                (layoutParams as ConstraintLayout.LayoutParams).apply{
                    width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                    height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                    matchConstraintMaxWidth = aspectRatioWH.first
                    dimensionRatio = "${aspectRatioWH.first}:${aspectRatioWH.second}"
                }.let {
                    // Assigning the params back makes the view request a new layout, which
                    // changing fields on the existing params object alone would not do.
                    layoutParams = it
                }
            }
        } ?: run {
            // Without a ratio the photo spans the parent's width, and its height follows the
            // loaded image.
            itemView.findViewById<ImageView>(R.id.photo).apply {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        // A drawable resource takes precedence, and url is used only when drawableRes is null.
        if(drawableRes != null){
            GlideUtils.load(
                drawableRes!!,
                itemView.findViewById(R.id.photo),
                itemView.findViewById(R.id.photoProgressBar) as ProgressBar,
                holder.itemView.context.applicationContext,
                false
            )
        }else {
            GlideUtils.loadImageToView(
                url,
                itemView.findViewById(R.id.photo),
                itemView.findViewById(R.id.photoProgressBar) as ProgressBar,
                null,
                {
                    // Int.MIN_VALUE on both sides is Glide's original-size marker, so the image is
                    // requested at its source dimensions rather than fitted to the view.
                    override(Int.MIN_VALUE, Int.MIN_VALUE)
                }
            )
        }


        // A null colour leaves the item's existing background in place.
        backgroundColorRes?.also { backgroundColorRes ->
            itemView.setBackgroundColor(itemView.etColor(backgroundColorRes))
        }

        // An empty caption hides the subtitle view with GONE, so it takes up no space.
        if(text.isNotEmpty()){
            itemView.findViewById<TextView>(R.id.subtitleTextView).apply {
                visibility = View.VISIBLE
                // Qualified because inside apply a bare text would resolve to the TextView's own
                // text property.
                setText(this@BlockImageWidget.text)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
                // This is the TextView's gravity, because the apply receiver takes priority over
                // the widget's own gravity field.
                gravity = textAligment
                setTextColor(holder.itemView.context.applicationContext.getETColor(textColorRes))
                background = holder.itemView.context.applicationContext.getETDrawable(textBackgroundColorRes)
            }
        } else {
            itemView.findViewById<TextView>(R.id.subtitleTextView).apply {
                visibility = View.GONE
            }
        }



        // onClickListener comes from the base class. The else branch clears a listener and
        // clickability left from an earlier bind.
        if(onClickListener != null){
            itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).apply{
                isClickable = true
                setOnClickListener(onClickListener)
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).apply{
                isClickable = false
                setOnClickListener(null)
            }
        }
    }
}
