package cz.jalmevel.et_kutils.view

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * A TextInputEditText that keeps track of the watchers added through it, so that they can all be
 * removed (a recycled list row then reports to its new widget only).
 */
class TextInputEditTextEternal @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    private val watchers = ArrayList<TextWatcher>()

    fun setTextChangedListener(watcher: TextWatcher) {
        watchers.add(watcher)
        addTextChangedListener(watcher)
    }

    fun clearTextChangedListeners() {
        watchers.forEach { removeTextChangedListener(it) }
        watchers.clear()
    }
}
