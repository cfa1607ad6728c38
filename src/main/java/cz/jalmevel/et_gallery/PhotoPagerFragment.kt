/*
 * newInstance packs the photo list, the chosen photo's id and the action-bar flag into the
 * arguments, and the fragment reads them back whenever it needs them. The view is a ViewPager2
 * built in code. Its adapter makes one full-screen ImageView per photo and loads that photo's url
 * with Glide when the page is bound. The starting page is found by id after the adapter is set,
 * and the action bar is hidden on each resume.
 */
package cz.jalmevel.et_gallery

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import java.io.Serializable

/**
 * Photos one after another on a black page, starting at the chosen one; back closes it. With
 * hideActionBar the host's action bar stays hidden while it shows.
 */
class PhotoPagerFragment : Fragment() {

    class Photo : Serializable {
        var id: Long? = null
        var url: String? = null
    }

    companion object {
        private const val PHOTOS = "PHOTOS"
        private const val SELECTED = "SELECTED"
        private const val HIDE_ACTION_BAR = "HIDE_ACTION_BAR"

        fun newInstance(photos: ArrayList<Photo>, selectedPhotoId: Long, hideActionBar: Boolean) = PhotoPagerFragment().apply {
            arguments = Bundle().apply {
                putSerializable(PHOTOS, photos)
                putLong(SELECTED, selectedPhotoId)
                putBoolean(HIDE_ACTION_BAR, hideActionBar)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    val photos: List<Photo> get() = requireArguments().getSerializable(PHOTOS) as ArrayList<Photo>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ViewPager2(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = photos.size

                // ViewPager2 requires its pages to fill it, hence MATCH_PARENT in both directions.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    Glide.with(holder.itemView).load(photos[position].url).into(holder.itemView as ImageView)
                }
            }
            // For example, ids 5, 9 and 12 with 9 chosen start at index 1. An id that matches
            // nothing gives -1, which is coerced to the first page, and photos with a null id
            // never match. false jumps to the page without a scroll animation.
            setCurrentItem(photos.indexOfFirst { it.id == requireArguments().getLong(SELECTED) }.coerceAtLeast(0), false)
        }

    override fun onResume() {
        super.onResume()
        if (requireArguments().getBoolean(HIDE_ACTION_BAR)) (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }
}
