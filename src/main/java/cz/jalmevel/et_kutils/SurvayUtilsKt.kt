package cz.jalmevel.et_kutils

import cz.jalmevel.et_kutils.model.Survay
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.CheckBoxSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.RadioButtonSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.RatingSurvayWidget

/**
 * One widget per element of every page, in order; the index counts across pages. Element types
 * without a widget (text) are skipped.
 */
fun Survay.getModel(): MyDynamicWidgetListModel {
    val model = MyDynamicWidgetListModel()
    var index = 0
    pages?.forEach { page ->
        page.elements?.forEach { element ->
            val widget = when (element.type) {
                "radiogroup" -> RadioButtonSurvayWidget(index)
                "checkbox" -> CheckBoxSurvayWidget(index)
                "rating" -> RatingSurvayWidget(index).apply { ratingVal = element.defaultValue?.toFloat() ?: 0f }
                else -> null
            }
            widget?.let {
                it.element = element
                model.add(it)
                index++
            }
        }
    }
    return model
}
