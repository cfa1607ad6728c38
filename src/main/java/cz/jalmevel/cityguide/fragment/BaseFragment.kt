package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A screen of MainActivity: each time it comes to the front it sets the activity's toolbar and
 * bottom navigation for itself in [prepareNavigation], also when the last screen that it opened over
 * itself (the location picker, the survey's map) closes. Shown in a map's bottom sheet, it leaves them
 * to the map.
 */
abstract class BaseFragment : Fragment() {

    open fun prepareNavigation(activity: FragmentActivity) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentManager.addOnBackStackChangedListener { if (childFragmentManager.backStackEntryCount == 0 && isResumed) toFront() }
    }

    override fun onResume() {
        super.onResume()
        toFront()
    }

    private fun toFront() {
        if (parentFragment !is MapBoxMapFragment) activity?.let { prepareNavigation(it) }
    }
}
