/*
 * Feeds a ViewPager2 from a fixed list: the page count is the list's size, and page n is a
 * DetailFragment built from the nth item whenever the pager asks for that page.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import cz.jalmevel.cityguide.model.ItemFull

/**
 * The pages of SectionViewPagerFragment: one item detail each.
 */
class DetailFragmentAdapter(fragment: Fragment, private val items: List<ItemFull>) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment = DetailFragment.newInstance(items[position])
}
