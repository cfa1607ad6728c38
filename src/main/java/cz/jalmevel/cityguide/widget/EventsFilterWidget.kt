/*
 * Renders a filter chip: a card showing a title and a count, with an optional cancel button. bind
 * fills the texts, the cancel button's visibility and the accessibility labels. bindDefault
 * applies background, padding and the card's click feedback. Both the cancel button's visibility
 * and its accessibility come from whether cancelOnClick is set, so assign it before binding.
 */
package cz.jalmevel.cityguide.widget

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class EventsFilterWidget(idStr: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr) {

  var title: String? = null

  var count: Int? = null

  var cancelOnClick: View.OnClickListener? = null

  override val viewLayoutId: Int = R.layout.widget_events_filter

  override val accessibilityListCountable: Boolean = false

  override fun bind(holder: DynamicViewHolder) {
    with(holder.itemView) {
      findViewById<TextView>(R.id.titleTextView).text = title
      findViewById<TextView>(R.id.countTextView).text = count?.toString()
      findViewById<ImageButton>(R.id.cancelButton).setOnClickListener(cancelOnClick)
      // INVISIBLE rather than GONE keeps the button's space, so the chip's layout stays the same
      // with or without a cancel action.
      if (cancelOnClick == null)
        findViewById<ImageButton>(R.id.cancelButton).visibility = View.INVISIBLE
      else
        findViewById<ImageButton>(R.id.cancelButton).visibility = View.VISIBLE
      // A null count picks the zero plural quantity, while the raw null is still passed as a
      // format argument.
      findViewById<CardView>(R.id.cardView).contentDescription = appContext.resources.getQuantityString(R.plurals.access_filter_button_with_count, count ?: 0, title, count)
      // Without a listener the hidden button is excluded, so screen readers do not announce a
      // control that cannot be seen.
      if (cancelOnClick != null) {
        findViewById<ImageButton>(R.id.cancelButton).contentDescription = appContext.getString(R.string.access_filter_button_delete)
        findViewById<ImageButton>(R.id.cancelButton).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
      } else
        findViewById<ImageButton>(R.id.cancelButton).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

      if (RC.hasScalableFont) {
        // The dimension comes back in pixels, is converted with pxToDp and is applied as SP.
        findViewById<TextView>(R.id.titleTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, appContext.resources.getDimension(R.dimen.text_normal).pxToDp)
        findViewById<TextView>(R.id.countTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, appContext.resources.getDimension(R.dimen.text_normal).pxToDp)
      }
    }
  }

  override fun bindDefault(holder: DynamicViewHolder) {
    with(holder.itemView) {
      setBackgroundColor(bgColor ?: Defaults.backgroundColor)
      // Each side is reduced by 4dp, so a 16dp padding becomes 12dp.
      setPadding((paddingLeftPx ?: Defaults.paddingLeft) - 4.dp, (paddingTopPx ?: Defaults.paddingTop) - 4.dp, (paddingRightPx ?: Defaults.paddingRight) - 4.dp, (paddingBottomPx ?: Defaults.paddingBottom) - 4.dp)

      findViewById<CardView>(R.id.cardView).setOnClickListener(onClickListener)
      // Setting the foreground to null when there is no listener clears a ripple left on a
      // recycled view.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (onClickListener != null) {
          val outValue = TypedValue()
          findViewById<CardView>(R.id.cardView).context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
          findViewById<CardView>(R.id.cardView).foreground = ContextCompat.getDrawable(context, outValue.resourceId)
        } else
          findViewById<CardView>(R.id.cardView).foreground = null
      }
    }
  }
}
