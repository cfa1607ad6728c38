/*
 * Shows the user's favourite items grouped under their section headers. showData reads the
 * favourite guids from CityguidePrefs and observes the matching items for the life of the view.
 * Each time that list changes, it collects the items' section guids and loads those sections once.
 * It then rebuilds the whole widget list: a 16dp spacer first, then for each section a header
 * followed by that section's items. Finally it hands the list to the adapter.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

/**
 * Fragment showing favourite items grouped by their sections
 */
class FavoriteFragment : BaseDynamicWidgetFragmentV2() {

    override var sectionTitle = appContext.getString(R.string.favourite)

    override fun showData() {
        val favorite = CityguidePrefs.getFavoriteItems()
        App.database.itemDao().loadByGuids(favorite.toList()).observe(viewLifecycleOwner, {
            // The set removes duplicates, so items in sections 5, 5 and 7 give {5, 7}. Items whose
            // section is null are never grouped and so are not shown.
            val sectionsGuid = HashSet<Long>()
            it.forEach {
                val sectionGuid =it.itemSection
                if (sectionGuid != null)
                    sectionsGuid.add(sectionGuid)
            }

            observeOnce(App.database.sectionDao().loadBriefListByGuid(sectionsGuid.toList()), { sections ->
                val model = MyDynamicWidgetListModel()
                val spaceWidget = SpaceWidget()
                spaceWidget.heightPx = 16.getDp()
                model.add(spaceWidget)
                // Sections appear in the order the DAO returns them. Only the first header gets
                // true as its second argument.
                sections.forEachIndexed { i, section ->
                    val sectionItems = it.filter {
                        it.itemSection == section.guid
                    }

                    model.add(
                        W.listHeaderWidget(
                            section.title,
                            i == 0
                        )
                    )
                    model.addAll(
                        ListItemResolver.resolve(
                            sectionItems.map {
                                ListItem(it, null)
                            },
                            navigator
                        )
                    )
                }
                w.adapter?.updateData(model)

            })
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
