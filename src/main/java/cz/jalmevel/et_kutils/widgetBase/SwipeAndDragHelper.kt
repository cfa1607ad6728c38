package cz.jalmevel.et_kutils.widgetBase

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Swiping (left or right) or dragging (up or down, started by the widget through the touch
 * helper) of list items, reported to the delegate. A holder with isSwipeable false is not swiped.
 */
class SwipeAndDragHelper(private val delegate: SwipeAndDragHelperDelegate, private val type: Type) : ItemTouchHelper.Callback() {

    enum class Type { SWIPE, DRAG }

    interface SwipeAndDragHelperDelegate {
        fun onViewMoved(oldPosition: Int, newPosition: Int) {}
        fun onLastViewMoved(oldPosition: Int, newPosition: Int) {}
        fun onViewSwiped(position: Int) {}
    }

    /**
     * Calls [onMove] after each move of an item.
     */
    class MoveSwipeAndDragHelperDelegate(private val onMove: () -> Unit) : SwipeAndDragHelperDelegate {
        override fun onViewMoved(oldPosition: Int, newPosition: Int) {
            onMove()
        }
    }

    private var dragFrom = -1
    private var dragTo = -1

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val holder = viewHolder as? MyDynamicWidget.DynamicViewHolder
        return when (type) {
            Type.SWIPE -> makeMovementFlags(0, if (holder?.isSwipeable != false) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0)
            Type.DRAG -> makeMovementFlags(if (holder?.isDragAndDrop == true) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)
        }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (dragFrom == -1) dragFrom = from
        dragTo = to
        delegate.onViewMoved(from, to)
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            delegate.onLastViewMoved(dragFrom, dragTo)
        }
        dragFrom = -1
        dragTo = -1
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        delegate.onViewSwiped(viewHolder.adapterPosition)
    }

    // Drag is started by the widgets (bindItemTouchHelper), not by the helper's own long press.
    override fun isLongPressDragEnabled(): Boolean = false
}
