/*
 * Common base for the survey widgets: it holds the question element and the expanded flag, and
 * fills the title as HTML with the element's name in bold, followed by its comment text.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.os.Build
import android.text.Html
import android.widget.TextView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.model.Element
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * The index goes to the parent constructor both as a Long and as its decimal string, so 3 gives 3L
 * and "3".
 */
abstract class SurvayBaseWidget(index: Int): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(index.toLong(), index.toString()) {
    var element: Element? = null
    var expanded = false

    override fun bind(holder: DynamicViewHolder) {
        val itemView = holder.itemView

        // Each subclass layout needs a TextView with id titleTextView.
        val titleTxtView = itemView.findViewById<TextView>(R.id.titleTextView)
        // A null element or field becomes an empty string, so name "Q1" with no comment yields
        // "<b>Q1</b> ".
        val htmlText = "<b>${element?.name ?: ""}</b> ${element?.commentText ?: ""}"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleTxtView.text = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            titleTxtView.text = Html.fromHtml(htmlText)
        }
    }

    abstract fun setResult(json: String)
}
