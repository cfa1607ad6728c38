/*
 * Shows a debug list of items loaded from the server on demand. The toolbar's load action requests
 * the server's get_xml endpoint, and on a successful response the entities are turned into items.
 * reload then replaces the widget list with one button per item, each opening that item's detail.
 * showData hides loading with an empty list, so nothing appears until load is tapped.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DebugHtmlFragment : BaseDynamicWidgetFragmentV2() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Must be set here, before prepareNavigation passes it to the toolbar.
		sectionTitle = appContext.getString(R.string.debug_HTML_fragment_title)
	}

	override fun prepareNavigation(activity: FragmentActivity) {
		super.prepareNavigation(activity)
		(activity as? MainActivity)?.showToolbar(title = sectionTitle, back = true)
		(activity as MainActivity).handleBottomNavigation(false)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		createMenuItem(appContext.getString(R.string.load),
				Icon("assets://refresh", color = appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable) {
			// Observed with viewLifecycleOwner, so results arriving after the view is destroyed
			// are not delivered.
			CityguideClient.getInstance().import(appContext.getString(R.string.server_base_url) + "editor/public/get_xml").observe(viewLifecycleOwner,
					Observer { response ->
						if (response is ApiSuccessResponse<*>) {
							val responseBody = (response as ApiSuccessResponse<CityguidePreparatorResponse>).body
							val entities = responseBody.entities
									?: return@Observer
							val d = entities.extractItemsFull() ?: return@Observer

							// Posted to the main dispatcher because reload changes the adapter.
							GlobalScope.launch(Dispatchers.Main) {
								reload(d)
							}

						}
					})
		}
	}

	internal fun reload(d: List<ItemFull>) {
		// Returns without changes if the adapter is not yet set.
		val model = w.adapter?.model ?: return
		model.clear()
		for (i in d) {
			// Mutates the item itself, moving its body into textHtml and leaving text empty before
			// detail navigation.
			i.textHtml = i.text
			i.text = ""

			model.add(W.basicButtonWidget().apply {
				// Items without a title show "?".
				title = i.title ?: "?"
				onClickListener = View.OnClickListener {
					navigator?.navigateToDetail(i)
				}
			})
		}
		w.adapter?.updateData(model)
	}

	override fun showData() {
		hideLoading()
		// Starts with an empty model so the list is blank until a load completes.
		val model = MyDynamicWidgetListModel()
		model.clear()
		w.adapter?.updateData(model)
	}
}
