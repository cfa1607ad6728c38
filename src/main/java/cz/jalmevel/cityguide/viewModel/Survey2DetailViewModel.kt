/*
 * Holds one survey and the answers entered for it. It exposes the stored incomplete answers for
 * that survey and checks, question by question, whether a required answer has been filled.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.utils.Survey2Prefs
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class Survey2DetailViewModel : ViewModel() {
    val survey2: MutableLiveData<Survey2> by lazy { MutableLiveData<Survey2>() }
    val survey2Answers: MutableLiveData<List<Survey2AnswerData>> by lazy { MutableLiveData<List<Survey2AnswerData>>() }

    val uncompleteAnswers: LiveData<List<Survey2AnswerData>> by lazy {
        survey2.switchMap {
            // A survey without an id has no stored incomplete answers to look up, so an absent
            // source is used.
            if(it?.id != null)
                Survey2Prefs.getInCompleteSurvey2LiveData(it.id)
            else AbsentLiveData.create()
        }
    }

    /**
     * Looks up the question at index in sortedQuestion. A missing survey, an optional question, no
     * matching answer or an unknown question type all leave the result true. So only a required
     * question with a matching but empty answer returns false; for example, a required "text"
     * question whose answer text is "  " gives false.
     */
    fun isRequiredAndFilled(index: Int) : Boolean {
        val q = survey2.value?.sortedQuestion?.get(index)
        var result = true
        if(q?.isRequired == true) {
            val answers = survey2Answers.value
            val answ = answers?.firstOrNull { it.id == q.id }
            if(answ != null) {
                when (q.questionType) {
                    "rating" -> {
                        result = answ.number != null
                    }
                    "text" -> {
                        result = !answ.text.isNullOrBlank()
                    }
                    "checkbox" -> {
                        // Without any chosen option, only a filled "other" text counts as an answer
                        result = if (answ.choices.isNullOrEmpty()) answ.otherTextChecked && !answ.otherText.isNullOrBlank() else true
                    }
                }
            }
        }

        return result
    }
}
