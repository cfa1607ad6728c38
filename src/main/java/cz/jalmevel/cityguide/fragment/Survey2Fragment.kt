package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.Survey2Repository
import cz.jalmevel.cityguide.utils.Survey2Prefs
import cz.jalmevel.cityguide.viewModel.Survey2DetailViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.visible
import kotlinx.android.synthetic.main.fragment_survey2.*

/**
 * One survey, page by page (Survey2PageFragment): the start page, each question, the summary with
 * the send button. A required question left unanswered keeps the next page shut. A geolocated
 * survey opens its questions once Survey2GeolocationMapFragment has found the user inside its
 * area. The answers are kept in Survey2Prefs while they are given; answered, the survey is shown
 * with its results where it says so.
 */
class Survey2Fragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        const val SURVEY_ID = "SURVEY_ID"

        fun newInstance(id: String) = Survey2Fragment().apply { arguments = bundleOf(SURVEY_ID to id) }
    }

    val survey2DetailViewModel: Survey2DetailViewModel by lazy { ViewModelProvider(this).get(Survey2DetailViewModel::class.java) }

    override var sectionTitle: String = appContext.getString(R.string.survey2_title)

    /** -1 the start page, then the questions by their index, the question count the summary. */
    private var page = -1
    private var loading: LiveData<Resource<List<Survey2>>>? = null

    private val surveyId get() = requireArguments().getString(SURVEY_ID)!!
    private val survey get() = survey2DetailViewModel.survey2.value
    private val questionCount get() = survey?.sortedQuestion?.size ?: 0
    private val answered get() = survey?.answerStatus == "answered"
    private val locked get() = survey?.isGeolocated == true && survey?.geolocationUnlocked != true && !answered

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_survey2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        previousButton.setOnClickListener { showPage(page - 1) }
        nextButton.setOnClickListener {
            when {
                page == -1 && locked -> childFragmentManager.beginTransaction()
                    .add(R.id.survey2MapFrameLayout, Survey2GeolocationMapFragment.newInstance()).addToBackStack(null).commit()
                page == questionCount -> send()
                else -> showPage(page + 1)
            }
        }
        survey2DetailViewModel.survey2.observe(viewLifecycleOwner) { updateButtons() }
        survey2DetailViewModel.survey2Answers.observe(viewLifecycleOwner) { answers ->
            if (!answered) Survey2Prefs.setInCompleteSurvey2(surveyId, answers)
            updateButtons()
        }
        load()
    }

    /** The survey from the list the repository loads; shown anew when it has changed. */
    private fun load() {
        loading?.removeObservers(viewLifecycleOwner)
        loading = Survey2Repository.loadSurvey2ListWithOfflineData().also {
            it.observe(viewLifecycleOwner) { result ->
                if (result.status == Status.LOADING) return@observe
                val found = result.data?.find { it.id == surveyId }
                if (found == null) toast(getString(R.string.survey2_not_found))
                else if (found != survey) show(found)
            }
        }
    }

    /** The survey with one answer for each question: the answer kept from before, or an empty one. */
    private fun show(found: Survey2) {
        survey2DetailViewModel.survey2.value = found
        survey2DetailViewModel.uncompleteAnswers.observeOnce { kept ->
            survey2DetailViewModel.survey2Answers.value = found.sortedQuestion.orEmpty().map { question ->
                kept.find { it.id == question.id } ?: Survey2AnswerData(id = question.id)
            }
            showPage(page)
        }
    }

    private fun showPage(newPage: Int) {
        page = newPage.coerceIn(-1, questionCount)
        val pageFragment = when (page) {
            -1 -> Survey2PageFragment.newInstance(null, start = true)
            questionCount -> Survey2PageFragment.newInstance(null, end = true)
            else -> Survey2PageFragment.newInstance(page)
        }
        childFragmentManager.beginTransaction().replace(R.id.survey2PageFrameLayout, pageFragment).commit()
        updateButtons()
    }

    /** The summary page can go to a question (goOnIndex). */
    fun goOnIndex(index: Int) = showPage(index)

    private fun updateButtons() {
        if (view == null || survey == null) return
        previousButton.visible(page > -1)
        nextButton.visible(page < questionCount || !answered)
        nextButton.setText(when {
            page == -1 && locked -> R.string.survey2_check_location
            page == questionCount -> R.string.survey2_send
            else -> R.string.next
        })
        nextButton.isEnabled = when {
            answered || page == -1 -> true
            page == questionCount -> (0 until questionCount).all { survey2DetailViewModel.isRequiredAndFilled(it) }
            else -> survey2DetailViewModel.isRequiredAndFilled(page)
        }
    }

    /** Sent, the survey comes again from the server with its results, from its first question. */
    private fun send() {
        val sending = survey ?: return
        nextButton.isEnabled = false
        Survey2Repository.sendSurvey2Answer(sending, survey2DetailViewModel.survey2Answers.value.orEmpty()).observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Status.LOADING -> return@observe
                Status.SUCCESS -> {
                    toast(getString(R.string.survey2_sent))
                    page = 0
                    load()
                }
                Status.ERROR_CONNECTION -> toast(getString(R.string.survey2_waiting))
                else -> toast(result.message ?: getString(R.string.survey2_send_failed))
            }
            updateButtons()
        }
    }

    /** The back key closes the geolocation map first. */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount == 0) return false
        childFragmentManager.popBackStack()
        return true
    }
}
