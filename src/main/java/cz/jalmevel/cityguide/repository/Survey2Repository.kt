package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.jalmevel.cityguide.preparator.getLocalDB
import cz.jalmevel.cityguide.utils.Survey2Prefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The surveys of the server (CityguideClient.survey2Instance), kept in the local database. Answers
 * that could not be sent for want of a connection stay in Survey2Prefs, their survey marked
 * answersWaiting; the next load of the list sends them before it asks for the list.
 */
object Survey2Repository {

    @Suppress("UNCHECKED_CAST")
    fun loadSurvey2ListWithOfflineData(): LiveData<Resource<List<Survey2>>> =
        sendWaitingAnswers().switchMap { Survey2ListResource().asLiveData() as LiveData<Resource<List<Survey2>>> }

    /** Sends the answers; once they are in, the survey's answers kept in Survey2Prefs go. */
    fun sendSurvey2Answer(survey: Survey2, answers: List<Survey2AnswerData>): LiveData<Resource<BaseError>> {
        val sent = MediatorLiveData<Resource<BaseError>>()
        val call = Survey2AnswerResource(answers, survey.id).asLiveData()
        sent.addSource(call) { result ->
            if (result.status == Status.LOADING) return@addSource sent.setValue(result)
            sent.removeSource(call)
            if (result.status == Status.SUCCESS) Survey2Prefs.deleteInCompleteSurvey2(survey.id)
            survey.answersWaiting = result.status == Status.ERROR_CONNECTION
            // stored before the result is told, so that a load after it finds the survey waiting
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) { cz.jalmevel.cityguide.repository.updateSurvey(survey) }
                sent.value = result
            }
        }
        return sent
    }

    /** Stores the survey's local state (geolocationUnlocked) in the background. */
    fun updateSurvey(survey2: Survey2) {
        GlobalScope.launch(Dispatchers.IO) { cz.jalmevel.cityguide.repository.updateSurvey(survey2) }
    }

    /** Sends the answers of the surveys that wait for them; true once every send has ended. */
    private fun sendWaitingAnswers(): LiveData<Boolean> {
        val done = MediatorLiveData<Boolean>()
        GlobalScope.launch(Dispatchers.Main) {
            val waiting = withContext(Dispatchers.IO) { getLocalDB(appContext).survey2Dao().loadAllWaiting() }
            var left = waiting.size
            if (left == 0) done.value = true
            waiting.forEach { survey ->
                val sent = sendSurvey2Answer(survey, Survey2Prefs.getInCompleteSurvey2(survey.id).orEmpty())
                done.addSource(sent) { if (it.status != Status.LOADING && --left == 0) done.value = true }
            }
        }
        return done
    }
}
