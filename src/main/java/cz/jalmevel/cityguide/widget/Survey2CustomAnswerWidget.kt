/*
 * Binds a single free-text survey answer. The stored text fills the edit field, and each edit is
 * saved back into text and passed to delegate. A vote count label is shown only when showStats is
 * set.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_survey2_custom_answer.view.*

class Survey2CustomAnswerWidget(id: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, id) {
	override val viewLayoutId: Int
		get() = R.layout.widget_survey2_custom_answer
	var disabled: Boolean = false
	var delegate: ISurvey2CustomAnswerDelegate? = null
	var text: String? = null
	var showStats: Boolean = false
	var statistiticsCount: Int? = null
	override fun bind(holder: DynamicViewHolder) {
		with(holder.itemView) {
			(editText?.tag as? TextWatcher)?.let { editText?.removeTextChangedListener(it) }
			editText?.setText(text)
			editText?.hint = "Doplňte odpověď"
			editText.isEnabled = !disabled
			val watcher = object : TextWatcher {
				override fun afterTextChanged(p0: Editable?) {
					text = p0?.toString()
					delegate?.changed(p0?.toString())
				}

				override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

				override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
			}
			editText?.addTextChangedListener(watcher)
			editText?.tag = watcher
			countTextView.visible(showStats)
			countTextView?.text = "($statistiticsCount hlasů)"
		}
	}
}
