/*
 * Builds a survey question with several checkable answers. Each bind clears contentLinearLayout
 * and adds one horizontal row per choice, then an optional row where a check box sits beside an
 * editable custom answer. Vote counts from all answers are summed so that each row can show its
 * own count and its share of the total. User edits are written back into the shared Answer objects
 * and reported through delegate. Once exactly maxAnswers options are checked, every unchecked
 * option is disabled.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.checkbox.MaterialCheckBox
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.RadioButtonWidget.Answer
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_survey2_check_box.view.*
import kotlin.math.roundToInt

class Survey2CheckBoxWidget(id: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, id) {
	override val viewLayoutId: Int
		get() = R.layout.widget_survey2_check_box
	/**
	 * Answers shown as check boxes; their checked flags are updated in place as the user toggles
	 * them.
	 */
	var choices: List<Answer>? = null
	var customAnswer: Answer? = null
	var disabled: Boolean = false
	var delegate: IAnswerDelegate? = null
	/**
	 * Limit on checked options, with the custom answer included in the count; null never equals a
	 * count, so no option is ever disabled for it.
	 */
	var maxAnswers: Int? = null
	var showStats: Boolean = false
	override fun bind(holder: DynamicViewHolder) {
		with(holder.itemView) {
			contentLinearLayout.removeAllViews()
			var choicesTotalCount = 0
			choices?.forEach {
				choicesTotalCount += (it.statisticsCount ?: 0)
			}
			// Total votes including the custom answer; it is divided by 100 below so that a count
			// divided by the ratio gives a percent, e.g. counts 3 and 1 with no custom answer give
			// a total of 4, a ratio of 0.04, and the text 3 (75%).
			val allChoicesTotalCount = choicesTotalCount + (customAnswer?.statisticsCount ?: 0)
			val statistiticsCountPercentageRatio = allChoicesTotalCount.toFloat() / 100
			val checkboxes = mutableListOf<CheckBox>()
			choices?.forEach { answer ->
				val checkboxButtonParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
				checkboxButtonParams.weight = 1f
				val checkBox = MaterialCheckBox(contentLinearLayout.context)
				checkBox.layoutParams = checkboxButtonParams
				checkBox.text = answer.text
				checkBox.isEnabled = !disabled
				checkBox.isChecked = answer.checked
				val llParams = LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				)
				val ll = LinearLayout(contentLinearLayout.context)
				ll.orientation = LinearLayout.HORIZONTAL
				ll.layoutParams = llParams
				val statisticsParams = LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
				)
				statisticsParams.weight = 0f
				val statisticsTextWidget = TextView(contentLinearLayout.context)
				statisticsTextWidget.layoutParams = statisticsParams
				answer.statisticsCount?.let {
					// With no votes at all the ratio is 0, and 0 divided by 0 is NaN, which is
					// shown as 0%.
					val percentage = if ((it / statistiticsCountPercentageRatio).isNaN()) 0 else (it / statistiticsCountPercentageRatio).roundToInt()
					statisticsTextWidget.text = "$it ($percentage%)"
				}
				// The box is also kept in checkboxes so that the limit logic and the listeners
				// below can reach it.
				checkboxes.add(checkBox)
				ll.addView(checkBox)
				if (showStats) {
					ll.addView(statisticsTextWidget)
				}
				contentLinearLayout.addView(ll)
			}
			// Created even when there is no custom answer, so the limit logic can always read
			// them; in that case they are never added to the layout and stay unchecked.
			val customAnswerCheckBox = MaterialCheckBox(contentLinearLayout.context)
			val customAnswerEditText = EditText(contentLinearLayout.context)
			customAnswer?.let { answer ->
				val llParams = LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				)
				val ll = LinearLayout(contentLinearLayout.context)
				ll.orientation = LinearLayout.HORIZONTAL
				ll.layoutParams = llParams
				val checkboxButtonParams = LinearLayout.LayoutParams(30.getDp(), LinearLayout.LayoutParams.WRAP_CONTENT)
				customAnswerCheckBox.layoutParams = checkboxButtonParams
				val edittextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
				customAnswerEditText.textSize = 14f
				customAnswerCheckBox.text = null
				customAnswerCheckBox.isEnabled = !disabled
				customAnswerCheckBox.isChecked = answer.checked
				customAnswerEditText.layoutParams = edittextParams
				customAnswerEditText.hint = "Vlastní odpověď"
				// Set before the watcher is added, so filling in the saved text does not report a
				// change.
				customAnswerEditText.setText(answer.text)
				customAnswerEditText.addTextChangedListener(object : TextWatcher {
					override fun afterTextChanged(p0: Editable?) {
						// Non-blank text checks the box and blank text unchecks it; when the
						// widget is enabled, that fires the box's listener, which reports to the
						// delegate a second time.
						customAnswerCheckBox.isChecked = !p0.isNullOrBlank()
						customAnswer?.text = p0?.toString()
						delegate?.answerChanged(choices, customAnswer)
					}

					override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
					override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
				})
				customAnswerEditText.isEnabled = !disabled
				val statisticsParams = LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
				)
				statisticsParams.weight = 0f
				statisticsParams.gravity = Gravity.CENTER
				val statisticsTextWidget = TextView(contentLinearLayout.context)
				statisticsTextWidget.layoutParams = statisticsParams
				customAnswer?.statisticsCount?.let {
					val percentage = if ((it / statistiticsCountPercentageRatio).isNaN()) 0 else (it / statistiticsCountPercentageRatio).roundToInt()
					statisticsTextWidget.text = "$it ($percentage%)"
				}
				val ll2Params = LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				)
				ll2Params.weight = 1f
				val ll2 = LinearLayout(contentLinearLayout.context)
				ll2.orientation = LinearLayout.HORIZONTAL
				ll2.layoutParams = ll2Params
				ll2.addView(customAnswerCheckBox)
				ll2.addView(customAnswerEditText)
				ll.addView(ll2)
				if (showStats) {
					ll.addView(statisticsTextWidget)
				}
				contentLinearLayout.addView(ll)
			}
			if (!disabled) {
				// Once maxAnswers options are checked, the unchecked ones get disabled
				val processChekboxes = {

					checkboxes.forEach {
						// The count is recomputed for each box, though it is the same on every
						// pass. For example, with maxAnswers 2 and two choices checked, the third
						// choice is disabled, and so are the custom box and its text field if that
						// box is unchecked; any other count re-enables everything.
						var checkBoxCount = if(customAnswerCheckBox.isChecked) 1 else 0
						val checkedCheckBoxes = checkboxes.filter { it.isChecked }
						checkBoxCount += checkedCheckBoxes.size
						if (checkBoxCount != maxAnswers){
							it.isEnabled = true
							customAnswerCheckBox.isEnabled = true
							customAnswerEditText.isEnabled = true
						} else {
							if (!it.isChecked) {
								it.isEnabled = false
							}
							if(!customAnswerCheckBox.isChecked){
								customAnswerCheckBox.isEnabled = false
								customAnswerEditText.isEnabled = false
							}

						}
					}
				}
				customAnswerCheckBox.setOnCheckedChangeListener { _, b ->

					if (b) {
						// Checking the custom answer moves focus and the keyboard to its text
						// field so the user can type the answer.
						customAnswerEditText.requestFocus()
						val imm: InputMethodManager =
							context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
						imm.showSoftInput(customAnswerEditText, 0)
					}

					customAnswer?.checked = b
					delegate?.answerChanged(choices, customAnswer)
					processChekboxes.invoke()
				}
				checkboxes.forEach { checkBox ->
					checkBox.setOnCheckedChangeListener { compoundButton, b ->
						processChekboxes.invoke()
						customAnswerEditText.clearFocus()
						// windowToken is null while the field is not attached to a window, so
						// there is then no keyboard to hide.
						customAnswerEditText.windowToken?.let {
							val imm: InputMethodManager =
								context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
							imm.hideSoftInputFromWindow(it, 0)
						}
						// Choices are matched by label, so when two labels are the same only the
						// first matching Answer is updated.
						choices?.firstOrNull { it.text == compoundButton.text }?.checked = b
						delegate?.answerChanged(choices, customAnswer)
					}
				}
				// Applies the limit once to the states set above, because they were set before any
				// listener existed.
				processChekboxes.invoke()
			}
		}
	}
}
