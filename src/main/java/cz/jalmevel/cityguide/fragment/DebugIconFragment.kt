/*
 * Builds a debug screen for browsing the app's drawable icons by icon set. showData uses
 * reflection to collect drawable names starting with "icon_". When RC_UI.iconSet has a first
 * entry, showData adds a picker to a shared model, and each new selection rebuilds the icon rows
 * through showWidgetsForSet. Every show method first removes the ListItemWidgetV2 rows from the
 * model, then appends freshly resolved rows and pushes the model to the adapter, so the picker
 * stays at the top while the rows below it are replaced.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget

class DebugIconFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * The set id whose icons are currently listed; onSelected compares against it so that choosing
     * the same set again does not rebuild the list.
     */
    var lastSelectedSet = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionTitle = appContext.getString(R.string.debug_icon_fragment_title)
    }

    /**
     * Shows the toolbar with the section title and a back button, then passes false to
     * handleBottomNavigation for this screen.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)

        (activity as MainActivity).handleBottomNavigation(false)
    }

    /**
     * Replaces the rows with 101 generic items (i runs from 0 to 100 inclusive), titled from the
     * title string plus the index.
     */
    fun showWidgetsForErrorProof(model: MyDynamicWidgetListModel) {
        model.removeAll { it is ListItemWidgetV2 }

        ListItemResolver.resolve(
            sequence {
                for (i in 0..100) {
                    yield(
                        ListItem(
                            obj = ItemFull().apply {
                                title = "${appContext.getString(R.string.title)} $i"
                                type = ItemType.NONE.value
                            },
                            additionalData = null
                        )
                    )
                }
            }.toList(),
            navigator
        ).let(model::addAll)

        w.adapter?.updateData(model)
    }

    /**
     * Lists two fixed asset icons by name; the fields and setId parameters are not read here.
     */
    fun showWidgetsDemo(
        fields: List<String>,
        setId: String,
        model: MyDynamicWidgetListModel
    ) {
        model.removeAll { it is ListItemWidgetV2 }

        sequence {
            listOf("icon_analyza_thoseg", "icon_analyza_thoseo").forEach {
                ItemFull().apply {
                    title = it
                    type = ItemType.NONE.value

                    iconUrl = "assets://$it"
                }.let { yield(it) }
            }
        }.toList().map {
            ListItem(
                obj = it,
                additionalData = null
            )
        }.let {
            ListItemResolver.resolve(it, navigator).let(model::addAll)
        }

        w.adapter?.updateData(model)
    }

    fun showWidgetsForSet(
        fields: List<String>,
        setId: String,
        model: MyDynamicWidgetListModel
    ) {
        model.removeAll { it is ListItemWidgetV2 }

        sequence<String> {
            for (f in fields) {
                if (!f.endsWith(setId)) continue

                yield(f)
            }
        }.toList().map {
            // replace removes every occurrence, not just the leading prefix or the trailing
            // suffix.
            it.replace("icon_", "")
                .replace("_${setId}", "")
        }.let {
            sequence<ItemFull> {
                for (icon in it) {
                    ItemFull().apply {
                        title = icon
                        type = ItemType.NONE.value

                        iconUrl = "assets://${icon}?set=${setId}"
                    }.let { item -> yield(item) }
                }
            }.toList()
        }.map {
            ListItem(
                obj = it,
                additionalData = null
            )
        }.let {
            ListItemResolver.resolve(it, navigator).let(model::addAll)
        }

        w.adapter?.updateData(model)
    }

    override fun showData() {
        hideLoading()

        val model = MyDynamicWidgetListModel()
        // Reads the generated R.drawable field names, which are the drawable resource names.
        val fields = R.drawable::class.java.fields.map {
            it.name
        }.filter {
            it.startsWith("icon_")
        }

        // The picker, and the adapter update at the end, exist only when iconSet is non-null and
        // non-empty; its first entry becomes the initial selection.
        RC_UI.iconSet?.firstOrNull()?.let { configSetId ->
            TextPickerWidget<String, String>().apply {
                title = appContext.getString(R.string.icon_set)

                paddingTopPx = 16.getDp()
                paddingLeftPx = 16.getDp()
                paddingRightPx = 16.getDp()
                paddingBottomPx = 16.getDp()

                // Rebuilds the rows only when the chosen id differs from lastSelectedSet, between
                // showing and hiding the loading indicator.
                onSelected = { setId ->
                    w.showLoading()

                    if (lastSelectedSet != setId) {
                        lastSelectedSet = setId

                        showWidgetsForSet(fields, setId, model)
                    }

                    w.hideLoading()
                }

                selectedItem = configSetId

                // sortedMapOf orders entries by key, so they iterate as 00, 1, 2, mb, thoseg,
                // thoseo.
                texts = sortedMapOf(
                    Pair("mb", "mb"),
                    Pair("thoseg", "thoseg"),
                    Pair("00", "00 (Strakonice)"),
                    Pair("1", "1 (Pisek)"),
                    Pair("2", "2 (Pribram)"),
                    Pair("thoseo", "thoseo (Outline - Uvaly)")
                )
            }.let(model::add)

            w.adapter?.updateData(model)
        }
    }
}
