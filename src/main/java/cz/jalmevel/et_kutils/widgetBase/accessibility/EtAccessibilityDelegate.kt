package cz.jalmevel.et_kutils.widgetBase.accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Tells accessibility services what a widget's view is: a heading or not, and what its click
 * does ([clickText] names the click action).
 */
class EtAccessibilityDelegate(private val clickText: String?, private val isHeader: Boolean = false) : AccessibilityDelegateCompat() {

    constructor(widget: MyDynamicWidget<*>) : this(
        if (widget.onClickListener != null) widget.accessibilityClickText else null,
        widget.accessibilityIsHeader
    )

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isHeading = isHeader
        if (clickText != null) {
            info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, clickText))
        }
    }
}
