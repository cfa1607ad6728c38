/*
 * Shows a list of mixed widget objects in a RecyclerView, where each item holds its own data and
 * also creates and binds its own view holder. View type ids come from MyMapperContext, which gives
 * each widget class an id the first time that class is registered, so classes must be registered
 * before RecyclerView asks for an item's type. Data comes in through updateData or
 * updateDataUsingDiff, which register classes and then notify. The nested filter reads a source
 * list and publishes its result by replacing model. The adapter also builds a letter index for
 * fast scrolling, and it applies drag moves to model before passing move and swipe events to an
 * optional delegate.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.SectionIndexer

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import java.text.Normalizer

import org.json.JSONArray
import org.json.JSONObject

class MyDynamicWidgetRecyclerAdapter(context: Context, val mapperContext: MyMapperContext) : RecyclerView.Adapter<MyDynamicWidget.DynamicViewHolder>(), Filterable, SectionIndexer,
    SwipeAndDragHelper.SwipeAndDragHelperDelegate {

    private val TAG = MyDynamicWidgetRecyclerAdapter::class.java.simpleName
    protected val context: Context = context.applicationContext
    /**
     * The constructor parameter shadows the property here, so the inflater is built from the
     * context that was passed in, not from its application context.
     */
    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Receives every move and swipe event after the adapter has handled it; when it is null, those
     * events end at the adapter.
     */
    var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate? = null

    protected var parameters: Map<String, Any> = HashMap<String, Any>()

    // Section index in indexed view
    private lateinit var sectionPositions: ArrayList<Int>

    /**
     * model is the list that is displayed. filtredModel is the source list that a newly created
     * filter searches.
     */
    var model: MyDynamicWidgetListModel = MyDynamicWidgetListModel()
    var filtredModel: MyDynamicWidgetListModel = MyDynamicWidgetListModel()

    /**
     * Stays null until setTouchHelper is called, and each widget receives it at bind time either
     * way.
     */
    private var touchHelper: ItemTouchHelper? = null

    /**
     * Turns the view type id back into a class name and uses the first model item of that class as
     * the factory for the holder. If model holds no item of that class, first throws
     * NoSuchElementException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyDynamicWidget.DynamicViewHolder {
        val widgetType = mapperContext.getWidgetClassName(viewType)
        val f = model.first {
            it.javaClass.name == widgetType
        } as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
        Log.i("CREATING", "onCreateViewHolder() for $widgetType")
        return f.getViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return model.size
    }

    /**
     * getViewMapperType throws IllegalArgumentException for an unregistered class, so every item
     * class must be registered before the adapter is notified.
     */
    override fun getItemViewType(position: Int): Int {
        val card = model[position]
        val name = card.javaClass.getName()
        return mapperContext.getViewMapperType(name)
    }

    fun getItemViewTypeForObject(clazz: String): Int {
        return mapperContext.getViewMapperType(clazz)
    }

    /**
     * A pool limit of 0 keeps no spare holders of this type, so every holder of this type that
     * scrolls off is discarded and not reused. The class must already be registered, or the lookup
     * throws.
     */
    fun setNotRecyclableWidgetType(rec: IndexFastScrollRecyclerView?, clazz: String) {
        val type = getItemViewTypeForObject(clazz)
        rec?.recycledViewPool?.setMaxRecycledViews(type, 0)
    }

    /**
     * RecyclerView uses these ids only when stable ids are turned on.
     */
    override fun getItemId(position: Int): Long {
        return model.getId(position)
    }

    fun removeWidget(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) {
        val pos = model.indexOf(widget)
        if (pos != -1) {
            model.removeAt(pos)
            notifyItemRemoved(pos)
        }
    }

    /**
     * Only registers the class and sends the insert notification at the widget's current index, so
     * the widget is expected to be in model already.
     */
    fun addWidget(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) {
        val name = widget.javaClass.getName()
        mapperContext.register(name)
        val pos = model.indexOf(widget)
        notifyItemInserted(pos)
    }

    fun changePositonOfWidget() {
    }

    private fun registerWidgetsIfYouNeed() {
        model.forEach { m ->
            val widget = m as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
            val name = widget.javaClass.getName()
            mapperContext.register(name)
        }
    }

    /**
     * The diff compares the current items with the new ones before model is cleared. Updates are
     * dispatched last, after model holds the new items and their classes are registered, so the
     * type lookups that the dispatch triggers succeed.
     */
    fun updateDataUsingDiff(model: MyDynamicWidgetListModel) {
        val diffRes = DiffUtil.calculateDiff(DynamicWidgetDiffUtil.WidgetDiffCallback(this.model.getItems(), model.getItems()))
        this.model.removeAll { true }
        this.model.addAll(model.getItems())
        filtredModel = model
        registerWidgetsIfYouNeed()
        diffRes.dispatchUpdatesTo(this)
    }

    @Deprecated(message = "Should be only one method", replaceWith = ReplaceWith("updateDataUsingDiff(model)"))
    fun updateDataUsingDiffByIdStr(model: MyDynamicWidgetListModel) {
        updateDataUsingDiff(model)
    }

    /**
     * Both fields then point to the same list object, and the whole view is rebound.
     */
    fun updateData(model: MyDynamicWidgetListModel) {
        this.model = model
        filtredModel = model
        registerWidgetsIfYouNeed()
        notifyDataSetChanged()
    }

    /**
     * The widget is looked up by the holder's layout position. Any exception, such as an index out
     * of range, is logged and not rethrown.
     */
    override fun onViewRecycled(holder: MyDynamicWidget.DynamicViewHolder) {
        super.onViewRecycled(holder)
        try {
            val widget = model[holder.layoutPosition] as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
            widget.onViewRecycled(holder)
        } catch (e: Exception) {
            Log.e("onViewRecycled error: ", e.message ?: "")
        }
    }

    fun updateWidget(widget: MyDynamicWidget<*>) {
        val pos = model.getItems().indexOf(widget)
        if (pos != -1) {
            notifyItemChanged(pos)
        }
    }

    /**
     * The accessibility delegate is set on every bind because holders are reused across widgets.
     * The generic bind runs before the widget's own bind.
     */
    override fun onBindViewHolder(holder: MyDynamicWidget.DynamicViewHolder, position: Int) {
        val widget = model[position] as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
        ViewCompat.setAccessibilityDelegate(holder.itemView, EtAccessibilityDelegate(widget))
        widget.bindDefault(holder)
        widget.bind(holder)
        widget.bindItemTouchHelper(holder, touchHelper)
    }

    /**
     * Created on first use with the filtredModel of that moment. The cached filter keeps that list
     * until setFilter replaces it.
     */
    override fun getFilter(): Filter {
        if (customFilter == null) {
            customFilter = CustomFilter(filtredModel, this)
        }
        return customFilter!!
    }

    private var customFilter: CustomFilter? = null

    fun getFilter_2(): CustomFilter? {
        return customFilter
    }

    fun setFilter(filter: CustomFilter?) {
        customFilter = filter
    }

    class CustomFilter(filterList: MyDynamicWidgetListModel, adapter: MyDynamicWidgetRecyclerAdapter) : Filter() {
        internal var adapter: MyDynamicWidgetRecyclerAdapter
        internal var filterList: MyDynamicWidgetListModel

        init {
            this.filterList = filterList
            this.adapter = adapter
        }

        companion object {
            /**
             * org.json's put drops a key whose value is null, so getFilterString("ab") gives a
             * searchText key but no firstLetters key, and that missing key means the criterion is
             * unset.
             */
            fun getFilterString(searchText: String? = null, firstLetters: String? = null, groups: ArrayList<String>? = null): String {
                val jsonObj = JSONObject()
                jsonObj.put("searchText", searchText)
                jsonObj.put("firstLetters", firstLetters)
                val js = JSONArray(groups)
                jsonObj.put("groups", js)
                return jsonObj.toString()
            }
        }

        /**
         * Android runs this on a worker thread. A constraint that is not JSON makes the JSONObject
         * constructor throw JSONException. Each set criterion filters the full filterList on its
         * own and overwrites results, so when several criteria are set, the last one in the order
         * search text, first letters, groups wins.
         */
        protected override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val jsonObj = JSONObject(constraint.toString())
            var filtred = false
            var searchText: String? = null
            var firstLetters: String? = null
            var groups: Any? = null
            if (jsonObj.has(("searchText"))) {
                searchText = jsonObj.getString("searchText")
            }
            if (jsonObj.has(("firstLetters"))) {
                firstLetters = jsonObj.getString("firstLetters")
            }
            if (jsonObj.has(("groups"))) {
                groups = jsonObj.getJSONArray("groups")
            }

            val results = Filter.FilterResults()

            // The match is a case-insensitive substring match. With "ab", the items "Cab", "Abe"
            // and "Dog" become "CAB", "ABE" and "DOG", so Cab and Abe are kept.
            if (searchText != null && searchText != null && searchText.length > 0) {
                searchText = searchText.uppercase()
                val filteredModel = MyDynamicWidgetListModel()
                var i = 0
                val size = filterList.size
                while (i < size) {
                    val s = filterList[i].searchText.uppercase()
                    if (s.contains(searchText)) {
                        filteredModel.add(filterList[i])
                    }
                    i++
                }
                results.count = filteredModel.size
                results.values = filteredModel
                filtred = true
            }

            // The match is a case-insensitive prefix match. With "ab", of "Cab", "Abe" and "Dog"
            // only Abe is kept.
            if (firstLetters != null && firstLetters != null && firstLetters.length > 0) {
                firstLetters = firstLetters.uppercase()
                val filteredModel = MyDynamicWidgetListModel()
                var i = 0
                val size = filterList.size
                while (i < size) {
                    val s = filterList[i].searchText.uppercase()
                    if (s.startsWith(firstLetters)) {
                        filteredModel.add(filterList[i])
                    }
                    i++
                }
                results.count = filteredModel.size
                results.values = filteredModel
                filtred = true
            }

            // A widget is kept if any of its groups equals any requested group. The added flag
            // stops a widget with several matching groups from being added twice.
            if (groups != null && (groups as JSONArray).length() > 0) {
                val filtredModel = MyDynamicWidgetListModel()

                filterList.forEach { f ->
                    val widget = f as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
                    var added = false
                    if (widget.groups.size > 0) {
                        widget.groups.forEach { widgetGroup ->
                            var i = 0
                            val length = groups.length()
                            while (i < length) {
                                val group = groups.getString(i)
                                if ((group == widgetGroup) && !added) {
                                    filtredModel.add(widget)
                                    added = true
                                }
                                i++
                            }
                        }
                    }
                }

                results.count = filtredModel.size
                results.values = filtredModel
                filtred = true
            }

            // When no criterion is set, the unfiltered source list itself is returned.
            if (!filtred) {
                results.count = filterList.size
                results.values = filterList
            }

            return results
        }

        /**
         * Android calls this on the main thread. model is replaced by the result list, which may
         * be filterList itself, and the whole view is rebound.
         */
        protected override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            adapter.model = results.values as MyDynamicWidgetListModel
            adapter.notifyDataSetChanged()
        }
    }

    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

    /**
     * Each section is a distinct leading letter with its accent stripped, and digits share "#". i
     * counts every item, so positions are adapter positions. For example, "Émile", "Eva", "3D" give
     * sections [E, #] at positions [0, 2]. This call must run before getPositionForSection.
     */
    override fun getSections(): Array<Any?> {
        val sections = ArrayList<String>(26)
        sectionPositions = ArrayList<Int>(26)
        var i = 0
        for (m in model) {
            val widget = m as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
            // Items with empty search text start no section but still advance i.
            if (widget.searchText.length > 0) {
                val section = Character.toUpperCase(widget.searchText[0])
                var sectionNormalized = stripAccents(section.toString())
                if (Character.isDigit(section)) {
                    sectionNormalized = "#"
                }
                if (!sections.contains(sectionNormalized)) {
                    sections.add(sectionNormalized)
                    sectionPositions.add(i)
                }
            }
            i++
        }
        return sections.toArray()
    }

    /**
     * NFD splits "É" into "E" plus a combining acute accent, and the regex then removes the
     * accent, which leaves "E".
     */
    fun stripAccents(s: String): String {
        val string = Normalizer.normalize(s, Normalizer.Form.NFD)
        val regex = Regex("\\p{InCombiningDiacriticalMarks}+")
        return regex.replace(string, "")
    }

    /**
     * sectionPositions is lateinit, so a call before getSections throws
     * UninitializedPropertyAccessException. sectionIndex must be below the number of sections
     * returned.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        // section to position in underliying view
        return sectionPositions[sectionIndex]
    }

    override fun onLastViewMoved(oldPosition: Int, newPosition: Int) {
        swipeAndDragHelperDelegate?.onLastViewMoved(oldPosition, newPosition)
    }

    /**
     * For example, moving from 1 to 3 in [A, B, C, D] gives [A, C, D] after the removal and [A, C,
     * D, B] after the insert.
     */
    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        // The item is moved in model before notifying and before forwarding to the
        // delegate.
        val targetW = model.get(oldPosition)
        model.removeAt(oldPosition)
        model.add(newPosition, targetW)
        notifyItemMoved(oldPosition, newPosition)
        swipeAndDragHelperDelegate?.onViewMoved(oldPosition, newPosition)
    }

    /**
     * The adapter leaves model unchanged on a swipe. Only the delegate is told.
     */
    override fun onViewSwiped(position: Int) {
        swipeAndDragHelperDelegate?.onViewSwiped(position)
    }

    fun setTouchHelper(touchHelper: ItemTouchHelper) {
        this.touchHelper = touchHelper
    }
}
