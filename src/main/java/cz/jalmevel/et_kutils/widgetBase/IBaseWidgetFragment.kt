/*
 * Default implementation of a fragment's list screen, for a fragment that delegates its view
 * lifecycle calls here and supplies the mutable state properties. onCreateView inflates and caches
 * the root and its child views only while they are null. It creates the adapter, and the
 * swipe/drag touch helper if configured, only once. onActivityCreated then calls
 * setValueForObservers on every call, setObservers only the first time, and finally loadData.
 * showLoading and hideLoading look the overlay up through containerCoordinatorLayout, so they do
 * nothing until onCreateView has cached it.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView

interface IBaseWidgetFragment {
    val fragmentLayoutId: Int
        get() = R.layout.refresh_dynamic_base_fragment

    val fragmentMainListId: Int
        get() = R.id.fragmentDynamicBaseRecyclerView
    /**
     * Each cached view below is looked up only while null, so a recreated fragment view reuses the
     * hierarchy found the first time.
     */
    var rootView: View?
    var recyclerView: IndexFastScrollRecyclerView?
    var progressBarFrameLayout: FrameLayout?
    var containerCoordinatorLayout: CoordinatorLayout?
    var dataLoaded: Boolean
    /**
     * Set by onActivityCreated before setObservers runs, so observers are registered once per
     * implementer instance even when the view is recreated.
     */
    var isObserverSet: Boolean
    var swipeAndDragHelperType: SwipeAndDragHelper.Type?
    var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate?
    var layoutManager: RecyclerView.LayoutManager?
    var reloadFunc: (() -> Unit)?
    var adapter: MyDynamicWidgetRecyclerAdapter?
    fun createAdapter(): MyDynamicWidgetRecyclerAdapter
    val showAlphabetScroller: Boolean
    var swipeLayout: SwipeRefreshLayout?
    fun loadData() {
    
    }

    val accessibilityIsList: Boolean

    fun setValueForObservers() {
    
    }

    fun setObservers() {
    
    }

    fun initAdditional() {
    
    }

    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Reusing the cached root means later onCreateView calls return the same view tree instead
        // of inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(fragmentLayoutId, container, false)!!
        }
        if (containerCoordinatorLayout == null) {
            containerCoordinatorLayout = rootView?.findViewById(R.id.containerCoordinatorLayout)
        }
        if (recyclerView == null)
            recyclerView = rootView?.findViewById(fragmentMainListId)
        if (progressBarFrameLayout == null)
            progressBarFrameLayout = rootView?.findViewById(R.id.fl_loading)

        // Captured before the adapter is assigned, so the touch-helper block below runs only on
        // the call that created the adapter.
        val adapterCreated = adapter == null
        if (adapter == null) {
            adapter = createAdapter()
            recyclerView?.adapter = adapter

            // weight system init
            initWeightSystem()

            // additional initialisation
            initAdditional()
        }

        if (layoutManager == null) {
            layoutManager = LinearLayoutManager(rootView?.context)
        }
        // Assigned on every call, including when the layout manager already existed.
        recyclerView?.layoutManager = layoutManager
        // The adapter must implement SwipeAndDragHelperDelegate here, or the cast throws
        // ClassCastException. The helper is attached once, together with the kept adapter.
        if (adapterCreated && swipeAndDragHelperType != null) {
            val swipeAndDragHelper =
                SwipeAndDragHelper((adapter as SwipeAndDragHelper.SwipeAndDragHelperDelegate), swipeAndDragHelperType!!)
            (adapter as MyDynamicWidgetRecyclerAdapter).swipeAndDragHelperDelegate = swipeAndDragHelperDelegate
            val touchHelper = ItemTouchHelper(swipeAndDragHelper as ItemTouchHelper.Callback)
            adapter?.setTouchHelper(touchHelper)
            touchHelper.attachToRecyclerView(recyclerView)
        }

        if (showAlphabetScroller) {
            recyclerView?.setAplphabetScroller()
        }

        // Unlike the views above, this is looked up again on each call.
        swipeLayout = rootView?.findViewById(R.id.swipeRefreshLayout)
        swipeLayout?.setOnRefreshListener {
            reloadFunc?.invoke()
        }

        // Called with no function, so refresh starts disabled and reloadFunc is cleared; an
        // implementer enables it by calling swipeToRefresh with a function afterwards.
        this.swipeToRefresh()

        return rootView
    }

    fun onActivityCreated(savedInstanceState: Bundle?) {
        setValueForObservers()
        // setValueForObservers runs on every activity creation, but setObservers runs only while
        // this flag is still false.
        if (!isObserverSet) {
            isObserverSet = true

            setObservers()
        }

        loadData()
    }

    fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
    
    }

    fun onDestroyView() {
    
    }

    fun showLoading(text: String? = null) {
        // The overlay is found inside containerCoordinatorLayout, not through
        // progressBarFrameLayout, so it needs the coordinator to be cached.
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)?.visibility = View.VISIBLE
        if (text != null) {
            containerCoordinatorLayout?.findViewById<View>(R.id.progressBarText)
                ?.let { (it as? TextView)?.text = text }
            containerCoordinatorLayout?.findViewById<View>(R.id.progressBarText)?.visibility =
                View.VISIBLE
        } else {
            containerCoordinatorLayout?.findViewById<View>(R.id.progressBarText)?.visibility =
                View.GONE
        }
    }

    fun hideLoading() {
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)?.visibility =
            View.GONE
        containerCoordinatorLayout?.findViewById<View>(R.id.progressBarText)?.visibility =
            View.GONE
    }

    // Stretches weighted items so that the list fills the free space of the recycler view
    fun initWeightSystem() {
        // The listener stays registered, so the stretching below runs again on every global layout
        // pass.
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val model =
                    (recyclerView?.adapter as? MyDynamicWidgetRecyclerAdapter)?.model
                val height = recyclerView?.height

                var innerItemsHeight = 0
                // Totals the heights of the child views currently laid out; a missing child counts
                // as 0.
                for (x in 0..recyclerView?.childCount!!) {
                    innerItemsHeight += recyclerView?.getChildAt(x)?.height ?: 0
                }

                // When the items already fill or overflow the recycler height, nothing is
                // stretched.
                if (innerItemsHeight >= height!!) {
                    return
                }

                var weightSum = 0
                var neededHeight = 0
                model?.forEachIndexed { i, widget ->
                    if (widget.weight != null) {
                        weightSum += widget.weight!!
                        neededHeight = neededHeight.plus(recyclerView?.getChildAt(i)?.height ?: 0)
                    }
                }

                // Example: recycler height 1000, children total 600, weighted children of height
                // 100 and 100 with weights 1 and 3 give neededHeight 200 + 400 = 600, split into
                // 150 and 450.
                neededHeight = neededHeight.plus(height - innerItemsHeight)

                // Model item i is paired with attached child i, so the weights apply to the
                // children in their current order.
                model?.forEachIndexed { i, widget ->
                    if (widget.weight != null) {
                        val proportion = widget.weight!!.toFloat() / weightSum.toFloat()
                        recyclerView?.getChildAt(i)?.apply {
                            // Setting minimumHeight as well as the layout params keeps the child
                            // from measuring smaller than its share.
                            layoutParams.height = (neededHeight.times(proportion)).toInt()
                            minimumHeight = (neededHeight.times(proportion)).toInt()
                        }
                    }
                }
            }
        })
    }

    fun swipeToRefresh(func: (() -> Unit)? = null) {
        // A null func disables both the pull gesture and nested scrolling; any non-null func
        // enables both.
        this.swipeLayout?.isEnabled = func != null
        this.swipeLayout?.isNestedScrollingEnabled = func != null
        this.reloadFunc = func
    }
}
