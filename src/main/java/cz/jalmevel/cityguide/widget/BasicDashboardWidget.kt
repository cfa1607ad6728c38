/*
 * Abstract base for dashboard tiles. It holds the section, the layout hints and the decoration
 * values that subclasses bind. It also turns on drag-to-reorder by long press, through the
 * ItemTouchHelper handed in by bindItemTouchHelper.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap

import androidx.recyclerview.widget.ItemTouchHelper

import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

abstract class BasicDashboardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var section: SectionBrief = SectionBrief()
    /**
     * Starts at -1 until a width is assigned.
     */
    var computedWidth : Float = -1.0F
    var columns: Int = 2
    var bubbleCount: Int? = null
    var iconUrl: String? = null
    var tint: Int? = null
    var backgroundBitmap : Bitmap? = null

    override fun bindItemTouchHelper(
        holder: MyDynamicWidget.DynamicViewHolder,
        touchHelper: ItemTouchHelper?
    ) {
        super.bindItemTouchHelper(holder, touchHelper)

        holder.isDragAndDrop = true

        // A long press starts a drag only when a helper was passed; with a null touchHelper
        // nothing happens. Returning false leaves the long click unconsumed.
        holder.itemView.setOnLongClickListener {
            touchHelper?.startDrag(holder);
            false
        }


    }
}
