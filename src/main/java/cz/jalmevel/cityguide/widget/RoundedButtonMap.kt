/*
 * Shows a rounded button with a theme-tinted map icon on its right, built from the plain
 * properties set on this object before binding. bindDefault applies the widget's background and
 * padding, falling back to Defaults, and bind styles the inner button. bind also keeps the holder,
 * so buttonEnable can later reach the view and change the enabled state and its dimming.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.widget.RelativeLayout
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_rounded_button_map.view.*

/**
 * Rounded button with a map icon on the right side.
 */
class RoundedButtonMap : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_rounded_button_map

    var text: String = ""
    // Default text color; applied on every bind through setTextColor.
    var textColor: Int = getETColor(appContext, R.color.white)
    // A style constant such as Typeface.BOLD, applied on top of the button's current typeface
    // family.
    var typeface: Int = Typeface.NORMAL

    // Pixel size or a LayoutParams constant, written straight into the button's layout params on
    // bind.
    var widthPx: Int = RelativeLayout.LayoutParams.WRAP_CONTENT
    var heightPx: Int = RelativeLayout.LayoutParams.WRAP_CONTENT

    var roundRadiusPx: Float = 20f.dp
    var strokeWidthPx: Int = 0
    // When null, no fill color is set, so only the stroke and corners are drawn.
    var fillColor: Int? = null
    var strokeColor: Int = getETColor(appContext, R.color.colorAccent)

    var isEnable = true

    // Null until the first bind; buttonEnable does nothing while it is null.
    var holder: DynamicViewHolder? = null

    override fun bindDefault(holder: DynamicViewHolder) = with(holder) {
        this.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        this.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight,
            paddingBottomPx ?: Defaults.paddingBottom
        )
    }

    override fun bind(holder: DynamicViewHolder) = with(holder.itemView) {
        // Stored first so that the buttonEnable call below finds the view.
        this@RoundedButtonMap.holder = holder
        button.text = text
        button.setTypeface(button.typeface, typeface)
        button.setTextColor(textColor)
        button.setOnClickListener(onClickListener)
        button.layoutParams.height = heightPx
        button.layoutParams.width = widthPx
        VectorUtils.setCompoundDrawablesWithIntrinsicBoundsRight(appContext, button, R.drawable.icon_map_small, getThemeColor(appContext, R.attr.primaryEtColor))

        // The row itself takes no clicks, so only the inner button reacts.
        setOnClickListener(null)
        isClickable = false

        // Reapplies the saved state, so a disabled button stays dimmed after being bound again.
        buttonEnable(isEnable)

        val defDrawable = GradientDrawable().apply {
            this@RoundedButtonMap.fillColor?.let {
                setColor(it)
            }
            cornerRadius = roundRadiusPx
            setStroke(strokeWidthPx, strokeColor)
        }

        // Ripple background only when the button is clickable
        onClickListener?.run {
            button.background = DrawableUtils.getRippleDrawable(
                getETColor(appContext, R.color.ripple),
                defDrawable
            )
        } ?: run {
            button.background = defDrawable
        }
    }

    // Before the first bind the holder is null, and the call leaves even isEnable unchanged.
    fun buttonEnable(enable: Boolean) {
        holder?.itemView?.let {
            isEnable = enable
            it.button?.isEnabled = enable
            if (isEnable) {
                it.button?.alpha = 1f
            } else {
                // A disabled button is drawn at a quarter of its opacity.
                it.button?.alpha = 0.25f
            }
        }
    }
}
