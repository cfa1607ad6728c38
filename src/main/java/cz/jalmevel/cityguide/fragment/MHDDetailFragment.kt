/*
 * Shows a detail screen for the single ItemFull passed in the fragment arguments. newInstance
 * stores the item serialized under BUNDLE_ITEM. showData reads it back and builds a larger title,
 * a separator, the body text and a button that opens the item's URL in a browser.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.cityguide.widget.BasicButtonWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

@Deprecated("Nejspi je k nicemu a bude smazano")
class MHDDetailFragment: BaseDynamicWidgetFragmentV2(){
    companion object{
        const val BUNDLE_ITEM="BUNDLE_ITEM"

        fun newInstance(item: ItemFull): MHDDetailFragment {
            val fragment = MHDDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BUNDLE_ITEM, item)
                }
            }
            return fragment
        }
    }

    /**
     * Empty and without a super call, so whatever the base class sets up for navigation is skipped
     * here.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
    }

    override fun showData() {
        // When arguments are missing or hold something other than an ItemFull, this is null and
        // the adapter still receives an empty model.
        val itemFull: ItemFull?=arguments?.getSerializable(BUNDLE_ITEM) as? ItemFull

        val model=MyDynamicWidgetListModel()

        itemFull?.let { item->
            TextWidget().apply {
                // A null title or text is shown as an empty string.
                text = item.title ?: ""
                textSize = etDimen(R.dimen.text_bigger2)
            }.also { model.add(it) }

            model.add(W.separatorWidget())

            TextWidget().apply {
                text = item.text ?: ""
            }.also { model.add(it) }

            BasicButtonWidget().apply {
                title = appContext.getString(R.string.online_detail)
                textColor = getThemeColor(appContext, R.attr.colorAccent)

                setOnClickListener {
                    // Does nothing when the item has no URL or the fragment is detached and
                    // context is null.
                    item.url?.let { context?.startActivity(IntentUtils.browseURL(it)) }
                }
            }.also { model.add(it) }
        }

        w.adapter?.updateData(model)
    }
}
