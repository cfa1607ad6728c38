/*
 * Shows a section's items as swipeable detail pages in a ViewPager2 and opens on the item the
 * caller picked. newInstance stores the section guid, the item guids in section order and the
 * picked item's index in that order. onViewCreated loads those items from the database, sorts them
 * newest first by releaseDate, builds the adapter and maps the stored index to its page. The
 * activity's arrow buttons move the pager, and they are visible only between onResume and onPause.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.visible

class SectionViewPagerFragment : BaseFragment() {

    companion object {
        const val ITEMS = "ITEMS"
        fun newInstance(section: SectionFull, itemGuid: Long): SectionViewPagerFragment {
            val fragment = SectionViewPagerFragment()

            // indexOfFirst returns -1 when itemGuid is not in the section, and that -1 is stored
            // unchanged.
            val indexOfSelectedItem = section.items.indexOfFirst { it.guid == itemGuid }

            val bundle = Bundle().apply {
                putLong("BUNDLE_KEY_SECTION_GUID", section.guid)
                putSerializable(ITEMS, ArrayList(section.items.map { it.guid }))
                putSerializable("BUNDLE_KEY_SECTION_SELECTED_ITEM_POS", indexOfSelectedItem)
            }
            fragment.arguments = bundle

            return fragment
        }
    }

    private lateinit var detailFragmentAdapter: DetailFragmentAdapter
    private lateinit var section: SectionFull
    private lateinit var viewPager: ViewPager2
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_section_viewpager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val itemsGuid = arguments?.getSerializable(ITEMS) as ArrayList<Long>
        viewPager = view.findViewById(R.id.pager)

        // The arrows belong to the activity's layout, not this fragment's, so they are looked up
        // there and rebound on each new view.
        activity?.findViewById<ImageView>(R.id.fabArrowLeft)?.setOnClickListener { moveToPrev(viewPager) }
        activity?.findViewById<ImageView>(R.id.fabArrowRight)?.setOnClickListener { moveToNext(viewPager) }

        App.database.itemDao().loadByGuids(itemsGuid).observeOnce { items ->
            val itemsSorted = items.sortedByDescending { it.releaseDate }
            detailFragmentAdapter = DetailFragmentAdapter(this, itemsSorted)
            viewPager.adapter = detailFragmentAdapter

            // The stored index is the item's position in section.items (the order of itemsGuid);
            // the pages follow itemsSorted, so the page is found by that item's guid.
            val indexOfSelectedItem = itemsSorted.indexOfFirst { it.guid == itemsGuid.getOrNull(arguments?.getSerializable("BUNDLE_KEY_SECTION_SELECTED_ITEM_POS") as Int) }
            // Not animated, so the pager opens straight on the picked page. With a stored index of
            // -1, getOrNull gives null, no guid matches, and moveTo drops the resulting -1.
            moveTo(viewPager, indexOfSelectedItem, false)
        }
    }

    /**
     * Changes page only when pos differs from the current page and lies strictly between 0 and the
     * item count, so a pick that sorts first leaves the pager at its initial page. The change is
     * posted, so it runs after work already queued on the UI thread, such as attaching the adapter
     * set in onViewCreated.
     */
    private fun moveTo(pager: ViewPager2, pos: Int, smooth: Boolean = true) {
        if (pos == pager.currentItem)
            return
        else if (pos <= 0)
            return
        else if (pos >= detailFragmentAdapter.itemCount)
            return
        else {
            pager.post {
                pager.setCurrentItem(pos, smooth)
            }
        }
    }

    private fun moveToNext(pager: ViewPager2) {
        val nextItemPos = pager.currentItem + 1
        pager.setCurrentItem(nextItemPos)
        moveTo(pager, pager.currentItem)
    }

    private fun moveToPrev(pager: ViewPager2) {
        val prevItemPos = pager.currentItem - 1
        pager.setCurrentItem(prevItemPos)
        moveTo(pager, pager.currentItem)
    }

    override fun onResume() {
        super.onResume()

        // The arrows show while this fragment is resumed, and onPause hides them again.
        activity?.findViewById<FloatingActionButton>(R.id.fabArrowLeft)?.visible(true)
        activity?.findViewById<FloatingActionButton>(R.id.fabArrowRight)?.visible(true)
    }

    override fun onPause() {
        activity?.findViewById<FloatingActionButton>(R.id.fabArrowLeft)?.visible(false)
        activity?.findViewById<FloatingActionButton>(R.id.fabArrowRight)?.visible(false)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
