/*
 * Shows a survey built from a JSON string held in the class: showData parses it with SurvayUtils
 * into a Survay, keeps it in survay, turns it into a widget model and passes that to the adapter
 * in one update. The JSON has one page with a radio group, a checkbox group, a text field and a
 * rating question.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.et_kutils.SurvayUtils
import cz.jalmevel.et_kutils.getModel
import cz.jalmevel.et_kutils.model.Survay

class AdvancedSurveyFragment : BaseDynamicWidgetFragmentV2(){

    var survay: Survay? = null

    companion object {

        fun newInstance(): AdvancedSurveyFragment {
            val f = AdvancedSurveyFragment()
            val b = Bundle()
            f.arguments = b
            return f
        }
    }

    val mockJsonData = """{
 "locale": "cz",
 "pages": [
  {
   "name": "page1",
   "elements": [
    {
     "type": "radiogroup",
     "name": "Q1 radibutton",
     "commentText": "content text dfgdfgdfg",
     "correctAnswer": "item2",
     "choices": [
      "item1",
      "item2",
      "item3"
     ]
    },
    {
     "type": "checkbox",
     "name": "Q2 multiplechoice",
     "commentText": "contenttext dfgdfgdfg",
     "correctAnswer": [
      "item2",
      "item3"
     ],
     "choices": [
      "item1",
      "item2",
      "item3"
     ]
    },
    {
     "type": "text",
     "name": "Q3 textfield",
     "commentText": "content text Simple single input question"
    },
    {
     "type": "rating",
     "name": "Q4 rating",
     "commentText": "contentText dsfsfsdfsdf",
     "defaultValue": 5
    }
   ]
  }
 ]
}"""


    override fun showData() {
        survay = SurvayUtils.getSurwayFromJson(mockJsonData)
        // If parsing yields null, nothing is shown and the adapter keeps its earlier data.
        survay?.let {
            val model = it.getModel()
            w.adapter?.updateData(model)
        }

    }
}
