/*
 * Builds a tabbed pager from `containerTypes`. Each entry yields a coloured HTML text page and an
 * inflated tab header with its title, icon and a top-rounded background in the same colour. The
 * pages go into a `WizardPagerAdapter` on the `CustomViewPager`, and the `TabLayout` is then
 * linked to it. The tab headers are attached afterwards in list order, so index i of either list
 * matches page i. Unselected tabs sit 20dp lower than the selected one, which makes the active tab
 * look raised.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.tabs.TabLayout
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.ContainerType
import cz.jalmevel.cityguide.view.CustomViewPager
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ContainnerWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

	/**
	 * One page and one tab are created per entry. When this is null, bind adds no pages and no tab
	 * views.
	 */
	var containerTypes: ArrayList<ContainerType>? = null

	override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
		val v = holder.itemView

		// vytvorim s tabu s layoutom layout_container_tab
		// k tabu dam textview s nazvom tabki
		val listTv = ArrayList<TextView>()
		val listTabs = ArrayList<View>()

		// Pages and tab views go into parallel lists in the same order, so `listTabs[i]` later
		// belongs to the tab of page i.
		containerTypes?.forEach { ct ->
			val textView = TextView(v.context).apply {
				layoutParams = ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				)
				// The text is parsed as HTML, so markup in `ct.text` shows as formatting.
				text = Html.fromHtml(ct.text)
				setPadding(getDp(16), getDp(16), getDp(16), getDp(16))
				setBackgroundColor(ct.color)
				// This adds no extra spacing and uses a 1.5 multiplier, so a 20px line becomes
				// 30px.
				setLineSpacing(0f, 1.5f)
				setTextColor(ct.textColor)
			}
			listTv.add(textView)

			// Tab views are inflated from the item view's context. With a null root, the
			// inflated view gets no layout params, so they are set below.
			val tabView = LayoutInflater.from(v.context)?.inflate(R.layout.layout_container_tab,null)
			val titleTv = tabView?.findViewById<TextView>(R.id.titleTextView)
			titleTv?.text = ct.name

			tabView?.apply {
				findViewById<TextView>(R.id.titleTextView).apply {
					setTextColor(ct.textColor)
				}
				findViewById<AppCompatImageView>(R.id.iconImageView).apply {
					setImageDrawable(ct.icon)
				}
				// Inflating with a null root leaves the view without params, so MATCH_PARENT is
				// set here to make the header fill its tab slot.
				layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)

				// The tab uses the same colour as its page, so header and page read as one block.
				setTabBackground(findViewById<LinearLayout>(R.id.contentLinearLayout),ct.color)

				listTabs.add(this)
			}

		}

		val viewPagerAdapter = WizardPagerAdapter(listTv)

		v.findViewById<CustomViewPager>(R.id.viewPager)!!
			.apply {
				adapter = viewPagerAdapter
				setSwipeEnabled(true)
				setCountBiggestContent(true)
				// The limit equals the page count, so all pages stay created. For example, 3 types
				// keep 3 pages alive.
				offscreenPageLimit = listTv.size
			}
			.also { vp ->

				v.findViewById<TabLayout>(R.id.tabLayout)!!
					.apply {
						// `setupWithViewPager` builds the tabs from the adapter, so custom views
						// can only be attached after this call.
						setupWithViewPager(vp)

						addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
							override fun onTabReselected(tab: TabLayout.Tab?) {
							}

							// Both callbacks reassign the changed params so the tab is laid out
							// again with its new top margin.
							override fun onTabUnselected(tab: TabLayout.Tab?) {
								(tab?.view?.layoutParams as? ViewGroup.MarginLayoutParams).let {
									it?.topMargin = getDp(20)
									tab?.view?.layoutParams = it
								}
							}

							override fun onTabSelected(tab: TabLayout.Tab?) {
								(tab?.view?.layoutParams as? ViewGroup.MarginLayoutParams).let {
									it?.topMargin = getDp(0)
									tab?.view?.layoutParams = it
								}
							}

						})

						// Tabs after the first start with the unselected 20dp margin, because tab
						// 0 is the one selected.
						for (i in 0 until tabCount) {
							getTabAt(i)?.customView = listTabs[i]
							if (i > 0){
								(getTabAt(i)?.view?.layoutParams as? ViewGroup.MarginLayoutParams).let {
									it?.topMargin = getDp(20)
									getTabAt(i)?.view?.layoutParams = it
								}
							}
						}

						selectTab(getTabAt(0))
					}

			}
	}

	/**
	 * The radii array holds x,y pairs clockwise from top-left. Only the top corners get a 10dp
	 * radius, so the tab's bottom edge meets the page squarely.
	 */
	fun setTabBackground(view: View, color: Int) {
		val outerR = getDp(10f).toFloat()
		val innerR = 0f
		val radii = floatArrayOf(
			outerR, outerR, // TopLeft
			outerR, outerR, // Top Right
			innerR, innerR, //Bottom right
			innerR, innerR //Bottom left
		)
		val roundRectShape = RoundRectShape(radii, null, null)

		ShapeDrawable(roundRectShape).apply {
			paint.apply {
				this.color = color
			}
		}.let {
			view.background = it
		}
	}

	/**
	 * This layout must contain the `viewPager` and `tabLayout` ids that bind looks up.
	 */
	@get:LayoutRes
	override val viewLayoutId = R.layout.widget_container
}
