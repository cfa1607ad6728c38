package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

/**
 * An item's detail: its title, then its HTML text as blocks (headings, paragraphs, lists, images).
 */
class DetailFragment : BaseDynamicWidgetFragmentV2() {

    private val item: ItemFull? get() = arguments?.getSerializable(BUNDLE_ITEM) as? ItemFull

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = item?.title ?: ""
    }

    override fun showData() {
        val item = item ?: return
        val widgets = MyDynamicWidgetListModel()
        widgets.add(W.baseTextWidget(item.title ?: ""))
        item.text?.let { html ->
            widgets.addAll(BlockRenderer.getWidgetsFromJson(HTMLParser().parseToString(html), null, { url, _ ->
                ChromeTabUtils.launch(url, sectionColor)
                true
            }))
        }
        w.adapter?.updateData(widgets)
    }

    companion object {
        const val BUNDLE_ITEM = "BUNDLE_ITEM"

        fun newInstance(item: ItemFull?, showRating: Boolean = false, showMapButton: Boolean = false) = DetailFragment().apply {
            arguments = Bundle().apply { putSerializable(BUNDLE_ITEM, item) }
        }
    }
}
