/*
 * Lays out nested widgets as a grid. gridArray holds rows, each row holds cells, and each cell
 * holds widgets stacked vertically. bind rebuilds the whole view tree on every call: each row
 * becomes a horizontal LinearLayout inside rowLinearLayout, and each cell becomes a vertical
 * LinearLayout that shares the row width by weight. Each child widget gets a holder, is bound, and
 * is added to its cell.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.ViewGroup
import android.widget.LinearLayout

import cz.jalmevel.et_kutils.R

class BlockTableWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_table

    var weights: IntArray? = null
    /**
     * A raw colour value, not a resource id. It is applied directly when non-null.
     */
    var backgroundColor: Int? = null

    var gridArray: ArrayList<ArrayList<ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>>? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val itemView = holder.itemView

        backgroundColor?.also { backgroundColor ->
            itemView.setBackgroundColor(backgroundColor)
        }

        // Clearing first stops a rebind from adding a second copy of the grid under the old one.
        itemView.findViewById<LinearLayout>(R.id.rowLinearLayout).removeAllViews()

        gridArray?.forEachIndexed { i, row ->
            val cellLinearLayout = LinearLayout(itemView.findViewById<LinearLayout>(R.id.rowLinearLayout).context)
            val clp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            cellLinearLayout.orientation = LinearLayout.HORIZONTAL
            cellLinearLayout.layoutParams = clp

            itemView.findViewById<LinearLayout>(R.id.rowLinearLayout).addView(cellLinearLayout)

            row.forEachIndexed() { i1, widgets ->
                val widgetLinearLayout = LinearLayout(cellLinearLayout.context)
                widgetLinearLayout.orientation = LinearLayout.VERTICAL


                // Example: weights [1, 2, 1] sum to 4, so baseWeight is 100/4 = 25. The middle
                // column gets 25 × 2 / 100 = 0.5 and the others get 0.25, so the shares add up to
                // 1.
                val totalWeight: Float? = weights?.sum()?.toFloat()

                val baseWeight: Float? = totalWeight?.let{
                    (100f.div(it))
                }

                // Column share scaled to the sum of all weights
                val weight: Float? = baseWeight?.let {w->
                    weights?.get(i1)?.let { w.times(it).div(100) }
                }


                val wll = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    width = 0
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // With no weights every cell falls back to 1, which gives equal columns. Width
                    // 0 lets the weight alone decide each cell's width.
                    this.weight = weight ?: 1.toFloat()
                }

                widgetLinearLayout.orientation = LinearLayout.VERTICAL
                widgetLinearLayout.layoutParams = wll

                cellLinearLayout.addView(widgetLinearLayout)

                widgets.forEach { w ->
                    val widgetHolder = w.getViewHolder(cellLinearLayout)
                    w.bindView(widgetHolder)

                    widgetLinearLayout.addView(widgetHolder.itemView)
                }




            }
        }


    }
}
