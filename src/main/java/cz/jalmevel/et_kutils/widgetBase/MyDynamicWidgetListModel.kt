package cz.jalmevel.et_kutils.widgetBase

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * The widgets of one list, in display order.
 */
class MyDynamicWidgetListModel : ArrayList<MyDynamicWidget<*>>() {

    fun getItems(): List<MyDynamicWidget<*>> = this

    fun getId(position: Int): Long = get(position).id

    fun getByStringId(idString: String): MyDynamicWidget<*>? = firstOrNull { it.idString == idString }
}
