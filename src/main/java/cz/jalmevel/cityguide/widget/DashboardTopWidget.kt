/*
 * Binds the header row of a RecyclerView list. It sets the row height, pushes the settings icon
 * down by a top inset, attaches its click listener and, when given, sets the main image. All
 * fields are read only during bind, so they must be set first.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class DashboardTopWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

	/**
	 * This value, in pixels, is applied as the settings icon's top margin.
	 */
	var topInset = 0

	/**
	 * Keeps WRAP_CONTENT unless a pixel height is assigned.
	 */
	var heightPx = ViewGroup.LayoutParams.WRAP_CONTENT

	var onClick: View.OnClickListener? = null

	var imageRes: Int? = null

	override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
		holder.itemView.apply {

			(layoutParams as RecyclerView.LayoutParams).apply {
				height = heightPx
			}.let {
				layoutParams = it
			}

			findViewById<AppCompatImageView>(R.id.imgSettings).apply {
				setOnClickListener(onClick)

				(layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
					topMargin = topInset
				}?.let {
					layoutParams = it
				}
			}


			// When this is null the image is left as the view already shows it.
			imageRes?.let {
				findViewById<AppCompatImageView>(R.id.imageAppCOmpactImageView).apply {
					setImageResource(it)
				}
			}

		}
	}

	@get:LayoutRes
	override val viewLayoutId = R.layout.widget_top_dashboard
}
