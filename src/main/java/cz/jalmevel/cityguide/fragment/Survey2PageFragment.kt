/*
 * Renders one page of a survey inside a parent Survey2Fragment, as a list of dynamic widgets
 * handed to a recycler adapter. The arguments set by newInstance choose the page kind: an intro
 * page, a summary page, or the question page at an index. loadData reads the survey and the answer
 * list once from the parent's view model, then builds the widget list with showStart, showEnd or
 * showData and pushes it through w.adapter.updateData. Question widgets write edits back into the
 * view model's answer list through changeAnswer. The summary page keeps observing that list, so it
 * is rebuilt after every posted edit.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.IAnswerDelegate
import cz.jalmevel.cityguide.widget.IRatingWidgetDelegate
import cz.jalmevel.cityguide.widget.ISurvey2CustomAnswerDelegate
import cz.jalmevel.cityguide.widget.RadioButtonWidget
import cz.jalmevel.cityguide.widget.Survey2CheckBoxWidget
import cz.jalmevel.cityguide.widget.Survey2CustomAnswerWidget
import cz.jalmevel.cityguide.widget.Survey2RatingWidget
import cz.jalmevel.cityguide.widget.Survey2SumaryWidget
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class Survey2PageFragment : BaseDynamicWidgetFragmentV2() {


    companion object {
        const val INDEX = "INDEX"
        const val START = "START"
        const val END = "END"

        /**
         * START and END are always stored, but INDEX only when index is non-null. A question page
         * created with a null index still reads page 0, because Bundle.getInt returns 0 for a
         * missing key. If both flags are true, loadData checks START first, so the intro page
         * wins.
         */
        fun newInstance(index: Int?, start: Boolean = false, end: Boolean = false): Survey2PageFragment {
            val page = Survey2PageFragment()
            val args = Bundle()
            if (index != null) {
                args.putInt(INDEX, index)
            }
            args.putBoolean(START, start)
            args.putBoolean(END, end)
            page.arguments = args
            return page
        }
    }

    /**
     * Choice rows of the current question, built once per fragment instance in showData and
     * replaced by the widget delegates on every change. Because it is only built while null, a
     * later showData call reuses the edited checked states instead of rebuilding them from the
     * answers passed in.
     */
    var ansList: List<RadioButtonWidget.Answer>? = null;

    /**
     * Widget provider backing this page; its adapter receives each widget list the show methods
     * build.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun initAdditional() {
            super.initAdditional()
        }

        override val accessibilityIsList: Boolean = true

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // activity!! throws if the fragment is not attached when the adapter is created.
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        // Both the survey and the answer list are read with observeOnce, so a question page
        // renders only from the first values delivered. The cast throws unless the parent fragment
        // is a Survey2Fragment. If either LiveData reference in the view model is null, no page
        // content is built.
        override fun loadData() {
            super.loadData()
            val frag = parentFragment as Survey2Fragment
            println("XXXX loadData")
            frag.survey2DetailViewModel.survey2?.let { svy ->
                observeOnce(svy) { survey ->
                    println("XXXX loadData survey2 ${survey}")

                    frag.survey2DetailViewModel.survey2Answers?.let { ansF ->
                        observeOnce(ansF) { ans ->
                            println("XXXX loadData answers ${ans}")
                            if (this@Survey2PageFragment.arguments?.getBoolean(START) == true) {
                                showStart(survey)
                            } else if (this@Survey2PageFragment.arguments?.getBoolean(END) == true) {
                                // Unlike the other branches, the end page keeps a lifecycle-bound
                                // observer on the answers. Each postValue from changeAnswer on any
                                // page therefore rebuilds the summary.
                                frag.survey2DetailViewModel.survey2Answers?.observe(this@Survey2PageFragment.viewLifecycleOwner) {
                                    showEnd(survey, it)
                                }
                            } else {
                                // Nothing is shown when the answer list value is null.
                                this@Survey2PageFragment.arguments?.getInt(INDEX)
                                    ?.let { pageNo ->
                                        ans?.let {
                                            showData(pageNo, survey, it)
                                        }
                                    }
                            }
                        }
                    }
                    // The base provider's showData() is called right after the answers observer is
                    // registered, inside the survey callback. It is not tied to when the page
                    // widgets are built.
                    showData()
                }
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
    }

    fun showStart(survey: Survey2) {
        // The survey counts as answered only when answerStatus is exactly "answered".
        val answered = survey.answerStatus == "answered"
        val showResult = answered && survey.showResults == true
        val wgts = MyDynamicWidgetListModel();
        val tw = TextWidget()

        tw.text = survey.title ?: ""
        tw.textSize = appContext.resources.getDimension(R.dimen.text_biggest)
        tw.accessibilityIsHeader = true
        wgts.add(tw)

        if (survey.description != null) {
            val tw = TextWidget()
            tw.text = survey.description ?: ""
            tw.textSize = DisplayUtils.spToPx(14F).toFloat()
            tw.linespacingMultiplier = 1.5F
            wgts.add(tw)
        }

        // Rich description blocks are rendered in addition to the plain description above, not
        // instead of it.
        survey.transformedDescription?.let {
            wgts.addAll(BlockRenderer.getWidgetsFromJson(it))
        }

        // validita
        if (survey.dateRange?.fromDate != null && survey.dateRange?.toDate != null) {
            // The validity line appears only when both ends of the date range are present; both
            // are formatted with FMT_D_M_YYYY_HH_MM.
            TextWidget().let { dtext ->
                dtext.text = "platnost ankety od " +
                        (survey.dateRange?.fromDate)?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM) +
                        " do " +
                        (survey.dateRange?.toDate)?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM) + "."
                dtext.textSize = DisplayUtils.spToPx(14F).toFloat()
                dtext.linespacingMultiplier = 1.5F
                wgts += dtext
            }
        }

        // geolocalizovana?
        if (survey.isGeolocated == true) {
            // Geolocated surveys get the location notice framed by two red SpaceWidgets. The top
            // one is explicitly 1 dp high, while the bottom one keeps the widget's default height.
            wgts += SpaceWidget().apply {
                this.heightPx = getDp(1)
                this.backgroundColor =
                    getETColor(appContext, R.color.rotherRed)
            }

            TextWidget().let { geoTag ->
                geoTag.text =
                    "Tato anketa je vázaná na polohu. Pro zpřístupnění ankety je nutné být ve specifikované oblasti."
                geoTag.backgroundColor =
                    getThemeColor(appContext, R.attr.red_alert_bg)
                geoTag.textSize = DisplayUtils.spToPx(14F).toFloat()
                geoTag.linespacingMultiplier = 1.5F
                wgts += geoTag
            }

            wgts += SpaceWidget().apply {
                this.backgroundColor =
                    getETColor(appContext, R.color.rotherRed)
            }
        }
        // The 60 dp bottom spacer is added on all three page kinds.
        wgts += SpaceWidget().apply {
            this.heightPx = getDp(60)
        }
        w.adapter?.updateData(wgts)
    }

    fun showEnd(survey: Survey2, answers: List<Survey2AnswerData> ) {
        val wgts = MyDynamicWidgetListModel();

        val answered = survey.answerStatus == "answered"

        // Each question becomes one summary row. For an unanswered survey, the row shows the local
        // answer with the same id, or null if there is none. For an answered survey, a fresh
        // Survey2AnswerData is copied from the answer stored on the question, so local edits are
        // ignored.
        survey.sortedQuestion?.forEachIndexed { idx, question ->
            val ans =
                if (!answered) {
                    answers.firstOrNull { it.id == question.id }
                } else {
                    Survey2AnswerData().also {
                        it.otherText = question.answer?.otherText
                        it.text = question.answer?.text
                        it.choices =
                            question.answer?.choices
                        it.number = question.answer?.number
                    }
                }

            // A question with a null id gets an empty string as the widget id.
            Survey2SumaryWidget(question.id ?: "").also { answerWidget ->
                answerWidget.answer = ans
                answerWidget.paddingTopPx = 0
                answerWidget.paddingRightPx = 0
                answerWidget.paddingLeftPx = 0
                answerWidget.paddingBottomPx = 0
                answerWidget.question = question
                // The double negation reduces to isRequiredAndFilled(idx) when the view model is
                // reachable. If the parent is not a Survey2Fragment, the fallback is true, so the
                // row is then treated as filled.
                answerWidget.isRequiredAndFilled = !((parentFragment as? Survey2Fragment)?.survey2DetailViewModel?.isRequiredAndFilled(idx)?.not() ?: false)
                // Tapping a row sends the parent to that question's page by its index in
                // sortedQuestion.
                answerWidget.setOnClickListener {
                    (parentFragment as? Survey2Fragment)?.goOnIndex(idx)
                }
            }.also { wgts.add(it) }

        }


        wgts += SpaceWidget().apply {
            this.heightPx = getDp(60)
        }
        w.adapter?.updateData(wgts)
    }


    fun showData(index: Int, survey: Survey2, answers: List<Survey2AnswerData> ) {
        val wgts = MyDynamicWidgetListModel();

        val answered = survey.answerStatus == "answered"
        val showResult = answered && survey.showResults == true

        // An out-of-range index gives a null question, and the page then holds only the bottom
        // spacer.
        var question = survey.sortedQuestion?.getOrNull(index)

        question?.let { question ->
            var ans = answers.firstOrNull { it.id == question.id }

            TextWidget().let { tw ->
                tw.text = question.title ?: ""
                tw.textSize = appContext.resources.getDimension(R.dimen.text_biggest)
                tw.accessibilityIsHeader = true
                wgts += tw
            }

            if (question.description != null) {
                TextWidget().let { tw ->
                    tw.text = question.description ?: ""
                    tw.textSize = DisplayUtils.spToPx(14F).toFloat()
                    tw.linespacingMultiplier = 1.5F
                    wgts += tw
                }
            }

            question.transformedDescription?.let {
                wgts.addAll(BlockRenderer.getWidgetsFromJson(it))
            }

            if (ansList == null) {
                // A choice is checked if its text is in the stored answer (answered survey) or in
                // the local answer (unanswered survey). Its statistics count comes from the
                // statistics entry whose text equals the choice.
                ansList = question.choices?.map {
                    RadioButtonWidget.Answer().apply {
                        text = it
                        checked =
                            if (answered) {
                                question.answer?.choices?.contains(it) == true
                            } else {
                                ans?.choices?.contains(it) == true
                            }
                        statisticsCount = question.statistics?.choices?.find { st -> st.text == it }?.value
                    }
                }
            }

            val interval = question.maxSelectedAnswers ?: null
            // A checkbox question limited to one selected answer is shown as radio buttons.
            // Checkbox questions with any other limit, or none, use the checkbox widget with
            // maxAnswers.
            if (question.questionType == "checkbox" && interval != null && interval == 1) {
                val aw = RadioButtonWidget("RADIO_BUTTON_WIDGET");
                aw.choices = ansList
                aw.disabled = answered
                aw.showStats = showResult
                // The free-text "other" row exists only when showOther is true. Its text and
                // checked state come from the local answer even for an answered survey.
                aw.customAnswer = if (question.showOther == true) RadioButtonWidget.Answer().apply {
                    text = ans?.otherText
                    checked = ans?.otherTextChecked == true
                    statisticsCount = question.statistics?.otherTextCount
                } else null
                aw.delegate = object : IAnswerDelegate {
                    override fun answerChanged(answers: List<RadioButtonWidget.Answer>?, customAnswer: RadioButtonWidget.Answer?) {
                        // Only the checked choices are kept. A choice without text is stored as an
                        // empty string.
                        ans?.choices = answers?.filter { it.checked }?.map { it.text ?: "" }

                        ans?.otherText = customAnswer?.text
                        ans?.otherTextChecked = customAnswer?.checked?:false
                        //show what is checked
                        ansList = answers
                        ans?.let {
                            changeAnswer(it)
                        }
                    }
                }

                wgts += aw
            } else if (question.questionType == "checkbox") {
                val aw = Survey2CheckBoxWidget("CHECK_BOX_WIDGET");
                aw.choices = ansList
                aw.showStats = showResult
                aw.disabled = answered
                aw.customAnswer = if (question.showOther == true) RadioButtonWidget.Answer().apply {
                    text = ans?.otherText
                    checked = ans?.otherTextChecked == true
                    statisticsCount = question.statistics?.otherTextCount
                } else null
                aw.maxAnswers = question.maxSelectedAnswers
                aw.delegate = object : IAnswerDelegate {
                    override fun answerChanged(answers: List<RadioButtonWidget.Answer>?, customAnswer: RadioButtonWidget.Answer?) {
                        ans?.choices = answers?.filter { it.checked }?.map { it.text ?: "" }

                        ans?.otherText = customAnswer?.text
                        ans?.otherTextChecked = customAnswer?.checked?:false
                        //show what is checked
                        ansList = answers
                        ans?.let {
                            changeAnswer(it)
                        }
                    }
                }

                wgts += aw
            } else if (question.questionType == "rating") {
                val aw = Survey2RatingWidget("RATING_WIDGET")
                // halfValue allows half-star steps; for example, maxRating null and halfValue true
                // gives 5 stars selectable in 0.5 steps.
                aw.stepSize = if (question.halfValue == true) 0.5f else 1.0f
                aw.stars = question.maxRating ?: 5
                aw.disabled = answered
                aw.showStats = showResult
                // With no stored or local number, the rating starts at 0.
                aw.rating = if (answered) (question.answer?.number ?: 0.0f) else (ans?.number ?: 0.0f)
                aw.statistiticsCount = question.statistics?.vote_count
                aw.statisticsAverage = question.statistics?.numberAverage
                aw.delegate = object : IRatingWidgetDelegate {
                    override fun changed(rating: Float) {
                        ans?.number = rating
                        ans?.let {
                            changeAnswer(it)
                        }
                    }
                }
                wgts += aw
            } else if (question.questionType == "text") {
                val aw = Survey2CustomAnswerWidget("CUSTOM_ANSWER_WIDGET")
                // For an answered survey, the text box shows the submitted text and is disabled.
                // Otherwise it shows the local draft.
                aw.text = if (answered) question.answer?.text else ans?.text
                aw.showStats = showResult
                aw.disabled = answered
                aw.statistiticsCount = question.statistics?.vote_count
                aw.delegate = object : ISurvey2CustomAnswerDelegate {
                    override fun changed(text: String?) {
                        ans?.text = text
                        ans?.let {
                            changeAnswer(it)
                        }
                    }
                }
                wgts += aw
            }

            // The required notice is shown only while the survey is still open for answers.
            if (question.isRequired == true && !answered) {
                TextWidget().let { tw ->
                    tw.text = "Tato otázka je povinná."
                    tw.textSize = appContext.resources.getDimension(R.dimen.text_small)
                    tw.textColor =
                        getETColor(appContext, R.color.rotherRed)
                    tw.gravity = Gravity.CENTER
                    tw.typeface = Typeface.ITALIC
                    tw.accessibilityIsHeader = true

                    wgts += tw
                }
            }
        }

        wgts += SpaceWidget().apply {
            this.heightPx = getDp(60)
        }
        w.adapter?.updateData(wgts)
    }


    /**
     * Replaces the view model entry that has the same id as the edited answer (adds it when there
     * is none yet) and posts the whole list. postValue delivers it asynchronously on the main
     * thread. When the view model list is null, nothing is posted.
     */
    fun changeAnswer(ans: Survey2AnswerData) {
        // Like loadData, this throws if the parent is not a Survey2Fragment.
        val frag = (parentFragment as Survey2Fragment)
        val answers: MutableList<Survey2AnswerData>? = frag.survey2DetailViewModel.survey2Answers.value?.toMutableList()
        val id = answers?.indexOfFirst { it.id == ans.id }
        // id is null only when the view model list itself is null; indexOfFirst gives -1 when the
        // id is missing, which leads to the append branch.
        if (id != null) {
            if (id < 0) answers?.add(ans) else answers?.set(id, ans)
            frag.survey2DetailViewModel.survey2Answers.postValue(answers)
        }
    }

    /**
     * Only delegates to the base class; the answers observer is bound to viewLifecycleOwner, so it
     * is removed with the view.
     */
    override fun onDestroyView() {

        super.onDestroyView()
    }





}
