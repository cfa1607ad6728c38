package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.Control

/**
 * The toolbar actions of the dashboard (as SectionWidgetFragment's): a control opens its link, a
 * section button its section.
 */
fun menuItemAction(fragment: BaseDynamicWidgetFragmentV2, control: Control) {
    fragment.navigator?.navigate(control.url)
}

fun capitalTextMenuAction(fragment: BaseDynamicWidgetFragmentV2, control: Control) {
    fragment.navigator?.navigate(control.url)
}

fun sectionMenuAction(fragment: BaseDynamicWidgetFragmentV2, section: SectionBrief) {
    fragment.navigator?.navigate(section)
}
