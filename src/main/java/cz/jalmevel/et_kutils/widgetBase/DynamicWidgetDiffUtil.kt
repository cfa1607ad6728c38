package cz.jalmevel.et_kutils.widgetBase

import androidx.recyclerview.widget.DiffUtil
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DynamicWidgetDiffUtil {

    /**
     * Two widgets are the same item when they are of one class with the same idString (or, with
     * no idString, the same id); their contents are compared with areContentsTheSame. A widget
     * without a hash tells nothing of its content: one built anew is bound again.
     */
    class WidgetDiffCallback(
        private val oldList: List<MyDynamicWidget<*>>,
        private val newList: List<MyDynamicWidget<*>>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            if (old.javaClass != new.javaClass) return false
            return if (old.idString.isNotEmpty() || new.idString.isNotEmpty()) old.idString == new.idString
            else old.id == new.id
        }

        @Suppress("UNCHECKED_CAST")
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition] as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
            val new = newList[newItemPosition] as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
            return if (old.getHash() == null && new.getHash() == null) old === new else old.areContentsTheSame(new)
        }
    }
}
