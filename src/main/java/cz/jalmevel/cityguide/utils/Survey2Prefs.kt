/*
 * Keeps unfinished survey answers, one entry per survey, as JSON strings in a shared preferences
 * store. Each survey uses the key INCOMPLETE_SURVEY_ANSWERS_<surveyId>, so the get, set and delete
 * calls and the live data must all build the same key. Saving serializes with Survey2Convertor,
 * and reading parses back, giving null when nothing is stored.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences
import androidx.core.content.edit
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class Survey2Prefs {

    companion object {
        private const val INCOMPLETE_SURVEY_ANSWERS = "INCOMPLETE_SURVEY_ANSWERS"

        /**
         * Created on first access only, so the initializer runs once, when prefsSurvey2 is first
         * used.
         */
        val prefsSurvey2: SharedPreferences by lazy {
            prefsSurvey2Initializer()
        }

        fun getInCompleteSurvey2(surveyId: String): List<Survey2AnswerData>? {
            val str = prefsSurvey2.getString("${INCOMPLETE_SURVEY_ANSWERS}_$surveyId", null)
            val answers: List<Survey2AnswerData>? = Survey2Convertor().survey2AnswersFromJson(str)
            return answers
        }

        fun setInCompleteSurvey2(surveyId: String, answers: List<Survey2AnswerData>) {
            val str: String? = Survey2Convertor().survey2AnswersToJson(answers)
            // The androidx edit extension commits through apply by default, so the write completes
            // asynchronously.
            prefsSurvey2.edit {
                putString("${INCOMPLETE_SURVEY_ANSWERS}_$surveyId", str)
            }
        }

        fun deleteInCompleteSurvey2(surveyId: String) {
            prefsSurvey2.edit {
                remove("${INCOMPLETE_SURVEY_ANSWERS}_$surveyId")
            }
        }

        fun getInCompleteSurvey2LiveData(surveyId: String): SharedPreferenceLiveData<List<Survey2AnswerData>> {
            // Observes the same key that set and delete change, so observers see saved or removed
            // answers, with removal showing as an empty list.
            return SharedPreferenceSurve2ListLiveData(
                prefsSurvey2,
                "${INCOMPLETE_SURVEY_ANSWERS}_$surveyId",
                emptyList()
            )
        }

    }
}
