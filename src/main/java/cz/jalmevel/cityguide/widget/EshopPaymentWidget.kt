/*
 * Draws one e-shop payment as a card showing its amount, a variable-symbol line, a state label,
 * refund details and the creation date. The caller fills `payment`, `showPaymentId`, the colours
 * and an optional long-click listener, and then `bind` reads them. Every read of `payment` goes
 * through safe calls, so a null payment does not throw here, although the symbol line would then
 * read "VS: null". `getHash` derives the widget's hash from the payment's creation time.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Paint
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.EshopPayment
import cz.jalmevel.cityguide.model.PaymentState
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * A null `idStr` becomes an empty string, and the numeric id is always -1.
 */
class EshopPaymentWidget(idStr: String? = null) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr ?: ""){

    @LayoutRes override val viewLayoutId: Int = R.layout.widget_eshop_payment
    var payment: EshopPayment? = null
    var showPaymentId: Boolean = false
    /**
     * Both colours are resolved from the application context when the widget is constructed.
     */
    @ColorInt var tintColor: Int = getAppContext().getETColor(R.color.black)
    @ColorInt var backgroundColor: Int = getAppContext().getETColor(R.color.white)
    var longClickListener: View.OnLongClickListener? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with (holder.itemView){
            with (holder.itemView) {
                // The ripple foreground is added only when a listener exists and the API level is
                // 23 or higher, because `View.setForeground` first appears at that level.
                if (longClickListener != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val outValue = android.util.TypedValue()
                        // Passing true resolves references, so `resourceId` holds the theme's
                        // selectable-background drawable.
                        findViewById<MaterialCardView>(R.id.cardView).context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        findViewById<MaterialCardView>(R.id.cardView).foreground = ContextCompat.getDrawable(holder.itemView.context, outValue.resourceId)
                    }
                }
                val cardView: MaterialCardView? = findViewById(R.id.cardView)
                cardView?.let {
                    // Passing a null listener here clears any listener left over from an earlier
                    // bind.
                    it.setOnLongClickListener(longClickListener)
                }
                val currentCardView: MaterialCardView = findViewById(R.id.cardView)
                currentCardView.setCardBackgroundColor(backgroundColor)
                var textView = findViewById<TextView>(R.id.amountTextView)
                textView.setTextColor(tintColor)
                textView.text = FormatterUtils.amountToString(payment?.amount).toString()
                if (payment?.paymentState == PaymentState.CANCELED){
                    // This assigns the flags rather than OR-ing them, so any other paint flags are
                    // dropped; the else branch resets a recycled view to plain text.
                    textView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                }
                else {
                    textView.paintFlags = 0
                }
                var vsTextView = findViewById<TextView>(R.id.paymentIdTextView)
                vsTextView.visible(showPaymentId)
                // The payment id is written even when the line is hidden.
                vsTextView.text = "VS: ${payment?.paymentId}"
                textView = findViewById<TextView>(R.id.refundTextView)
                textView.setTextColor(tintColor)
                // The refund text changes only when `refundAmount` is non-null; otherwise the view
                // keeps its earlier text.
                payment?.refundAmount?.toDouble()?.let {
                    textView = findViewById<TextView>(R.id.refundTextView)
                    textView.text = FormatterUtils.amountToString(payment?.refundAmount).toString()
                }
                textView = findViewById<TextView>(R.id.refundStateTextView)
                // The refund label and the refund amount are shown only in the REFUNDED state.
                textView.visible(payment?.paymentState == PaymentState.REFUNDED)
                textView.setTextColor(PaymentState.REFUNDED.color)
                textView = findViewById<TextView>(R.id.refundStateTextView)
                textView.text = PaymentState.REFUNDED.text.uppercase()
                textView = findViewById<TextView>(R.id.refundTextView)
                textView.visible(payment?.paymentState == PaymentState.REFUNDED)
                // A refunded payment keeps showing the paid state here; the refund has its own label
                var stateTextView = findViewById<TextView>(R.id.stateTextView)
                // For example, a REFUNDED payment shows the PAID text in upper case and the PAID
                // colour, while the separate refund label carries REFUNDED.
                stateTextView.text = if (payment?.paymentState == PaymentState.REFUNDED) PaymentState.PAID.text.uppercase() else payment?.paymentState?.text?.uppercase()
                val color = if (payment?.paymentState == PaymentState.REFUNDED) PaymentState.PAID.color else payment?.paymentState?.color
                // If the payment or its state is null, the colour is null and the text colour is
                // left unchanged.
                color?.let {
                    stateTextView = findViewById<TextView>(R.id.stateTextView)
                    stateTextView.setTextColor(it)
                }

                textView = findViewById<TextView>(R.id.dateTexView)
                textView.visible(true)
                textView.text = payment?.createDate?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)
                // The value from `getDp(12f)` is applied as a pixel size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp(12f))
            }
        }
    }

    /**
     * Returns the creation time in epoch milliseconds as text, so two payments created in the same
     * millisecond share a hash; it returns null when the payment or its date is missing.
     */
    override fun getHash(): String? {
        payment?.createDate?.let {
            return it.time.toString()
        }
        return null
    }

}
