/*
 * Hosts the chip rows in a vertical RecyclerView. update stores a new FilterTree and rebinds the
 * last holder, so the chips redraw without waiting for the outer list to rebind.
 */
package cz.jalmevel.cityguide.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ChipsWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    private var lastHolder: MyDynamicWidget.DynamicViewHolder? = null
    /**
     * bind reads this, so update must run before the first bind or the lateinit access throws.
     */
    private lateinit var filterTree: FilterTree

    override val viewLayoutId: Int = R.layout.widget_chips

    fun update(filterTree: FilterTree) {
        this.filterTree = filterTree
        // Before any bind there is no holder yet, so only the tree is stored.
        lastHolder?.let { bind(it) }
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder
        val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.rvChipGroups)

        with(recyclerView) {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // A fresh adapter on every bind makes it take a new snapshot of the active filters.
            adapter = ChipRowAdapter(filterTree)
        }
    }
}
