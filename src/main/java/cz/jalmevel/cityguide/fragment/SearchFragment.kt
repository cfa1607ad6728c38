package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

/**
 * The search over the whole content (the app link cityguide://search): what is typed goes to
 * CityguideViewModel's search, whose items and sections are listed below the search field.
 */
class SearchFragment : BaseDynamicWidgetFragmentV2() {

    override var sectionTitle: String = appContext.getString(R.string.search_hint)

    override fun showData() {
        val search = W.searchWidget({ viewModel.searchText.value = it }, sectionColor)
        w.adapter?.updateData(MyDynamicWidgetListModel().apply { add(search) })
        viewModel.mediatorLiveData.removeObservers(viewLifecycleOwner)
        viewModel.mediatorLiveData.observe(viewLifecycleOwner) { results ->
            w.adapter?.updateDataUsingDiff(MyDynamicWidgetListModel().apply {
                add(search)
                addAll(ListItemResolver.resolve(results, navigator, activity))
            })
        }
    }
}
