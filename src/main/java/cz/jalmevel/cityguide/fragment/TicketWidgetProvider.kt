/*
 * Supplies TicketListFragment's widget list: a recycler adapter built on the fragment's activity,
 * list-style accessibility, and a swipe-only helper whose delegate deletes drafts.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper

class TicketWidgetProvider(private val fragment: TicketListFragment): BaseWidgetProvider2() {

    override val accessibilityIsList: Boolean
        get() = true

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        // The fragment must be attached here, since its activity is asserted non-null.
        return MyDynamicWidgetRecyclerAdapter(fragment.activity!!, MyMapperContext())
    }

    override fun initAdditional() {
        super.initAdditional()
        // The 100 dp scroll bar height is set only when c.toolbarType differs from 1.
        if (c.toolbarType != 1) {
            scrollBarHeight = getDp(100)
        }
        swipeAndDragHelperType = SwipeAndDragHelper.Type.SWIPE
        swipeAndDragHelperDelegate = SwipeDelegate(this, fragment)
    }

}
