/*
 * Builds a list where the view model drives everything. Setting reload to true, once at setup and
 * again on each pull-down, asks for the surveys. allSurve2List then feeds showSurveys, which
 * rebuilds the whole list. The loading flag shows or hides the spinner.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.viewModel.Survey2ViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

/**
 * The surveys section (cityguide://surveys): the server's surveys as Survey2ViewModel loads them
 * (answers that waited for a connection are sent first), each opening its Survey2Fragment. The
 * list loads again each time it shows and when pulled down.
 */
class Survey2ListFragment : SectionWidgetFragment() {

    companion object {
        fun newInstance(section: SectionBrief) = Survey2ListFragment().apply { arguments = bundleOf(BUNDLE_KEY_SECTION to section) }
    }

    private val survey2ViewModel by viewModels<Survey2ViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Every emission replaces the list, because showSurveys builds a fresh model.
        survey2ViewModel.allSurve2List.observe(viewLifecycleOwner) { showSurveys(it) }
        survey2ViewModel.loading.observe(viewLifecycleOwner) { if (it) showLoading() else hideLoading() }
        // Pulling down only sets reload; the swipe spinner stops in showSurveys when data arrives.
        w.swipeToRefresh { survey2ViewModel.reload.value = true }
        survey2ViewModel.reload.value = true
    }

    private fun showSurveys(surveys: List<Survey2>) {
        w.swipeLayout?.isRefreshing = false
        val model = MyDynamicWidgetListModel()
        surveys.forEach { survey ->
            val state = when {
                survey.answerStatus == "answered" -> R.string.survey2_answered
                survey.answersWaiting -> R.string.survey2_answers_waiting
                survey.isGeolocated == true && !survey.geolocationUnlocked -> R.string.survey2_geolocated
                else -> null
            }
            // A survey with no state gets a null label; each row opens its survey by id.
            model.add(W.survey2ListItemWidget(survey, state?.let { getString(it) }) { navigator?.navigateToSurvey(survey.id) })
        }
        w.adapter?.updateData(model)
    }
}
