package cz.jalmevel.cityguide

/** A question of an item's survey with the answers offered (SurveyQuestionWidget). */
data class QuestionWithAnswers(val question: String, val answers: List<String>)
