/*
 * Extension functions that give the widgets' properties setter- and getter-style calls. Each one
 * only assigns or returns the property as given, with no checks or conversion. The isChecked
 * properties need an explicit JVM setter name, because a matching setChecked function is also
 * declared.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.widget.CompoundButton
import cz.jalmevel.cityguide.widget.DateFilterWidget
import cz.jalmevel.cityguide.widget.MPFilterRowWidget
import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// The setter-call forms (setPaddingTopPx(8)) some screens of this package use for the widgets' properties.

fun MyDynamicWidget<*>.setPaddingTopPx(px: Int) { paddingTopPx = px }
/**
 * Padding values are in pixels and are assigned unchanged.
 */
fun MyDynamicWidget<*>.setPaddingBottomPx(px: Int) { paddingBottomPx = px }
fun MyDynamicWidget<*>.setPaddingLeftPx(px: Int) { paddingLeftPx = px }
fun MyDynamicWidget<*>.setPaddingRightPx(px: Int) { paddingRightPx = px }
fun MyDynamicWidget<*>.setBgColor(color: Int) { bgColor = color }

/**
 * TextWidget's gravity and typeface are plain Ints, passed through as given.
 */
fun TextWidget.setGravity(gravity: Int) { this.gravity = gravity }
fun TextWidget.setTextSize(size: Float) { textSize = size }
fun TextWidget.setTextColor(color: Int) { textColor = color }
fun TextWidget.setTypeface(typeface: Int) { this.typeface = typeface }

fun EditTextWidget.setEditable(editable: Boolean) { this.editable = editable }
fun EditTextWidget.setClickable(clickable: Boolean) { this.clickable = clickable }
/**
 * Null is passed through and clears nothing beyond what the property itself does.
 */
fun EditTextWidget.setTextValue(text: String?) { textValue = text }
fun EditTextWidget.getTextValue(): String? = textValue

/**
 * The picker is generic over its key type T and display type U; the texts map pairs each key with
 * its display value.
 */
fun <T, U> TextPickerWidget<T, U>.setTitle(title: String?) { this.title = title }
fun <T, U> TextPickerWidget<T, U>.setTexts(texts: Map<T, U>) { this.texts = texts }
/**
 * The callback receives the picked key of type T, not its display text.
 */
fun <T, U> TextPickerWidget<T, U>.setOnSelected(onSelected: (T) -> Unit) { this.onSelected = onSelected }
fun <T, U> TextPickerWidget<T, U>.setSelectedItem(item: T?) { selectedItem = item }
/**
 * Null means no item is selected.
 */
fun <T> TextPickerWidget<T, *>.getSelectedItem(): T? = selectedItem

// The marketplace's filter and category rows (MPFilterDialogFragment, MpCategoryPickerDialog).
fun TextWidget.setText(text: String) { this.text = text }
fun TextWidget.setBackgroundColor(color: Int) { backgroundColor = color }

fun MPFilterRowWidget.setText(text: String) { this.text = text }
fun MPFilterRowWidget.setChecked(checked: Boolean) { this.checked = checked }
var MPFilterRowWidget.isChecked: Boolean
    get() = checked
    /**
     * Without this name, the setter's JVM name would be setChecked, which clashes with the
     * setChecked(Boolean) extension declared below it for the same type.
     */
    @JvmName("setIsChecked") set(value) { checked = value }
fun MPFilterRowWidget.setTintColor(color: Int) { tintColor = color }
fun MPFilterRowWidget.setTextColor(color: Int) { textColor = color }
fun MPFilterRowWidget.setBackgroundColor(color: Int) { backgroundColor = color }
fun MPFilterRowWidget.setOnCheckedChanges(listener: (CompoundButton, Boolean) -> Unit) { onCheckedChanges = listener }

fun MpFilterHeaderWidget.setHeaderText(text: String) { headerText = text }
fun MpFilterHeaderWidget.setBackgroundColor(color: Int) { backgroundColor = color }
/**
 * Reads and writes the same checked property as setChecked.
 */
var MpFilterHeaderWidget.isChecked: Boolean
    get() = checked
    /**
     * Renamed for the same reason as MPFilterRowWidget.isChecked: setChecked is also declared for
     * this type.
     */
    @JvmName("setIsChecked") set(value) { checked = value }
fun MpFilterHeaderWidget.setChecked(checked: Boolean) { this.checked = checked }
fun MpFilterHeaderWidget.setOnCheckedChanges(listener: (CompoundButton, Boolean) -> Unit) { onCheckedChanges = listener }

fun DateFilterWidget.setFrom(from: String) { this.from = from }
fun DateFilterWidget.setText(text: String) { this.text = text }
fun DateFilterWidget.setSelected(selected: Boolean) { this.selected = selected }
/**
 * onClick and onCancelClick are separate listeners; each setter replaces only its own.
 */
fun DateFilterWidget.setOnClick(listener: View.OnClickListener) { onClick = listener }
fun DateFilterWidget.setOnCancelClick(listener: View.OnClickListener) { onCancelClick = listener }
fun DateFilterWidget.setActivatedBg(color: Int) { activatedBg = color }
/**
 * Colors for the activated and deactivated states are stored as given; the receiving properties
 * decide how each value is read.
 */
fun DateFilterWidget.setActivatedTextColor(colorRes: Int) { activatedTextColor = colorRes }
fun DateFilterWidget.setDeactivatedBg(colorRes: Int) { deactivatedBg = colorRes }
fun DateFilterWidget.setDeactivatedTextColor(color: Int) { deactivatedTextColor = color }
