/*
 * Builds the about screen as a widget list and hands it to the adapter in one update: a logo
 * scaled to the screen width, a header, and a body text with the contact email formatted into it.
 * onCreate sets the title before prepareNavigation reads it for the toolbar. prepareNavigation
 * also shows a back arrow and hides bottom navigation.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

class AboutFragment : SectionWidgetFragment(false) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here so that sectionTitle is ready when prepareNavigation passes it to showToolbar.
        sectionTitle = getString(R.string.about_application)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun showData() {
        val model = MyDynamicWidgetListModel()
        // logo height scaled from a 320 px wide base layout
        val screenWidth = DisplayUtils.getDisplayWidthPx()
        val ratio = screenWidth/320.0f
        // Worked example: a 1080 px wide display gives a ratio of 3.375 and a height of 546.75,
        // which toInt below truncates to 546 px.
        val height = 162 * ratio

        val imageWidget = W.imageWidget()
        imageWidget.setDrawableRes(R.drawable.about_logo)
        imageWidget.scaleType = ImageView.ScaleType.FIT_CENTER
        imageWidget.setHeightPx(height.toInt())

        model.add(imageWidget)
        model.add(SpaceWidget().apply { 8.getDp() })
        model.add(W.detailHeaderWidget(getString(R.string.about_title)))
        model.add(SpaceWidget().apply { 8.getDp() })
        // The about_text resource is used as a format pattern, and the email string fills its
        // placeholder.
        val text = String.format(getString(R.string.about_text), getString(R.string.about_email))
        val widget = W.textWidgetWithChromeTab(text)
        // The link color comes from the theme's primaryEtColor attribute rather than a fixed
        // color.
        widget.setLinkColor(getAppContext().getThemeColor(R.attr.primaryEtColor))
        model.add(widget)
        w.adapter?.updateData(model)
    }
}
