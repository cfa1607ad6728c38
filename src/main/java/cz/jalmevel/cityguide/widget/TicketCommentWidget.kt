/*
 * Renders one ticket comment as a card showing its text, a formatted date and, when the comment
 * has images, a strip of thumbnails built from a nested SlideWidget. The caller sets comment, the
 * colors and longClickListener before bind, because bind only reads these fields. Tapping a
 * thumbnail opens PhotoPagerFragment in MainActivity at that image. getHash uses the comment's
 * timestamp.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.tickets.TicketComment
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import java.util.ArrayList

class TicketCommentWidget constructor(
    idStr: String? = null,
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr ?: "") {

    /**
     * Both colors are read from the app context when the widget is built; callers may overwrite
     * them before bind.
     */
    var tintColor = getAppContext().getETColor(R.color.black)
    var backgroundColor = getAppContext().getETColor(R.color.white)

    override val viewLayoutId: Int = R.layout.widget_comment

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView

        // Touch feedback on the card only when a long click is handled
        if (longClickListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With resolveRefs true, resourceId holds the theme's selectable background drawable,
            // which becomes the card foreground; View.setForeground needs API 23, hence the check
            // above.
            val outValue = TypedValue()
            v.findViewById<MaterialCardView>(R.id.cardView).context.theme.resolveAttribute(
                android.R.attr.selectableItemBackground,
                outValue,
                true
            )
            v.findViewById<MaterialCardView>(R.id.cardView).foreground =
                ContextCompat.getDrawable(holder.itemView.context, outValue.resourceId)
        }
        // Called on every bind, even with a null listener, so a reused view does not keep an
        // earlier one.
        v.findViewById<MaterialCardView>(R.id.cardView)?.setOnLongClickListener(longClickListener)

        v.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(backgroundColor)
        v.findViewById<TextView>(R.id.textView).setTextColor(tintColor )

        v.findViewById<TextView>(R.id.textView).text = comment?.text

        // The date row is always made visible; with a null comment or date its text is simply
        // null.
        visible(v.findViewById<TextView>(R.id.dateTexView), true)
        v.findViewById<TextView>(R.id.dateTexView).text =
            comment?.date?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)
        // The size is given in pixels, computed by getDp(10.0f).
        v.findViewById<TextView>(R.id.dateTexView)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp(10.0f))

        val sliderList: ArrayList<SlideWidget.SliderItem> = arrayListOf()
        val photoList: ArrayList<PhotoPagerFragment.Photo> = arrayListOf()

        // First pass: each image gets its list index as id, so three images get ids 0, 1 and 2.
        comment?.images?.forEachIndexed { i, image ->
            val photo = PhotoPagerFragment.Photo().apply {
                id = i.toLong()
                url = image
            }
            photoList.add(photo)
        }
        // Second pass runs after photoList is complete, because each click listener receives the
        // whole list; the selected id equals the index, so tapping the second image opens the
        // gallery at id 1.
        comment?.images?.forEachIndexed { i, image ->
            val selectId = photoList.get(i).id!!
            val onClick = getOpenGalleryClickListener(v.context, photoList, selectId)
            val sliderItem = SlideWidget.SliderItem("", "", null, image, null, onClick)
            sliderList.add(sliderItem)

        }
        // Cleared on every bind so a recycled view does not stack image strips; without images the
        // frame stays empty.
        v.findViewById<FrameLayout>(R.id.contentFrameLayout).removeAllViews()
        if (sliderList.isNotEmpty()) {
            val widgetsImages = SlideWidget().apply {
                list = sliderList
                paddingTopPx = getDp(4).toInt()
                paddingBottomPx = 0
                heightPx = getDp(70).toInt()
                cornerRadiusPx = getDp(10.0f)
                spaceBetwenImagesPx = getDp(4).toInt()
                paddingLeftPx = getDp(0).toInt()
                paddingRightPx = getDp(0).toInt()
            }
            // The nested widget is inflated against the frame, bound by hand and then attached,
            // since it is not managed by a list adapter.
            val holderImg =
                widgetsImages.getViewHolder(v.findViewById<FrameLayout>(R.id.contentFrameLayout))
            widgetsImages.bindView(holderImg)
            v.findViewById<FrameLayout>(R.id.contentFrameLayout).addView(holderImg.itemView)
        }
    }

    var comment: TicketComment? = null
    var longClickListener: View.OnLongClickListener? = null

    /**
     * The hash is the date in epoch milliseconds; comments with equal timestamps share a hash, and
     * a null comment or date gives null.
     */
    override fun getHash(): String? {
        return comment?.date?.time?.toString()
    }

    fun getOpenGalleryClickListener(
        context: Context,
        photos: ArrayList<PhotoPagerFragment.Photo>,
        selectedPhotoId: Long
    ): View.OnClickListener {
        // The click does nothing unless the context is a MainActivity; otherwise it swaps the
        // container for the gallery and adds it to the back stack, so Back returns to the
        // comments.
        val clickListener = View.OnClickListener {
            (context as? MainActivity)?.let { activity ->
                activity.hideToolbar()
                activity.supportFragmentManager.beginTransaction()
                    .addToBackStack("PhotoPagerFragment")
                    .replace(
                        R.id.container, PhotoPagerFragment.newInstance(
                            photos,
                            selectedPhotoId,
                            true
                        ),
                        "PhotoPagerFragment"
                    )
                    .commitAllowingStateLoss()
            }

        }
        return clickListener
    }


}
