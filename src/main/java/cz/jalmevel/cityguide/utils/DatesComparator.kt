package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull

/**
 * Orders items by their dates (compareDates): the soonest first relevant start first.
 */
object DatesComparator : Comparator<ItemFull> {
    override fun compare(a: ItemFull, b: ItemFull): Int = compareDates(a.dates, b.dates)
}
