/*
 * Holds the settings for one button row in a dynamic widget list and copies them onto the row's
 * view when it is bound. Callers set the public properties, or call the color setters, which turn
 * a resource or hex string into a color int ahead of time. bind then applies everything to the
 * AppCompatButton with id button in the inflated layout. It also stores that button in buttonL and
 * tags it with this widget, so buttonEnable can later change the button only while the button
 * still belongs to this widget.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor

@Deprecated("radeji nepouzivat s vektorovymi obrazky to nefunguje dobre")
open class ButtonWidget(idStr: String? = null) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idStr ?: "") {

    override val viewLayoutId: Int = R.layout.widget_btn

    /**
     * bind renders this as HTML, so markup such as <b> is styled rather than shown.
     */
    var text = ""
    /**
     * bind reads only textColor; the Res and Hex fields just record what setTextColor was given.
     */
    var textColor: Int? = null
    var textColorHex: String? = null
    var textColorRes : Int? = null

    /**
     * A drawable resource id that bind passes with drawableLeftColor to VectorUtils; null means no
     * left drawable.
     */
    var drawableLeft: Int? = null
    var drawableLeftColor: Int? = null
    var drawableLeftColorHex: String? = null
    var drawableLeftColorRes : Int? = null

    var drawableRight: Int? = null
    var drawableRightColor: Int? = null
    var drawableRightColorHex: String? = null
    var drawableRightColorRes : Int? = null

    /**
     * Fills the button itself, while backgroundColorRes fills the row; both are resolved by
     * getETColor at bind time.
     */
    var backgroundButtonColorRes: Int = R.color.transparent
    var backgroundColorRes: Int = R.color.transparent


    /**
     * Padding inside the button, separate from the row padding that bindDefault applies.
     */
    var paddingButtonLeftPx = 0

    var paddingButtonRightPx = 0

    var paddingButtonTopPx = 0

    var paddungButtonBottomPx = 0

    var widthPx: Int = -1
    /**
     * Becomes the button's layout height in bind; -2 is the Android value for WRAP_CONTENT.
     */
    var heightPx: Int = -2

    var gravity = Gravity.LEFT
    /**
     * A Typeface style constant that bind combines with the button's current typeface.
     */
    var typeFace = Typeface.BOLD

    var paddingDrawablePx = 0

    /**
     * Kept across rebinds; bind reapplies it through buttonEnable.
     */
    var isEnable = true


    /**
     * Styles the row container, taking each value from the base properties and using Defaults
     * wherever one is null.
     */
    override fun bindDefault(holder: DynamicViewHolder) {
        holder.itemView.importantForAccessibility = importantForAccessibility
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight,
            paddingBottomPx ?: Defaults.paddingBottom,

            )
        holder.itemView.contentDescription = accessibilityContentDescription
    }


    /**
     * The button from the most recent bind; the list may later reuse that view for another row.
     */
    var buttonL: Button? = null
    /**
     * For example, buttonEnable(false) stores false; if the tag still points here, it disables the
     * button and dims it to alpha 0.25, otherwise the state waits for the next bind.
     */
    fun buttonEnable(enable: Boolean) {
        this.isEnable = enable
        // A button that the list has since bound to another row is left alone.
        val buttonL = buttonL?.takeIf { it.getTag(R.id.button) === this }
        buttonL?.isEnabled = enable
        if (isEnable) {
            buttonL?.alpha = 1.0f
        } else {
            buttonL?.alpha = 0.25f
        }
    }

    var widget: ButtonWidget? = null

    /**
     * An explicit color wins, then a resource resolved by getETColor, then a parsed hex string,
     * else null. Color.parseColor throws on an unrecognised string.
     */
    fun setTextColor(res: Int? = null, hex: String? = null, color: Int? = null) {
        textColor = color
        textColorRes = res
        textColorHex = hex
        if (textColor == null) {
            textColor = (
                if (textColorRes != null) {
                    getETColor(appContext, textColorRes!!)
                } else {
                    if (textColorHex != null) {
                        Color.parseColor(hex)
                    } else {
                        null
                    }
                }
                )
        }
    }

    /**
     * Same precedence as setTextColor, but the resource goes through ContextCompat.getColor.
     */
    fun setDrawableLeftColor(res: Int? = null, hex: String? = null, color: Int? = null) {
        drawableLeftColor = color
        drawableLeftColorRes = res
        drawableLeftColorHex = hex
        if (drawableLeftColor == null) {
            drawableLeftColor = (
                if (drawableLeftColorRes != null) {
                    ContextCompat.getColor(appContext,
                        drawableLeftColorRes!!
                    )
                } else {
                    if (drawableLeftColorHex != null) {
                        Color.parseColor(drawableLeftColorHex)
                    } else {
                        null
                    }
                }
                )
        }
    }

    /**
     * Mirrors setDrawableLeftColor for the right drawable.
     */
    fun setDrawableRightColor(res: Int? = null, hex: String? = null, color: Int? = null) {
        drawableRightColor = color
        drawableRightColorHex = hex
        drawableRightColorRes = res
        if (drawableRightColor == null) {
            drawableRightColor = (
                if (drawableRightColorRes != null) {
                    ContextCompat.getColor(appContext,
                        drawableRightColorRes!!
                    )
                } else {
                    if (drawableRightColorHex != null) {
                        Color.parseColor(drawableRightColorHex)
                    } else {
                        null
                    }
                }
                )
        }
    }


    @Suppress("DEPRECATION")
    override fun bind(holder: DynamicViewHolder) {
        widget = this@ButtonWidget
        holder.itemView.apply {
            setBackgroundColor(getETColor(context, backgroundColorRes))
            // API 24 and up take the two-argument fromHtml; older versions use the deprecated
            // overload, which the Suppress annotation covers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<AppCompatButton>(R.id.button).text = (Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
            } else {
                findViewById<AppCompatButton>(R.id.button).text = (Html.fromHtml(
                    text
                ))
            }
            findViewById<AppCompatButton>(R.id.button).compoundDrawablePadding = (paddingDrawablePx)

            // When null, the button keeps whatever text color it already has.
            if (textColor != null) {
                findViewById<AppCompatButton>(R.id.button).setTextColor(textColor!!)

            }
            buttonL = findViewById(R.id.button)
            // Tagging must happen before buttonEnable, whose ownership check reads this tag.
            buttonL?.setTag(R.id.button, this@ButtonWidget)
            buttonEnable(isEnable)

            findViewById<AppCompatButton>(R.id.button).gravity = gravity

            // Clicks are handled by the button, not by the row
            setOnClickListener(null)
            // onClickListener comes from the base widget.
            findViewById<AppCompatButton>(R.id.button).setOnClickListener(onClickListener)
            findViewById<AppCompatButton>(R.id.button).setBackgroundColor(getETColor(context, backgroundButtonColorRes))


            VectorUtils.setCompoundDrawablesWithIntrinsicBounds(
                holder.itemView.context,
                findViewById(R.id.button),
                drawableLeft,
                drawableLeftColor,
                drawableRight,
                drawableRightColor
            )

            (findViewById<AppCompatButton>(R.id.button).layoutParams as FrameLayout.LayoutParams).apply {
                // Only the height is set, and the cast requires the button's parent to be a
                // FrameLayout.
                height = heightPx
            }.let {
                findViewById<AppCompatButton>(R.id.button).layoutParams = it
            }
            findViewById<AppCompatButton>(R.id.button).setPadding(paddingButtonLeftPx,paddingButtonTopPx,paddingButtonRightPx,paddungButtonBottomPx)

            findViewById<AppCompatButton>(R.id.button).apply {
                setTypeface(Typeface.create(typeface, typeFace))

            }

        }

    }

    /**
     * Only the enabled state feeds the hash, so changes to text or colors leave it the same.
     */
    override fun getHash(): String {
        return isEnable.toString()
    }

}
