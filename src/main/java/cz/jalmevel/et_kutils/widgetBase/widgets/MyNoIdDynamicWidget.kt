package cz.jalmevel.et_kutils.widgetBase.widgets

/**
 * A widget that needs no id of its own.
 */
abstract class MyNoIdDynamicWidget<out T : MyDynamicWidget.DynamicViewHolder> : MyDynamicWidget<T>(-1L, "")
