package cz.jalmevel.cityguide.widget

/** Hears of the text the user types in a Survey2CustomAnswerWidget. */
interface ISurvey2CustomAnswerDelegate {
    fun changed(text: String?)
}
