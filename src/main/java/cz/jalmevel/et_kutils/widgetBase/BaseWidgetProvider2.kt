/*
 * Holds the views, adapter and flags that IBaseWidgetFragment's default methods work on. Each
 * starts null or false until those methods or the owner fill it in. onCreateView runs the
 * interface's default first and only then passes scrollBarHeight to the recycler view, so
 * scrollBarHeight must be set before the view is created.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView

/**
 * The state behind [IBaseWidgetFragment]: a fragment holds one and forwards its lifecycle to it.
 * [scrollBarHeight] keeps the bottom of the alphabet scroller free.
 */
abstract class BaseWidgetProvider2 : IBaseWidgetFragment {
    override var rootView: View? = null
    override var recyclerView: IndexFastScrollRecyclerView? = null
    override var progressBarFrameLayout: FrameLayout? = null
    override var containerCoordinatorLayout: CoordinatorLayout? = null
    override var dataLoaded: Boolean = false
    override var isObserverSet: Boolean = false
    override var swipeAndDragHelperType: SwipeAndDragHelper.Type? = null
    override var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate? = null
    override var layoutManager: RecyclerView.LayoutManager? = null
    override var reloadFunc: (() -> Unit)? = null
    override var adapter: MyDynamicWidgetRecyclerAdapter? = null
    override var swipeLayout: SwipeRefreshLayout? = null
    /**
     * False for this class, but they are overrides and so stay open: a subclass may override them
     * again.
     */
    override val showAlphabetScroller: Boolean = false
    override val accessibilityIsList: Boolean = false
    var scrollBarHeight: Int = 0

    /**
     * Uses the root view's context once it exists and the application context before that, so an
     * adapter can be made without a view.
     */
    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter =
        MyDynamicWidgetRecyclerAdapter(rootView?.context ?: appContext, MyMapperContext())

    /** Shows the widgets of [model]. */
    fun setData(model: MyDynamicWidgetListModel) {
        // Does nothing while no adapter has been set.
        adapter?.updateData(model)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after the default onCreateView and reaches the recycler view as it stands then.
        // With no recycler view it is skipped, and later changes of scrollBarHeight are not passed
        // on.
        recyclerView?.indexBarBottomMarginPx = scrollBarHeight
        return view
    }
}
