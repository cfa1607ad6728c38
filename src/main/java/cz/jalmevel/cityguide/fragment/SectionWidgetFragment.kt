/*
 * Base for section screens that take their title, colors and toolbar actions from a SectionBrief
 * in the fragment arguments. onActivityCreated reads the brief before calling the parent, and
 * onCreateOptionsMenu later turns its controls into toolbar items that navigate to each control's
 * url.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

abstract class SectionWidgetFragment(accessibilityIsList: Boolean = true) : BaseDynamicWidgetFragmentV2(accessibilityIsList) {
    var section: SectionBrief = SectionBrief()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            // Runs before super.onActivityCreated, so the title and colors are set before the
            // parent's onActivityCreated starts. If the argument is missing or has another type,
            // the default SectionBrief stays.
            arguments?.getSerializable("BUNDLE_KEY_SECTION")?.let { argument ->
                section = argument as? SectionBrief ?: section
                section.title?.let { sectionTitle = it }
                section.color?.let {
                    // A stored color such as "1E88E5" becomes "#1E88E5". A value that parseColor
                    // rejects throws into the catch, which keeps the title but leaves the colors
                    // unchanged.
                    sectionColor = Color.parseColor("#$it")
                    sectionColorDark = ColorsUtils.darken(sectionColor, 12)
                }
            }
        } catch (e: Exception) {
            // ignore
        }

        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val controls = section.controls
        handleControlsToolbar(controls)
    }

    open fun handleControlsToolbar(controls: List<ControlFull>) {

        // A control with a blank icon url becomes a text item, and return@forEach skips the icon
        // branch.
        controls.filter { it.type == ControlType.ACTION_BAR_ICON.value }.forEach { control ->
            if (control.iconUrl.isNullOrBlank()) {
                createCapitalTextMenuItem(control.value ?: "") {
                    navigator?.navigate(control.url)
                }
                return@forEach
            }

            createMenuItem(control.value ?: "", Icon(control.iconUrl ?: "", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable) {
                navigator?.navigate(control.url)
            }
        }
    }
}
