/*
 * Displays a fixed section screen made of a width-scaled image and a header text, with a toolbar
 * that shows a back button. onCreate sets the section title and prepareNavigation puts it in the
 * toolbar. showData builds the widget list and hands it to the adapter.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

class NotImplementedFragment : SectionWidgetFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = appContext.getString(R.string.not_implemented_fragment_title)
        sectionTitle = title
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.let {
            // The toolbar shows a back button, and false is passed to handleBottomNavigation.
            it.showToolbar(title = sectionTitle, showBackButton = true)
        }
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun showData() {
        val dataList = MyDynamicWidgetListModel()

        val displayWidth = DisplayUtils.getDisplayWidthPx()
        // The image height scales with the screen width against a 320 px baseline. For example, a
        // width of 1080 px gives a ratio of 3.375 and a height of 546.75, which is truncated to
        // 546 px.
        val ratio = displayWidth / 320f
        val imageHeight = (162 * ratio)

        val imageW = W.imageWidget().also {
            it.setDrawableRes(R.drawable.not_implemented)
            it.setScaleType(ImageView.ScaleType.FIT_CENTER)
            it.setHeightPx(imageHeight.toInt())
        }

        dataList.add(imageW)
        dataList.add(SpaceWidget().also { 8.dp })

        val title = appContext.getString(R.string.not_implemented_kutils)
        var detailW = W.detailHeaderWidget(title)
        dataList.add(detailW)

        dataList.add(SpaceWidget().also { 8.dp })

        val adapter = this.w.adapter
        // The whole list is replaced without a diff. Nothing happens if the adapter is null.
        adapter?.updateData(dataList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

        fun newInstance(): NotImplementedFragment = NotImplementedFragment()
    }
}
