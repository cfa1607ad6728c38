/*
 * Shows one survey question as a collapsible header with a group of radio-button answers. Each
 * bind first restores the stored answer from CityguidePrefs when itemGuid is set. It then rebuilds
 * every radio button from questionWitAnswers, tints them and re-checks the matching one. Checking
 * a button saves its text under itemGuid and the question text, so the choice survives rebinding.
 * The expanded flag is shared between bind, which sets visibility directly, and the header click,
 * which flips it and animates the group.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.CompoundButtonCompat

import cz.jalmevel.cityguide.QuestionWithAnswers
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class SurveyQuestionWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_survey_question

    var questionWitAnswers: QuestionWithAnswers? = null
    var selectedAnswer: String? = null
    var expanded = false
    var isEnable: Boolean = true
    var tintColor: Int? = null
    var itemGuid: Long? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView


        // Without itemGuid the current selectedAnswer field is kept and answers are never saved.
        itemGuid?.let {
            selectedAnswer = CityguidePrefs.getSurveyForGuid(it)?.get(questionWitAnswers?.question)
        }

        view.findViewById<TextView>(R.id.titleTextView).text = questionWitAnswers?.question
        tintColor?.let {
            view.findViewById<TextView>(R.id.titleTextView).setTextColor(it)
        }

        // Buttons are rebuilt on every bind, so the old ones left in a reused view must be removed
        // first.
        view.findViewById<RadioGroup>(R.id.itemsRadioGroup).removeAllViews()


        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        // Index order matches states: unchecked first, checked second. Enabled with a red
        // tintColor gives gray when unchecked and red when checked. Enabled with no tintColor
        // gives null, which leaves the default button tint. Disabled gives gray in both states.
        val colorList: IntArray? = if (isEnable) {
            tintColor?.let {
                val gray = getThemeColor(getAppContext(), R.attr.gray_darker)
                intArrayOf(gray, it)
            }
        } else {
            intArrayOf(getThemeColor(getAppContext(), R.attr.gray_darker), getThemeColor(getAppContext(), R.attr.gray_darker))
        }

        val color = colorList?.let { ColorStateList(states, it) }

        questionWitAnswers?.answers?.forEach { answer ->
            val rB = RadioButton(view.findViewById<RadioGroup>(R.id.itemsRadioGroup).context)
            val rBParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rB.layoutParams = rBParams
            CompoundButtonCompat.setButtonTintList(rB, color)
            rB.text = answer
            rB.isEnabled = isEnable
            rB.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    itemGuid?.let {
                        selectedAnswer = buttonView?.text.toString()
                        // A null question is stored under an empty key.
                        CityguidePrefs.addSurvayForGuid(it, questionWitAnswers?.question ?: "", buttonView.text.toString())
                    }
                }
            }
            view.findViewById<RadioGroup>(R.id.itemsRadioGroup).addView(rB)

            // The button is checked only after the listener is set and addView has run. The group
            // then keeps a single button checked, and restoring a saved answer fires the listener,
            // which writes the same value back to prefs.
            rB.isChecked = answer == selectedAnswer

        }

        // Bind applies the state without animation; only the header click animates.
        if (expanded) {
            view.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getETDrawable(getAppContext(), R.drawable.ic_arrow_up, tintColor))
            view.findViewById<RadioGroup>(R.id.itemsRadioGroup).visibility = View.VISIBLE
        } else {
            view.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getETDrawable(getAppContext(), R.drawable.ic_arrow_down))
            view.findViewById<RadioGroup>(R.id.itemsRadioGroup).visibility = View.GONE
        }

        view.findViewById<LinearLayout>(R.id.titleLinearLayout).setOnClickListener {
            expanded = !expanded
            if (expanded) {
                view.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getETDrawable(getAppContext(), R.drawable.ic_arrow_up, tintColor))
                view.findViewById<RadioGroup>(R.id.itemsRadioGroup).expand()
            } else {
                view.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getETDrawable(getAppContext(), R.drawable.ic_arrow_down))
                view.findViewById<RadioGroup>(R.id.itemsRadioGroup).collapse()
            }
        }
    }

}
