/*
 * Shows a titled spinner that lets the user pick one key of a map by displaying the map's values
 * as text. bind hides the row when hidden is set, shows the title only when it is non-empty,
 * defaults the selection to the first key and fills the spinner with each value's toString.
 * Releasing a touch reports the current key to delegate.clickedPicker. A spinner selection is
 * mapped back to a key by its position in the map's key order; delegate.changed runs only when the
 * key differs, while onSelected runs on every selection.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.visible

class TextPickerWidget<T, U>(idString: String = ""): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(idString = idString) {

    override val viewLayoutId: Int = R.layout.widget_text_picker

    var hidden: Boolean = false
    var title: String? = null
    var selectedItem: T? = null
    var texts: Map<T, U>? = null
    var delegate: ITextPickerWidgetDelegate<T>? = null
    var onSelected: ((T) -> Unit)? = null

    override fun bind(holder: DynamicViewHolder) {

        val view = holder.itemView

        if (hidden) {
            view.visible(false)
            return
        }

        if (title.isNullOrEmpty())
            view.findViewById<TextView>(R.id.titleTextView).visibility = View.GONE
        else
            view.findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.titleTextView).text = title

        if (texts != null) {

            // With no selection yet, the first key in the map's iteration order becomes selected;
            // an empty map leaves it null.
            if (selectedItem == null)
                texts?.keys?.forEachIndexed { index, u ->
                    if (index == 0)
                        selectedItem = u
                }

            val dataAdapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, texts?.values?.map { it.toString() }?.toMutableList() ?: mutableListOf())
            view.findViewById<Spinner>(R.id.nameSpinner).adapter = dataAdapter
            // Keys and values iterate in the same order, so the key's index is the adapter
            // position of its text.
            view.findViewById<Spinner>(R.id.nameSpinner)?.setSelection(texts?.keys?.indexOfFirst { it == selectedItem } ?: 0)
            refreshView(view)

            view.findViewById<Spinner>(R.id.nameSpinner).setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    selectedItem?.let {
                        delegate?.clickedPicker(it)
                    }
                }
                // Consume the touch when there is nothing else to pick
                return@setOnTouchListener view.findViewById<Spinner>(R.id.nameSpinner).adapter.count <= 1
            }

            view.findViewById<Spinner>(R.id.nameSpinner).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) { }

                override fun onItemSelected(parent: AdapterView<*>?, view2: View?, position: Int, id: Long) {

                    // Position maps back to a key through key order; for example, position 2 gives
                    // the third key.
                    val newSelectionItem = texts?.keys?.toMutableList()?.get(position)

                    if (selectedItem != newSelectionItem) {
                        selectedItem = newSelectionItem
                        refreshView(view)
                        selectedItem?.let { delegate?.changed(it) }
                    }

                    // This runs even when the key is unchanged, unlike delegate.changed above.
                    selectedItem?.let { onSelected?.invoke(it) }
                }
            }
        }
    }

    private fun refreshView(view: View?) {
        // Nothing is selected in the spinner while selectedItem is null.
        val selectedItem = selectedItem ?: return
        texts?.keys?.forEachIndexed { index, u ->

            if (selectedItem == u)
                view?.findViewById<Spinner>(R.id.nameSpinner)?.setSelection(index)
        }
    }
}
