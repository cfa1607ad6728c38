package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// The setter-call forms (setPaddingTopPx(8)) some screens of this package use for the widgets' properties.

fun MyDynamicWidget<*>.setPaddingTopPx(px: Int) { paddingTopPx = px }
fun MyDynamicWidget<*>.setPaddingBottomPx(px: Int) { paddingBottomPx = px }
fun MyDynamicWidget<*>.setPaddingLeftPx(px: Int) { paddingLeftPx = px }
fun MyDynamicWidget<*>.setPaddingRightPx(px: Int) { paddingRightPx = px }
fun MyDynamicWidget<*>.setBgColor(color: Int) { bgColor = color }

fun TextWidget.setGravity(gravity: Int) { this.gravity = gravity }
fun TextWidget.setTextSize(size: Float) { textSize = size }
fun TextWidget.setTextColor(color: Int) { textColor = color }
fun TextWidget.setTypeface(typeface: Int) { this.typeface = typeface }

fun EditTextWidget.setEditable(editable: Boolean) { this.editable = editable }
fun EditTextWidget.setClickable(clickable: Boolean) { this.clickable = clickable }
fun EditTextWidget.setTextValue(text: String?) { textValue = text }
fun EditTextWidget.getTextValue(): String? = textValue

fun <T, U> TextPickerWidget<T, U>.setTitle(title: String?) { this.title = title }
fun <T, U> TextPickerWidget<T, U>.setTexts(texts: Map<T, U>) { this.texts = texts }
fun <T, U> TextPickerWidget<T, U>.setOnSelected(onSelected: (T) -> Unit) { this.onSelected = onSelected }
fun <T, U> TextPickerWidget<T, U>.setSelectedItem(item: T?) { selectedItem = item }
fun <T> TextPickerWidget<T, *>.getSelectedItem(): T? = selectedItem
