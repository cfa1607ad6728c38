/*
 * Provides a search field that reports each text change through the onTextChanged callback and
 * shows a cancel button only while the text is not blank. bind wires the container tap, the cancel
 * button, the text watcher and the search key to the field, and it remembers the holder.
 * simulateClick uses that holder to focus the field and open the keyboard from code, so it works
 * only after a bind. Both the cancel button and the search key close the keyboard and clear focus.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_search.view.*

class SearchWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(321568L, "321568") {

    // Called with the full current text on every change, including the empty text after cancel.
    var onTextChanged: ((String) -> Unit)? = null
    var cursorColor: Int? = null
    var lastHolder: DynamicViewHolder? = null

    // Does the same as tapping the container; does nothing before the first bind.
    fun simulateClick() {
        lastHolder?.itemView?.let {
            it.editSearch.isEnabled = true
            it.editSearch.requestFocus()
            showSoftKeyboard(it.editSearch)
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        with(holder.itemView) {
            searchContainer.setOnClickListener {
                editSearch.isEnabled = true
                editSearch.requestFocus()
                showSoftKeyboard(editSearch)
            }
            // Sets the starting visibility from text that may already be in the reused view.
            btnCancel.visible(editSearch.text.toString().isNotBlank())
            btnCancel.setOnClickListener {
                // Clearing the text also fires the watcher, which reports the empty text and hides
                // this button.
                editSearch.setText("")
                hideKeyboardAndClearFocus(editSearch)
            }

            editSearch.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(context, R.drawable.icon_search_2),
                null,
                null,
                null
            )

            (editSearch.getTag(R.id.editSearch) as? TextWatcher)?.let {
                editSearch.removeTextChangedListener(it)
            }
            val watcher = object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        this@SearchWidget.onTextChanged?.invoke(it.toString())
                    }
                    btnCancel.visible(s != null && !s.isBlank())
                }
            }
            editSearch.setTag(R.id.editSearch, watcher)
            editSearch.addTextChangedListener(watcher)

            editSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // The search key is consumed; any other action returns false and keeps its
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideKeyboardAndClearFocus(editSearch)
                        return true
                    }
                    return false
                }
            })
        }
    }

    private fun hideKeyboardAndClearFocus(view: View) {
        ContextCompat.getSystemService(
            appContext,
            InputMethodManager::class.java
        )?.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    fun showSoftKeyboard(view: View) {
        // The keyboard is requested only when the view actually took focus.
        if (view.requestFocus()) {
            val imm = ContextCompat.getSystemService(
                appContext,
                InputMethodManager::class.java
            )
            imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override val viewLayoutId: Int = R.layout.widget_search
}
