/*
 * Shows a horizontal strip of cards inside a list widget. Each bind sets the strip's optional
 * height, a horizontal layout manager and a fresh adapter. The inner adapter reads the widget's
 * fields as they are at that moment, so changes to the list or the styling show at the next bind.
 * Each card sizes itself from the strip's width, keeps a space from the card before it, loads its
 * picture and hides empty texts.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import java.io.File

/**
 * A horizontal row of picture cards ([list]), each with its title and subtitle; a card takes
 * [pageWidthPercent] of the row's width (the whole width when null).
 */
class SlideWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    /** One card: the picture is [drawable], else the local file [path], else [url]. */
    class SliderItem(
            val subtitle: String?,
            val title: String?,
            val drawable: Drawable? = null,
            val url: String?,
            val path: String?,
            val onClickListener: View.OnClickListener? = null
    )

    /**
     * The adapter reads this on every count and bind, so replacing or changing it takes effect
     * only once the widget is bound again, as nothing notifies the adapter.
     */
    var list: ArrayList<SliderItem> = arrayListOf()
    var heightPx: Int? = null
    var cornerRadiusPx: Float? = null
    var spaceBetwenImagesPx: Int? = null
    var pageWidthPercent: Float? = null
    var textGravity: Int = Gravity.CENTER

    override val viewLayoutId: Int = R.layout.widget_slide

    override fun bind(holder: DynamicViewHolder) {
        val recycler = holder.itemView.findViewById<RecyclerView>(R.id.slideRecyclerView)
        // Only a set height replaces the layout's height; null keeps the height the layout gives.
        heightPx?.let { recycler.layoutParams = recycler.layoutParams.apply { height = it } }
        recycler.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
        // A new adapter on each bind rebinds every card from the current fields.
        recycler.adapter = SlideAdapter()
    }

    private inner class SlideAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = list.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slide, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = list[position]
            val v = holder.itemView
            // The recycler's width is used once it has been laid out; before the first layout that
            // width is 0, so the screen width is used instead.
            val parentWidth = (v.parent as? View)?.width?.takeIf { it > 0 } ?: v.resources.displayMetrics.widthPixels
            v.layoutParams = (v.layoutParams as RecyclerView.LayoutParams).apply {
                // With pageWidthPercent 0.8 and a 1000 px wide strip, each card is 800 px; null
                // makes each card fill the strip.
                width = pageWidthPercent?.let { (parentWidth * it).toInt() } ?: ViewGroup.LayoutParams.MATCH_PARENT
                // The space goes between the cards, not before the first.
                leftMargin = if (position == 0) 0 else spaceBetwenImagesPx ?: 0
            }
            v.findViewById<CardView>(R.id.cardView).apply {
                cornerRadiusPx?.let { radius = it }
                setOnClickListener(item.onClickListener)
            }
            val image = v.findViewById<ImageView>(R.id.imageView)
            // A drawable wins over a file path, and a path wins over the url.
            when {
                item.drawable != null -> image.setImageDrawable(item.drawable)
                item.path != null -> Glide.with(image.context).load(File(item.path)).into(image)
                else -> Glide.with(image.context).load(item.url).into(image)
            }
            v.findViewById<LinearLayout>(R.id.textLayout).gravity = textGravity
            v.findViewById<TextView>(R.id.titleTextView).apply { text = item.title; visible(!item.title.isNullOrBlank()) }
            v.findViewById<TextView>(R.id.subtitleTextView).apply { text = item.subtitle; visible(!item.subtitle.isNullOrBlank()) }
        }
    }
}
