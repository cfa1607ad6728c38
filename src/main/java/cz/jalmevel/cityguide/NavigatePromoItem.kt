/*
 * Prints the promo item's guid to standard output, then opens the activity's detail screen for
 * that guid.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.Item

internal class NavigatePromoItem(private val item: Item, private val activity: MainActivity) {
    fun navigate() {
        kotlin.io.println("XXXX handlePromo navtoDetail ${item.guid}")
        activity.navigateToDetail(item.guid)
    }
}
