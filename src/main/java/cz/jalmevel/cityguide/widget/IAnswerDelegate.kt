package cz.jalmevel.cityguide.widget

/** Hears of the choices of a RadioButtonWidget or Survey2CheckBoxWidget (all of them, and the "other" answer) when one changes. */
interface IAnswerDelegate {
    fun answerChanged(answers: List<RadioButtonWidget.Answer>?, customAnswer: RadioButtonWidget.Answer?)
}
