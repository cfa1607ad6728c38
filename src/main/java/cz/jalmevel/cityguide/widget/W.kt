package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

/**
 * The factory of the app's list widgets: screens and ListItemResolver build their rows through it.
 */
object W {
    // ---- filters and search
    /** A thin line between the rows of the filter dialog. */
    fun fiterDividerWidget(): SpaceWidget = SpaceWidget().apply {
        heightPx = 1.dp
        backgroundColor = appContext.getETColor(R.color.grayDelimiter)
    }

    /** The search field of a list; [onTextChanged] gets every change of the text. */
    fun searchWidget(onTextChanged: (String) -> Unit, color: Int): SearchWidget = SearchWidget().apply {
        this.onTextChanged = onTextChanged
        cursorColor = color
    }
    // ---- end of filters and search
}
