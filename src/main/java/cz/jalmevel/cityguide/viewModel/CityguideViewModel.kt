/*
 * Exposes database-backed LiveData streams for the city guide's screens: sections, items, search
 * results, map filter trees, POIs and message counts. Most streams are driven by a MutableLiveData
 * key (a guid, a list of guids, URLs or search text) that a screen sets, and switchMap replaces
 * the running query whenever that key changes. The two filter trees chain on sectionsEager, so
 * they also follow sectionGuid. The search text feeds an item query and a section query, and
 * mediatorLiveData merges their results into one sorted list.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.sqlite.db.SimpleSQLiteQuery
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.FilterTreeSettings
import cz.jalmevel.cityguide.fragment.Booking
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.QueryHelper
import cz.jalmevel.cityguide.preparator.SectionDao
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.normalize

/**
 * Each stream is created lazily on first access, and the ViewModel keeps it across configuration
 * changes.
 */
class CityguideViewModel : ViewModel() {
    // ####################### SECTION
    val sectionGuid: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }

    /**
     * Besides serving screens directly, this is the source for layerFilterTree and
     * styleFilterTree, so setting sectionGuid rebuilds both.
     */
    val sectionsEager: LiveData<List<SectionFull>> by lazy {
        switchMap(sectionGuid) { App.database.sectionDao().loadFullPre21(it) }
    }

    /**
     * Shares the sectionGuid key with sectionsEager but loads its sections through a
     * QueryHelper-built query.
     */
    val sectionsEagerForProtravel: LiveData<List<SectionFull>> by lazy {
        switchMap(sectionGuid) { App.database.sectionDao().loadFullByQuery(QueryHelper.getSectionsForSection(it)) }
    }

    // ####################### ITEM
    val itemGuid: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }

    val itemEager: LiveData<ItemFull?> by lazy {
        switchMap(itemGuid) { App.database.itemDao().loadByGuid(it) }
    }

    // ####################### ITEMS
    val itemsGuid: MutableLiveData<List<Long>> by lazy { MutableLiveData<List<Long>>() }

    /**
     * The whole guid list goes to one DAO call, and posting a new list replaces the previous
     * query.
     */
    val itemsEager: LiveData<List<ItemFull>?> by lazy {
        switchMap(itemsGuid) { App.database.itemDao().loadByGuids(it) }
    }

    // ###################### DASHBOARD
    val sectionsDashboard: LiveData<List<SectionBrief>?> by lazy { App.database.sectionDao().loadBriefRoots() }

    // ###################### TABBAR
    val sectionsTabbar: LiveData<List<SectionBrief>?> by lazy { AbsentLiveData.create<List<SectionBrief>?>() }

    // ###################### ACTIONBAR
    val sectionsActionBar: LiveData<List<SectionBrief>?> by lazy { AbsentLiveData.create<List<SectionBrief>?>() }

    /**
     * Plain nullable map, not LiveData, so readers see changes only when they read it again.
     */
    var newCountMap: HashMap<Long, Int>? = null

    // ###################### Control
    val controlsRootActionBar: LiveData<List<Control>> by lazy { DB.controlDao().loadRootByType(ControlType.ACTION_BAR_ICON.value) }

    // ###### DEPRECATED
    @Deprecated("urcite jde lip")
    val pinpointMsg: LiveData<List<ItemFull>?> by lazy { App.database.itemDao().loadBySectionUrl(SectionDao.NEWS_URL) }

    @Deprecated("urcite jde lip")
    val pinpointEvents: LiveData<List<ItemFull>?> by lazy { App.database.itemDao().loadBySectionUrl(SectionDao.EVENTS_URL) }

    /**
     * Runs the same query as pinpointEvents but through its own lazy instance, so it is a separate
     * database observation.
     */
    val dashboardEvents: LiveData<List<ItemFull>?> by lazy { App.database.itemDao().loadBySectionUrl(SectionDao.EVENTS_URL) }

    // ###################### FILTER TREE
    val layerFilterTree: LiveData<FilterTree> by lazy {
        switchMap(sectionsEager) {
            // If sectionignoreHiddenAndPassed leaves nothing, AbsentLiveData is returned instead
            // of building a FilterTree from an empty list.
            val sec = sectionignoreHiddenAndPassed(it)
            if (sec.isEmpty()) {
                AbsentLiveData.create()
            } else {
                FilterTree.asLiveData(sec, ControlType.MAPBOX_LAYER_FILTER, FilterTreeSettings.mapboxLayer)
            }
        }
    }

    /**
     * Uses the same pipeline as layerFilterTree, but with the style-change control type and style
     * settings.
     */
    val styleFilterTree: LiveData<FilterTree> by lazy {
        switchMap(sectionsEager) {
            val sec = sectionignoreHiddenAndPassed(it)
            if (sec.isEmpty()) {
                AbsentLiveData.create()
            } else {
                FilterTree.asLiveData(sec, ControlType.MAPBOX_STYLE_CHANGE, FilterTreeSettings.mapboxStyle)
            }
        }
    }

    // ###################### MAPPER
    val searchText = MutableLiveData<String>()

    val searchListItems: LiveData<List<ItemFull?>?> by lazy {
        switchMap(searchText) { text: String ->
            if (!text.isEmpty()) {
                // Splits on single spaces, so "old town" gives ["old", "town"]; a double space
                // yields an empty word whose pattern "%%" matches any non-null searchText.
                val stext = text.split(" ")

                var sql = ""
                val likeArgs = mutableListOf<String>()
                for (it in stext) {
                    // Each word adds an AND clause, so every word must occur in searchText; "old
                    // town" binds "%old%" and "%town%" as parameters rather than splicing them
                    // into the SQL.
                    sql += "AND Item.searchText LIKE ? "
                    likeArgs.add("%$it%")
                }

                val normalizedText = text.normalize()
                // The first placeholder takes the whole normalized phrase against titleNormalized,
                // and the remaining ones take the raw per-word patterns in the same order as the
                // AND clauses. Rows with empty columns are excluded from each branch.
                val query = SimpleSQLiteQuery(
                        "SELECT * from Item WHERE " +
                                "(Item.titleNormalized <> '' AND Item.titleNormalized LIKE ?) OR " +
                                "(Item.searchText <> '' $sql)",
                        arrayOf<Any?>("%$normalizedText%", *likeArgs.toTypedArray()))

                return@switchMap DB.itemDao().loadBySearchTextRaw(query)
            } else return@switchMap AbsentLiveData.create<List<ItemFull?>?>()
        }
    }

    val searchListSections: LiveData<List<SectionFull?>?> by lazy {
        switchMap(searchText) { text: String ->
            if (!text.isEmpty()) {
                val stext = text.split(" ")

                var sql = ""
                val likeArgs = mutableListOf<String>()
                for (it in stext) {
                    sql += "AND Section.searchText LIKE ? "
                    likeArgs.add("%$it%")
                }

                val normalizedText = text.normalize()
                // This mirrors the item search, but is limited to Section.type = 4 and compares
                // the normalized phrase with title. The outer parentheses make the type condition
                // apply to both alternatives.
                val query = SimpleSQLiteQuery(
                        "SELECT * from Section WHERE Section.type = 4 AND " +
                                "((Section.title <> '' AND Section.title LIKE ?) OR " +
                                "(Section.searchText <> '' $sql))",
                        arrayOf<Any?>("%$normalizedText%", *likeArgs.toTypedArray()))

                return@switchMap DB.sectionDao().loadBySearchTextRaw(query)
            } else return@switchMap AbsentLiveData.create<List<SectionFull?>?>()
        }
    }

    /**
     * Each handler rebuilds the list from its fresh value plus the other stream's last value, so
     * whichever search emits second produces the complete list. Entries sort by item title,
     * falling back to section title, and compareValues puts null titles first.
     */
    val mediatorLiveData: MediatorLiveData<List<ListItem>> by lazy {
        val reuslt = MediatorLiveData<List<ListItem>>().apply {
            addSource(searchListItems) {
                val list = (it?.mapTo(mutableListOf()) { ListItem(it, null) }
                        ?: mutableListOf())
                        .also { it.addAll((searchListSections.value?.map { ListItem(it, null) } ?: emptyList())) }
                value = list.sortedWith(Comparator { o1, o2 -> compareValues(o1.item?.title ?: o1.section?.title, o2.item?.title ?: o2.section?.title) })
            }
            addSource(searchListSections) {
                val list = (it?.mapTo(mutableListOf()) { ListItem(it, null) }
                        ?: mutableListOf())
                        .also { it.addAll((searchListItems.value?.map { ListItem(it, null) } ?: emptyList())) }
                value = list.sortedWith(Comparator { o1, o2 -> compareValues(o1.item?.title ?: o1.section?.title, o2.item?.title ?: o2.section?.title) })
            }
        }

        reuslt
    }

    // ###################### MAPPING POI
    val itemPoisUrls: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }

    val itemPois by lazy {
        switchMap(itemPoisUrls) {
            // An empty URL list skips the database and yields AbsentLiveData.
            if (it.isEmpty()) {
                AbsentLiveData.create()
            } else {
                val reuslt = App.database.itemDao().loadByUrls(it)
                return@switchMap reuslt
            }
        }
    }

    // ################## MESSENGER COUNTS
    val newMsgCount: LiveData<Int?> by lazy {
        // Emits getCount() minus getCountVisible(); for example, 10 total and 7 visible gives 3.
        val lifeDataCount = App.database.userMessageDao().getCount()
        val lifeDataCountNew = App.database.userMessageDao().getCountVisible()
        MediatorLiveData<Int?>().apply {
            // Both handlers capture these locals, so each one recomputes the difference with the
            // other source's latest value. A source that has not emitted yet, or that emits null,
            // counts as 0.
            var lastCountAll: Int = 0
            var lastCountNew: Int = 0
            addSource(lifeDataCount) { countAll ->
                lastCountAll = countAll ?: 0
                this.value = (lastCountAll - lastCountNew)
            }
            addSource(lifeDataCountNew) { countNew ->
                lastCountNew = countNew ?: 0
                this.value = (lastCountAll - lastCountNew)
            }
        }
    }

    // ###################### COMMON LIST
    val section2Guid: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }

    /**
     * Works like sectionsEagerForProtravel, but is keyed by section2Guid and built with
     * QueryHelper.getSections.
     */
    val sections2 by lazy {
        switchMap(section2Guid) { App.database.sectionDao().loadFullByQuery(QueryHelper.getSections(it)) }
    }

    // ################ BOOKINGS
    val booking by lazy { Booking() }
}
