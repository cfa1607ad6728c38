/*
 * Summarizes one survey question and its answer on a clickable card. bind collects the answer
 * parts into answerStr, one line per part: each choice, the checked other text, the quoted free
 * text and the number. A rating question shows its number on a star bar, and other types show
 * answerStr as text. An empty answer shows only an info message, whose text and color depend on
 * isRequiredAndFilled.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.tickets.Question
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_survey2_sumary.view.*

class Survey2SumaryWidget(
		id : String
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder >(-1L, id) {

	override val viewLayoutId: Int = R.layout.widget_survey2_sumary
	var question : Question? = null
	var answer : Survey2AnswerData? = null
	var isRequiredAndFilled = false
	var withIcon = true

	override fun bind(holder: DynamicViewHolder) {
		val view = holder.itemView
		view.cardView.setOnClickListener(onClickListener)
		view.iconImageView.visible(withIcon)
		view.questionTextView.text = "${question?.title.toString()}${if(question?.isRequired == true) "*" else ""}"

		var answerStr = ""
		if(answer?.choices != null){
			answer?.choices?.forEach {
				// A newline is added before each part except the first, so choices "A" and "B"
				// give "- A\n- B".
				if(answerStr.isNotBlank()) answerStr += "\n"
				answerStr += "- ${it}"
			}
		}
		if(answer?.otherText != null && answer?.otherTextChecked == true){
			if(answerStr.isNotBlank()) answerStr += "\n"
			answerStr += "- ${answer?.otherText}"
		}
		if(answer?.text != null && answer?.text?.isNotBlank() == true){
			if(answerStr.isNotBlank()) answerStr += "\n"
			answerStr += "\"${answer?.text}\""
		}
		if(answer?.number != null){
			// If halfValue is true, the bar moves in half-star steps. Otherwise it uses whole
			// steps, and the star count falls back to 5 when maxRating is null.
			view.ratingBar?.stepSize = when(question?.halfValue){
				true -> 0.5F
				else -> 1F
			}
			view.ratingBar?.numStars = question?.maxRating ?: 5

			view.ratingBar?.rating = answer?.number!!
			if(answerStr.isNotBlank()) answerStr += "\n"
			answerStr += "- ${answer?.number!!}"
		}

		// The star bar and the answer text never show together, since questionType picks one. The
		// info text shows only when nothing was appended.
		view.ratingBar?.visible(question?.questionType == "rating" && answerStr.isNotBlank())


		view.andswersTextView?.visible(question?.questionType != "rating" && answerStr.isNotBlank())
		view.infoTextView?.visible(answerStr.isBlank())

		// When isRequiredAndFilled is false, the info text gets the red message. Otherwise it gets
		// the gray one.
		if(isRequiredAndFilled.not()){
			view.infoTextView.text = "Tato otázka je nevyplněná a povinná."
			view.infoTextView.setTextColor(appContext.getETColor(R.color.rotherRed))
		} else {
			view.infoTextView.text = "Nevyplněná otázka."
			view.infoTextView.setTextColor(appContext.getThemeColor(R.attr.gray_darker))
		}

		view.andswersTextView.text = answerStr
	}
}
