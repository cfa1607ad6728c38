/*
 * Keeps a three-level tree of filters (roots, second level, third level) parsed from a control's
 * options, tracks which filters are selected, and turns that state into widgets, an item
 * visibility decision, summary strings and map-layer values. The companion's asLiveData picks the
 * control, builds the settings and an optional preferences handler, then creates the tree inside a
 * MediatorLiveData. Widget toggles call setCheckedValue, which either hands the flattened
 * selection to the preferences handler or posts to the private changed LiveData. The handler's
 * selected-values LiveData is fed back into updateFromValuesSet, which also posts changed, and
 * every post of changed re-emits the same tree instance to observers.
 */
package cz.jalmevel.cityguide.filters

import android.graphics.Color
import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.widget.ChipsWidget
import cz.jalmevel.cityguide.widget.FilterHeaderWidget
import cz.jalmevel.cityguide.widget.FilterRadioButtonWidget
import cz.jalmevel.cityguide.widget.FilterRowWidget
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * The optional prefsHandler decides how selection changes propagate, and the optional
 * usedValuesLowercase only affects which filters start hidden.
 */
class FilterTree(
        control: ControlFull,
        val settings: FilterTreeSettings,
        private val prefsHandler: FilterSharedPrefsHandler? = null,
        usedValuesLowercase: Set<String>? = null

) {

    /**
     * Posted with true after every selection change; asLiveData observes it to re-emit the tree,
     * so the value itself is never read.
     */
    private val changed: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Defaults to a no-op; the JVM transient modifier keeps this lambda out of field-based
     * serialization.
     */
    @Transient
    var showFilterDialog: () -> Unit = {}

    @Transient
    var showFilterFromToDialog: () -> Unit = {}

    /**
     * A var because deepCopySimple replaces the parsed roots of a fresh tree with copies of this
     * tree's roots.
     */
    private var roots: List<Filter> = FilterParser.parse(control.options)

    /**
     * The two passes must run in this order: second-level visibility reads the hidden flags set by
     * the first pass. Example: used values {"a"} and a second-level filter with children "a" and
     * "b" leaves "b" hidden and the parent visible. A second-level filter with no children ends up
     * hidden, because none() on an empty list is true.
     */
    init {
        if (usedValuesLowercase != null) {
            // Hide 3rd level filters whose values are not used
            roots.process(
                    {},
                    {},
                    { f, _ ->
                        f.hidden = !usedValuesLowercase.contains(f.valueLowerCase)
                    }
            )
            // Hide 2nd level filters with no visible children
            roots.process(
                    {},
                    { f ->
                        f.hidden = f.children.none { filter3 -> !filter3.hidden }
                    },
                    { _, _ -> }
            )
        }
    }

    ////////////////////////////////////////
    fun noFiltered(): Boolean {
        // True only when showAllWhenNoFilter is on and no visible filter is selected; hidden
        // selections do not count.
        return settings.showAllWhenNoFilter && getFlattenedSelectedNotHiddenTexts().isEmpty()
    }

    ////////////////////////////////////////
    fun renderToChips(chipsWidget: ChipsWidget?): ChipsWidget {
        // Reuses the given widget when there is one, so an existing chips view is updated instead
        // of replaced.
        return (chipsWidget ?: ChipsWidget()).apply { update(this@FilterTree) }
    }

    fun renderToWidgets(
            usage: FilterUsage
    ): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
        val ret: MutableList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> = mutableListOf()

        // Without any third level, second-level filters are the selectable rows; otherwise they
        // become headers above their third-level rows.
        val showOnlyRows = !anyLevel3()
        roots.process(
                {
                    // Root headers are drawn only when there are several roots, in dark gray and
                    // without a switch.
                    if (roots.size > 1) {
                        ret.add(it.toHeaderWidget(Color.DKGRAY, false))
                    }
                },
                {
                    when {
                        // Map styles list every second-level filter as a radio button, hidden ones
                        // included, before the hidden check is reached.
                        usage == FilterUsage.MAPBOX_STYLE -> ret.add(it.toRadioButtonWidget())
                        it.hidden -> {}
                        else -> {
                            ret.add(
                                    if (showOnlyRows) {
                                        it.toRowWidget(usage == FilterUsage.MAPBOX_LAYER)
                                    } else {
                                        it.toHeaderWidget()
                                    }
                            )
                        }
                    }

                },
                { filter3, _ ->
                    if (!filter3.hidden) {
                        ret.add(filter3.toRowWidget(usage == FilterUsage.MAPBOX_LAYER))
                    }
                }
        )

        return ret
    }

    ////////////////////////////////////////
    fun shouldShowItem(
            item: ItemFull
    ): Boolean {
        // Tags are lowercased with the same LOCALE used for valueLowerCase, so matching is
        // case-insensitive.
        val tags: List<String> = item.attributes.filter { it.type == AttributeType.TAG.value }
                .mapNotNull { it.value?.lowercase(LOCALE) }

        // Ands first
        roots.partition { it.type == FilterType.OR }
                .apply {
                    //first are ORs
                    val isSomethingSelectedOr: Boolean by lazy {
                        // Lazy and computed over all OR roots together, so it is evaluated only if
                        // an OR root is reached.
                        this.first.flatMap { it.children }.any { it.selected }
                                || this.first.flatMap { it.children }.flatMap { it.children }.any { it.selected }
                    }
                    //second are ANDs
                    this.second.forEach { filter ->
                        val isSomethingSelected: Boolean by lazy {
                            filter.children.any { it.selected } || filter.children.flatMap { it.children }.any { it.selected }
                        }

                        // Each AND root is a gate: it passes when nothing in it is selected (with
                        // showAllWhenNoFilter), or when some selected second- or third-level value
                        // is among the tags. Example: tags {"park"}, selected {"park", "zoo"}
                        // passes; selected {"zoo"} alone fails.
                        if (settings.showAllWhenNoFilter
                                && !isSomethingSelected
                        ) {
                            //just show if showAllWhen is allowed and none is selected in this section
                        } else {
                            // Show only if there is a match
                            // 2nd level + 3rd level groupOr
                            val found = filter.children
                                    .filter { filter2 -> filter2.selected }
                                    .any { filter2 -> tags.contains(filter2.valueLowerCase) }
                                    || filter.children.flatMap { it.children }
                                    .filter { filter3 -> filter3.selected }
                                    .any { filter3 -> tags.contains(filter3.valueLowerCase) }
                            // One failing AND root hides the item at once, without looking at OR
                            // roots.
                            if (!found) {
                                return false
                            }

                        }
                    }

                    // ...process OR
                    this.first.forEach { filter ->
                        // Show all when filters are not active
                        if (settings.showAllWhenNoFilter && !isSomethingSelectedOr) {
                            // With no OR selection at all and show-all enabled, passing the AND
                            // roots is enough.
                            return true
                        }

                        // 2nd level + 3rd level groupOr
                        val found = filter.children
                                .filter { filter2 -> filter2.selected }
                                .any { filter2 -> tags.contains(filter2.valueLowerCase) }
                                || filter.children.flatMap { it.children }
                                .filter { filter3 -> filter3.selected }
                                .any { filter3 -> tags.contains(filter3.valueLowerCase) }

                        // The first OR root with a matching selected value shows the item; OR
                        // roots never reject it by themselves.
                        if (found) {
                            return true
                        }
                    }
                }

        // Reached when no OR root matched; with no OR roots at all, passing every AND root is
        // enough.
        return roots.none { it.type == FilterType.OR }
    }

    ////////////////////////////////////////

    fun updateFromValuesSet(set: Set<String>) {
        // A second-level filter is selected exactly when its value is in the set; a third-level
        // one when its parent is selected or its own value is in the set. Example: set {"food"}
        // with "food" having children "pizza" and "sushi" selects all three.
        roots.process(
                {},
                { filterLvl2 ->
                    filterLvl2.selected = set.contains(filterLvl2.valueLowerCase)
                },
                { filterLvl3, filterLvl2 ->
                    filterLvl3.selected = filterLvl2.selected
                            || set.contains(filterLvl3.valueLowerCase)
                }
        )

        // postValue delivers asynchronously, and the MediatorLiveData in asLiveData re-emits the
        // tree when it arrives.
        changed.postValue(true)
    }

    fun setCheckedValue(filter: Filter, checked: Boolean) {
        // Roots are not selectable; the error is reported through FilterHelper.err and this branch
        // changes no selection.
        if (filter.level == FilterLevel.FIRST) {
            FilterHelper.err(null, "Cannot call setCheckedValue() on FilterLevel.FIRST")
        } else if (settings.exactlyOneCheckedLast) {
            //Assume filter.level == FilterLevel.SECOND
            roots.first().children.forEach { it.selected = false }

            // Only the first root's children are cleared, and the given filter is selected
            // whatever checked says, so the last remaining choice cannot be unchecked.
            filter.selected = true

            // With a handler the change is not posted here; asLiveData feeds the handler's
            // selected-values LiveData back into updateFromValuesSet, which posts changed.
            if (prefsHandler != null) {
                prefsHandler.updateSelected(getFlattenedSelectedValuesSet())
            } else {
                changed.postValue(true)
            }
        } else {
            // Checking or unchecking a filter applies the same state to its direct children.
            filter.selected = checked
            filter.children.forEach { it.selected = checked }

            // Any toggle of a third-level filter clears its parent. Example: parent "food"
            // selected with "pizza" and "sushi"; unchecking "pizza" leaves only "sushi", so the
            // flattened set becomes {"sushi"} instead of the parent's value.
            if (filter.level == FilterLevel.THIRD) {
                getParentFor3rd(filter)?.selected = false
            }

            if (prefsHandler != null) {
                prefsHandler.updateSelected(getFlattenedSelectedValuesSet())
            } else {
                changed.postValue(true)
            }
        }
    }

    ////////////////////////////////////////

    /**
     * Return true if there is some family of level 3
     */
    fun anyLevel3(): Boolean {
        // Only second-level children are inspected, since roots themselves are not counted as a
        // level with families.
        return roots.flatMap { it.children }
                .any { it.children.isNotEmpty() }
    }

    /**
     * Toggling the header's switch goes back through setCheckedValue, so selection rules and
     * change propagation are the same for every widget type.
     */
    private fun Filter.toHeaderWidget(
            color: Int = settings.primaryColor,
            showSwitchFilter: Boolean = true
    ): FilterHeaderWidget {
        return FilterHeaderWidget().apply {
            headerText = this@toHeaderWidget.text
            checked = this@toHeaderWidget.selected
            backgroundColor = color
            onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                this@FilterTree.setCheckedValue(this@toHeaderWidget, checked)
            }
            showSwitch = showSwitchFilter
        }
    }

    internal fun Filter.toRowWidget(
            mapLayer: Boolean = false
    ): FilterRowWidget {
        return FilterRowWidget().apply {
            rowText = this@toRowWidget.text
            checked = this@toRowWidget.selected
            tintColor = settings.primaryColor
            rowIcon = this@toRowWidget.icon
            // Layers use the map icon for rows; other usages keep the default icon.
            useMapIcon = mapLayer
            // If filter is not selectable, switch is hidden
            showSwitch = !this@toRowWidget.value.isNullOrBlank()

            // A row whose value is blank shows no switch, so this listener can only fire for
            // filters carrying a value.
            onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                this@FilterTree.setCheckedValue(this@toRowWidget, checked)
            }
        }
    }

    internal fun Filter.toRadioButtonWidget(): FilterRadioButtonWidget {
        return FilterRadioButtonWidget().apply {
            rowText = this@toRadioButtonWidget.text
            checked = this@toRadioButtonWidget.selected
            tintColor = settings.primaryColor
            rowIcon = this@toRadioButtonWidget.icon

            // With exactlyOneCheckedLast, setCheckedValue selects this option whether the radio
            // button reports checked or not.
            onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                this@FilterTree.setCheckedValue(this@toRadioButtonWidget, checked)
            }
        }
    }

    /**
     * Walks the whole tree and compares with ==, so the last second-level filter holding an equal
     * child wins; anything that is not a third-level filter yields null.
     */
    private fun getParentFor3rd(filter: Filter): Filter? {
        var ret: Filter? = null

        roots.process(
                {},
                {},
                { filter3, filter2 ->
                    if (filter == filter3) {
                        ret = filter2
                    }
                }
        )

        return ret
    }

    ////////////////////////////////////////
    private fun List<Filter>.process(
            callback1: (Filter) -> Unit,
            callback2: (Filter) -> Unit,
            callback3: (filter3: Filter, filter2: Filter) -> Unit
    ) {
        // Depth-first: a root's callback runs before its children's, and each third-level callback
        // also receives its parent.
        for (filter1 in this) {
            callback1(filter1)
            for (filter2 in filter1.children) {
                callback2(filter2)
                for (filter3 in filter2.children) {
                    callback3(filter3, filter2)
                }
            }
        }
    }

    /**
     * A visible selected second-level filter contributes only its own text; otherwise its
     * selected, visible third-level children contribute theirs.
     */
    private fun getFlattenedSelectedNotHiddenTexts(): Set<String> {
        val ret = mutableSetOf<String>()
        roots.flatMap { it.children }
                .forEach { filterLvl2 ->
                    when {
                        filterLvl2.selected && !filterLvl2.hidden -> ret.add(filterLvl2.text)
                        else -> {
                            filterLvl2.children
                                    .filter { filterLvl3 -> !filterLvl3.hidden && filterLvl3.selected }
                                    .map { it.text }
                                    .toList()
                                    .apply { ret.addAll(this) }
                        }
                    }
                }

        return ret
    }

    /**
     * Same flattening with lowercased values and no hidden check; this set is what the preferences
     * handler stores, and updateFromValuesSet reverses it.
     */
    private fun getFlattenedSelectedValuesSet(): Set<String> {
        val ret = mutableSetOf<String>()
        roots.flatMap { it.children }
                .forEach { filterLvl2 ->
                    when {
                        filterLvl2.selected -> ret.add(filterLvl2.valueLowerCase)
                        else -> {
                            filterLvl2.children
                                    .filter { filterLvl3 -> filterLvl3.selected }
                                    .map { it.valueLowerCase }
                                    .toList()
                                    .apply { ret.addAll(this) }
                        }
                    }
                }

        return ret
    }

    /**
     * Empty or null parts are dropped, so no dangling divider appears. Examples: join("A", "", " &
     * ") gives "A", join(null, null) gives "".
     */
    private fun join(first:String?, second:String?, divider:String = ","):String{
        return when {
            first.isNullOrEmpty() -> second ?: ""
            second.isNullOrEmpty() -> first
            else -> (first + divider + second)
        }
    }

    fun getActiveFiltersString(): String {
        // partition puts AND roots first; their groups are separated by " & ", the other roots'
        // groups by ", ", and the two parts are joined with " & ".
        return roots.partition { it.type == FilterType.AND }
                .let {filtersAnds ->
                    join(
                            filtersAnds.first.joinToString(" & ") { filter1 ->
                                filter1.activeFiltersForSubtree.joinToString(", ") { filter2 -> filter2.text }
                            },
                            filtersAnds.second.joinToString(", ") { filter1 ->
                                filter1.activeFiltersForSubtree.joinToString(", ") { filter2 -> filter2.text }
                            },
                            " & "
                    )
                }
    }

    /**
     * Keeps one entry per root, each labelled by the root's text, and drops roots with nothing
     * active.
     */
    fun getActiveFiltersGrouped(): List<Pair<String, List<Filter>>> {
        return roots
                .map { it.text to it.activeFiltersForSubtree }
                .filter { it.second.isNotEmpty() }
    }


    fun getValuesForMapLayers(): Map<String, Boolean> {
        val ret = mutableMapOf<String, Boolean>()

        roots.process(
                {},
                {
                    // A later filter with the same value overwrites an earlier entry in the map.
                    ret.put(it.value, it.selected)
                },
                { filterLvl3, filterLvl2 ->
                    ret.put(filterLvl3.value, filterLvl3.selected || filterLvl2.selected)
                }
        )

        return ret
    }

    fun getSelectedValueForMapStyles(): List<String> {
        // Only the first root's options are considered for map styles.
        val filters = roots.first().children.toList()

        if (filters.isEmpty()) {
            return listOf(FilterHelper.err("", "Date problem with options"))
        }

        var ret = filters.filter { filter -> filter.selected }.toMutableList()
        // When nothing is selected, the last option is used as the style.
        if (ret.isEmpty()) {
            ret = mutableListOf(filters.last())
        }

        return ret.map { filter -> filter.value }
    }


    ////////////////////////////////////////

    fun deepCopySimple(updateFrom: Set<String>? = null): FilterTree {
        // The copy is built from an empty ControlFull and gets no prefs handler, so its selection
        // changes post changed directly.
        val ret = FilterTree(control = ControlFull(), settings = settings)
        // The parsed roots of the empty control are discarded in favour of deep copies of this
        // tree's roots.
        ret.roots = this@FilterTree.roots.map { it.deepCopy() }

        if (updateFrom != null) {
            ret.updateFromValuesSet(updateFrom)
        }

        return ret
    }

    ////////////////////////////////////////
    companion object {

        private fun getFilterTreeSettings(
                control: ControlFull,
                sectionColorStringWithoutHex: String
        ): FilterTreeSettings {
            // The section color arrives without "#"; any parse failure falls back to the theme's
            // default section color.
            val sectionColor = try {
                Color.parseColor("#$sectionColorStringWithoutHex")
            } catch (e: Exception) {
                getThemeColor(getAppContext(), R.attr.defaultSectionColor)
            }

            // Settings are JSON in the control's value; a missing value, bad JSON or a null result
            // all fall back to default settings.
            val settings = try {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val controlValue = control.value ?: throw Exception("Missing filter control value")
                moshi.adapter(FilterTreeSettings::class.java)
                        .fromJson(controlValue)
                        ?: throw Exception("Filter settings Parsed as null")
            } catch (e: Exception) {
                FilterTreeSettings()
            }

            // The section color always overrides any primaryColor from the JSON.
            settings.primaryColor = sectionColor

            return settings
        }

        /**
         * Use controlType2 if no control of controlType is found
         */
        fun asLiveData(
                sections: List<SectionFull>,
                controlType: ControlType = ControlType.FILTER,
                forcedSettings: FilterTreeSettings? = null,
                controlType2: ControlType? = null
        ): LiveData<FilterTree> {
            // Only the first section is used; no section or no matching control gives an absent
            // LiveData.
            val mainSection = sections.firstOrNull() ?: return AbsentLiveData.create()
            // controlType2 is tried only when no control has controlType, and a control with a
            // null type never matches it.
            val control = mainSection
                    .controls
                    .firstOrNull { control -> control.type == controlType.value }
                    ?: mainSection
                            .controls
                            .firstOrNull { control -> control.type != null && control.type == controlType2?.value }
                    ?: return AbsentLiveData.create()

            // forcedSettings skips both JSON parsing and section coloring, but the default-value
            // steps below still mutate it.
            val settings = forcedSettings ?: getFilterTreeSettings(
                    control,
                    mainSection.color
            )

            if (settings.allCheckedByDefault){
                //use default values
                settings.defaultValues = FilterParser.allAsDefaults2And3(control)
            }
            // Runs after the all-checked step, so exactlyOneCheckedLast wins when both flags are
            // set.
            if (settings.exactlyOneCheckedLast){
                settings.defaultValues = FilterParser.last2(control)
            }


            return MediatorLiveData<FilterTree>()
                    .apply {
                        // The handler is keyed by section guid and custom postfix, with defaults
                        // lowercased to match valueLowerCase.
                        val prefsHandler = if (settings.savePreferences) {
                            FilterSharedPrefsHandler(mainSection.guid, settings.customPostfix, settings.defaultValues.map { it.lowercase(LOCALE) }.toSet())
                        } else {
                            null
                        }
                        // Always null here, so trees built through asLiveData never start with
                        // hidden filters.
                        val usedValues: Set<String>? = null
                        val filterTree = FilterTree(
                                control = control,
                                settings = settings,
                                prefsHandler = prefsHandler,
                                usedValuesLowercase = usedValues
                        )


                        //Refresh on any filter item changed
                        if (settings.savePreferences) {
                            // Stored selections drive the tree; a null emission clears all
                            // selections.
                            this.addSource(prefsHandler!!.getSelectedLiveData()) { savedValues ->
                                filterTree.updateFromValuesSet(savedValues ?: setOf())
                            }
                        }
                        // Each change re-emits the same FilterTree instance, not a copy.
                        this.addSource(filterTree.changed) { this.postValue(filterTree) }
                    }
        }
    }
}
