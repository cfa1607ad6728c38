/*
 * Replaces the collection data the layout manager gives accessibility services. The list node
 * reports a row count of only the countable widgets, and each countable item reports its index
 * among them, so other rows do not change the size or positions that are read out. The model comes
 * from the adapter on every call, so it follows data changes without extra wiring.
 */
package cz.jalmevel.et_kutils.widgetBase.accessibility

import android.content.Context
import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter

/**
 * A vertical list that accessibility services announce as a list of the countable widgets
 * (accessibilityListCountable) when [accessibilityItemList], and otherwise not as a list at all.
 */
class EtAccessibilityLinearLayoutManager(
    context: Context,
    private val recyclerView: RecyclerView,
    private val accessibilityItemList: Boolean
) : LinearLayoutManager(context) {

    private val model get() = (recyclerView.adapter as? MyDynamicWidgetRecyclerAdapter)?.model

    override fun onInitializeAccessibilityNodeInfo(recycler: RecyclerView.Recycler, state: RecyclerView.State, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(recycler, state, info)
        if (accessibilityItemList) {
            // Rows counted this way, one column, not hierarchical. A missing adapter or model
            // gives 0 rows.
            val count = model?.count { it.accessibilityListCountable } ?: 0
            info.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(count, 1, false))
        } else {
            // Clearing the collection info keeps services from announcing a list and its size.
            info.setCollectionInfo(null)
        }
    }

    override fun onInitializeAccessibilityNodeInfoForItem(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfoForItem(recycler, state, host, info)
        val position = getPosition(host)
        val widget = model?.getOrNull(position)
        if (accessibilityItemList && widget != null && widget.accessibilityListCountable) {
            // The index counts the countable widgets before this one. For example, with countable,
            // plain and countable at positions 0 to 2, the widget at position 2 gets index 1.
            val index = model!!.take(position).count { it.accessibilityListCountable }
            info.setCollectionItemInfo(
                AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(index, 1, 0, 1, widget.accessibilityIsHeader, false)
            )
        } else {
            // Rows that are not countable, positions outside the model and the non-list mode get
            // no item info, so no list position is read for them.
            info.setCollectionItemInfo(null)
        }
    }
}
