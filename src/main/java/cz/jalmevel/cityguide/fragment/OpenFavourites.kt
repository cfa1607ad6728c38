package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.MainActivity

/**
 * The "show all" action of the favourites on [fragment]'s screen: opens FavoriteFragment.
 */
fun openFavourites(fragment: Fragment): () -> Unit = {
    (fragment.activity as? MainActivity)?.navigator?.navigate(FavoriteFragment())
}
