package cz.jalmevel.et_gallery

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import kotlinx.android.parcel.Parcelize

/**
 * The photos of something (a marketplace item) one per page, swiped through, opened at the one
 * tapped; with [SHOW_BACK] a back button closes it.
 */
class PhotoPagerFragment : Fragment() {

    @Parcelize
    class Photo(var id: Long? = null, var url: String? = null) : Parcelable

    val photos: List<Photo> get() = requireArguments().getParcelableArrayList<Photo>(PHOTOS).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val pager = ViewPager(context).apply {
            id = View.generateViewId()
            adapter = object : PagerAdapter() {
                override fun getCount() = photos.size

                override fun isViewFromObject(view: View, page: Any) = view === page

                override fun instantiateItem(container: ViewGroup, position: Int): Any = ImageView(context).also {
                    it.contentDescription = "${position + 1} / ${photos.size}"
                    Glide.with(it).load(photos[position].url).into(it)
                    container.addView(it)
                }

                override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
            }
            currentItem = photos.indexOfFirst { it.id == requireArguments().getLong(SELECTED) }.coerceAtLeast(0)
        }
        return FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            addView(pager)
            if (requireArguments().getBoolean(SHOW_BACK)) addView(ImageButton(context).apply {
                setImageResource(cz.jalmevel.cityguide.R.drawable.ic_arrow_left)
                setBackgroundColor(Color.TRANSPARENT)
                contentDescription = context.getString(cz.jalmevel.cityguide.R.string.back)
                setOnClickListener { activity?.onBackPressed() }
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        }
    }

    companion object {
        private const val PHOTOS = "PHOTOS"
        private const val SELECTED = "SELECTED"
        private const val SHOW_BACK = "SHOW_BACK"

        fun newInstance(photos: ArrayList<Photo>, selectedPhotoId: Long, showBack: Boolean) = PhotoPagerFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(PHOTOS, photos)
                putLong(SELECTED, selectedPhotoId)
                putBoolean(SHOW_BACK, showBack)
            }
        }
    }
}
