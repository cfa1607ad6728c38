package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A screen of MainActivity: each time it comes to the front it sets the activity's toolbar and
 * bottom navigation for itself in [prepareNavigation]. Shown in a map's bottom sheet, it leaves them
 * to the map.
 */
abstract class BaseFragment : Fragment() {

    open fun prepareNavigation(activity: FragmentActivity) {
    }

    override fun onResume() {
        super.onResume()
        if (parentFragment !is MapBoxMapFragment) activity?.let { prepareNavigation(it) }
    }
}
