/*
 * Builds a single-choice survey question on each bind. It adds one row per entry of choices, plus
 * an optional row with a radio button and a free-text field for customAnswer. Each row can end
 * with a vote count and percentage. The Answer objects are the model: the listeners write the
 * selection and the custom text back into them and report both through delegate.answerChanged.
 * Each button sits in its own LinearLayout, so the listeners uncheck the other buttons by hand.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.radiobutton.MaterialRadioButton
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_survey2_radio_button.view.*
import kotlin.math.roundToInt

class RadioButtonWidget(id: String): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, id) {

    /**
     * One choice: its label, whether it is selected, and an optional vote count; a null count
     * shows no statistics text.
     */
    class Answer {
        var text: String? = null
        var checked: Boolean = false
        var statisticsCount: Int? = null
    }

    override val viewLayoutId: Int
        get() = R.layout.widget_survey2_radio_button

    var choices: List<Answer>? = null
    var customAnswer: Answer? = null
    var disabled: Boolean = false
    var showStats: Boolean = false

    var delegate : IAnswerDelegate? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView){
            // Rows are rebuilt from scratch, so earlier views and their listeners are dropped
            // first.
            contentLinearLayout.removeAllViews()
            var sum: Int = 0
            choices?.forEach {
                sum = sum.plus(it.statisticsCount?:0)
            }

            sum = sum.plus(customAnswer?.statisticsCount?:0)

            // count / percent gives the share in percent. Example: 30 of 120 votes gives percent
            // 1.2 and "30 (25%)". With no votes, 0 / 0f is NaN, which is shown as 0 %.
            val percent = sum.toFloat() / 100

            val radioButtons = mutableListOf<RadioButton>()


            choices?.forEach {
                // Width 0 with weight 1 lets the button take the remaining width, leaving the
                // statistics text its natural width.
                val rbParams = LinearLayout.LayoutParams(0,WRAP_CONTENT)
                rbParams.weight = 1f
                val rb = MaterialRadioButton(contentLinearLayout.context)
                rb.layoutParams = rbParams
                rb.text = it.text
                rb.isChecked = it.checked
                rb.isEnabled = !disabled
                val llParams = LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)
                val ll = LinearLayout(contentLinearLayout.context)
                ll.orientation = LinearLayout.HORIZONTAL
                ll.layoutParams = llParams
                ll.addView(rb)


                val statisticsParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT)
                statisticsParams.weight = 0f
                val staisticsText = TextView(contentLinearLayout.context).apply {
                    layoutParams = statisticsParams
                    it.statisticsCount?.let {
                        text = "$it (${(it / percent).let { if (it.isNaN()) 0 else it.roundToInt() }}%)"
                    }
                }
                if(showStats){
                    ll.addView(staisticsText)
                }

                radioButtons.add(rb)

                contentLinearLayout.addView(ll)
            }

            // Created even without a customAnswer so the choice listeners below can always uncheck
            // it.
            val customPercentsRb = MaterialRadioButton(contentLinearLayout.context)

            customAnswer?.let {
                val llParams = LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)
                val ll = LinearLayout(contentLinearLayout.context)
                ll.orientation = LinearLayout.HORIZONTAL
                ll.layoutParams = llParams

                customPercentsRb.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT)

                val inputParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT)
                customPercentsRb.isEnabled = !disabled
                val customPercentsEdittext = EditText(contentLinearLayout.context).apply {
                    textSize = 14f
                    customPercentsRb.setPadding(-(2.dp),-(2.dp),-(2.dp),-(2.dp))
                    layoutParams = inputParams
                    hint = "Vlastní odpověď"
                    // Runs before the watcher is attached, so restoring the saved text does not
                    // fire it.
                    setText(it.text)
                    addTextChangedListener(object : TextWatcher{
                        override fun afterTextChanged(s: Editable?) {
                            // Non-blank text checks the custom button and blank text unchecks it,
                            // which also runs its checked-change listener below.
                            customPercentsRb.isChecked = !(s.isNullOrBlank())
                            customAnswer?.text = s?.toString()
                            delegate?.answerChanged(choices,customAnswer)
                        }

                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                    })
                    isEnabled = !disabled
                }

                // Set before the listener is attached, so the initial state neither clears choices
                // nor calls the delegate.
                customPercentsRb.isChecked = it.checked
                customPercentsRb.setOnCheckedChangeListener { compoundButton, b ->
                    if(b){
                        radioButtons.forEach {
                            it.isChecked = false
                        }
                    }
                    // The model's choices are cleared on both check and uncheck of the custom
                    // button.
                    choices?.forEach {
                        it.checked = false
                    }
                    customAnswer?.checked = b
                    delegate?.answerChanged(choices,customAnswer)
                }

                val statisticsParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT)
                statisticsParams.weight = 0f
                statisticsParams.gravity = Gravity.CENTER
                val statisticstText = TextView(contentLinearLayout.context).apply {
                    layoutParams = statisticsParams
                    it.statisticsCount?.let {
                        text = "$it (${(it / percent).let { if (it.isNaN()) 0 else it.roundToInt() }}%)"
                    }
                }

                val ll2Params = LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)
                ll2Params.weight = 1f
                val ll2 = LinearLayout(contentLinearLayout.context)
                ll2.orientation = LinearLayout.HORIZONTAL
                ll2.layoutParams = ll2Params

                ll2.addView(customPercentsRb)
                ll2.addView(customPercentsEdittext)
                ll.addView(ll2)
                if(showStats){
                    ll.addView(statisticstText)
                }

                contentLinearLayout.addView(ll)
            }

            // When disabled, choice buttons get no listeners and are not enabled, so they never
            // change the model.
            if(!disabled){
                radioButtons.forEach {
                    it.setOnCheckedChangeListener{ buttonView, isChecked ->
                        if (isChecked) customPercentsRb.isChecked = false
                        radioButtons.forEach {
                            if(isChecked) if(buttonView!=it) it.isChecked = false
                        }
                        choices?.forEach {
                            it.checked = false
                        }
                        // Matched by label, so with duplicate texts only the first matching Answer
                        // is marked.
                        choices?.find { it.text == buttonView.text }?.checked = isChecked

                        if(choices != null) delegate?.answerChanged(choices,customAnswer)
                    }
                }
            }



        }
    }
}
