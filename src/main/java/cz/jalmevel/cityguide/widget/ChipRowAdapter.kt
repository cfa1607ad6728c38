/*
 * Shows a FilterTree's active filters as rows of chips, one row per group from
 * getActiveFiltersGrouped, each with a title and a ChipGroup. Each chip calls back into the tree:
 * closing it unchecks that filter, and tapping it invokes showFilterDialog. The groups are read
 * once when the adapter is built. The adapter therefore shows the tree as it was at that moment,
 * and ChipsWidget makes a new adapter on each bind to pick up changes.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.filters.Filter
import cz.jalmevel.cityguide.filters.FilterLevel
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible

class ChipRowAdapter(private val tree: FilterTree) :
    RecyclerView.Adapter<ChipRowAdapter.ViewHolder>() {

    /**
     * A snapshot taken once; each pair is a group title and that group's filters.
     */
    private val filters = tree.getActiveFiltersGrouped()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.titleText)
        val group: ChipGroup = view.findViewById(R.id.chipGroup)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder =
        ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.widget_chips_row, viewGroup, false))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Titles appear only when there is more than one group, so a single group shows just its
        // chips.
        viewHolder.titleTextView.visible(filters.size > 1)
        viewHolder.titleTextView.text = filters[position].first
        update(viewHolder.group, filters[position].second)
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    private fun update(group: ChipGroup, list: List<Filter>) {
        // Cleared first, because a recycled holder still contains the chips of the row it showed
        // before.
        group.removeAllViews()

        // Checked once per row. When the tree has any third-level filter, second-level chips get a
        // white background with a primary-colour outline and close icon.
        val differRowsAndHeaders = tree.anyLevel3()

        for (f in list) {
            val chip = Chip(group.context)
            chip.text = f.text
            chip.isCloseIconVisible = true
            // Closing only updates the tree. The chip stays until the rows are rebuilt.
            chip.setOnCloseIconClickListener { tree.setCheckedValue(f, false) }
            chip.setOnClickListener { tree.showFilterDialog.invoke() }

            if (differRowsAndHeaders && f.level == FilterLevel.SECOND) {
                val primaryColor = tree.settings.primaryColor
                chip.chipBackgroundColor = ColorStateList.valueOf(Color.WHITE)
                chip.closeIconTint = ColorStateList.valueOf(primaryColor)
                chip.chipStrokeColor = ColorStateList.valueOf(primaryColor)
                chip.chipStrokeWidth = getDp(1).toFloat()
            }

            group.addView(chip)
        }
    }
}
