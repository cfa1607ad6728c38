/*
 * A form text-field widget that copies its stored state (text, hint, error, input options, colors)
 * onto a layout made of a TextInputLayout, a TextInputEditTextEternal and a FrameLayout button
 * each time bind runs. A TextWatcher made in bind writes every edit back into textValue and runs
 * the optional validator. It then shows the resulting error on the layout and reports the text and
 * its validity to textChangedDelegate. When the widget is clickable and has buttonClickText, the
 * field is hidden from screen readers and the button speaks for it instead.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class EditTextWidget(
    idString: String = "",
): MyDynamicWidget<DynamicViewHolder>(-1, idString) {

    override val viewLayoutId = R.layout.widget_edit_text

    /**
     * Source of truth for the field's content: bind pushes it into the view and the watcher writes
     * each edit back, so it survives rebinding a recycled view.
     */
    var textValue: String? = null
    var hint: String? = null
    /**
     * Kept across binds and shown on the layout; the watcher replaces it after each edit unless
     * the keepError rule applies.
     */
    var error: String? = null
    var required: Boolean = false
    var singleLine: Boolean = true
    var editable: Boolean = true
    var inputTypeEditText: Int = InputType.TYPE_CLASS_TEXT
    var textChangedDelegate: IEditTextDelegate? = null
    var clickable: Boolean = false
    var buttonClickText: String? = null
    var colorStateList: ColorStateList? = null
    /**
     * Becomes a LengthFilter in bind; the Int.MAX_VALUE default sets no practical limit.
     */
    var maxChars: Int = Int.MAX_VALUE
    /**
     * Null leaves the view's current imeOptions untouched.
     */
    var imeOptionsEditText: Int? = null
    /**
     * Returns an error message for the given text, or null or blank when the text is valid.
     */
    var validator: ((String) -> String?)? = null

    override fun bind(holder: DynamicViewHolder) {
        val root = holder.itemView

        colorStateList?.let { colorStateList ->
            root.findViewById<TextInputEditTextEternal>(R.id.textInputEditText).apply {
                setTextColor(colorStateList)
            }
        }

        // A new watcher is made on every bind and captures this bind's root, so the error it sets
        // lands on the view bound now.
        val listener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s ?: return
                // bind's setText gives back the stored text: without a validator its error stays
                val keepError = validator == null && s.toString() == (this@EditTextWidget.textValue ?: "")
                this@EditTextWidget.textValue = s.toString()
                // textValue was assigned on the line above, so it is non-null here.
                val errMsg = validator?.invoke(this@EditTextWidget.textValue!!)
                val isValid = errMsg.isNullOrBlank()
                // Otherwise, with no validator or one that returns null, the error becomes an empty
                // string and isValid is true. A blank message also counts as valid but is still
                // shown.
                if (!keepError) this@EditTextWidget.error = errMsg ?: ""
                root.findViewById<TextInputLayout>(R.id.textInputLayout).apply {
                    error = this@EditTextWidget.error
                }

                // textValue here is the widget's field, already updated to the new text.
                textChangedDelegate?.afterTextChanged(textValue!!, isValid)
            }
        }

        root.findViewById<TextInputEditTextEternal>(R.id.textInputEditText).apply {
            // Assigning filters replaces any earlier filters, so only the length cap applies; with
            // maxChars 10, typing stops at 10 characters.
            filters = arrayOf(InputFilter.LengthFilter(this@EditTextWidget.maxChars))

            // Old listeners are cleared and the new one attached before setText, so the stored
            // text is set with only this bind's watcher in place.
            clearTextChangedListeners()
            inputType = inputTypeEditText

            imeOptionsEditText?.let { imeOptions = it }
            setTextChangedListener(listener)
            setText(textValue)
            isSingleLine = singleLine
        }

        root.findViewById<TextInputLayout>(R.id.textInputLayout).apply {
            isEnabled = editable
            // With hint "Name" and required true this gives "Name*"; with a null hint and required
            // true it gives "*".
            hint = (this@EditTextWidget.hint ?: "") + if (required) "*" else ""
            this.error = this@EditTextWidget.error
        }

        root.findViewById<FrameLayout>(R.id.button).apply {
            visible(clickable)
            // The listener is removed when not clickable, so a view reused from a clickable widget
            // does not keep a stale handler.
            setOnClickListener(if (clickable) onClickListener else null)
        }

        if (clickable && buttonClickText != null) {
            // Make EditText not focusable for ScreenReaders
            root.findViewById<TextInputLayout>(R.id.textInputLayout).apply {
                importantForAccessibility =
                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            root.findViewById<TextInputEditTextEternal>(R.id.textInputEditText).apply {
                importantForAccessibility =
                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            root.findViewById<FrameLayout>(R.id.button).apply {

                // The button reads the current text, or the layout hint (including any "*") when
                // the text is blank.
                contentDescription = if (root.findViewById<TextInputEditTextEternal>(R.id.textInputEditText).text.isNullOrBlank())
                    root.findViewById<TextInputLayout>(R.id.textInputLayout).hint
                else
                    root.findViewById<TextInputEditTextEternal>(R.id.textInputEditText).text

                ViewCompat.setAccessibilityDelegate(
                    this,
                    EtAccessibilityDelegate(buttonClickText)
                )
            }
        }
    }

    /**
     * The hash is the text itself, so it changes whenever the user edits and is empty while
     * textValue is null.
     */
    override fun getHash(): String {
        return textValue ?: ""
    }
}
