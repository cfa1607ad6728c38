/*
 * Reacts to developer-mode toggles from the settings screen: saving restarts the whole app
 * process, while each change only refreshes MainActivity's debug view.
 */
package cz.jalmevel.cityguide.fragment

import com.jakewharton.processphoenix.ProcessPhoenix
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate

class DevModeDelegate(private val fragment: SettingsFragment) : IDevModeDelegate {

    override fun devModeSaved() {
        ProcessPhoenix.triggerRebirth(appContext)
    }

    override fun devModeChanged(devMode: Boolean) {
        (fragment.activity as MainActivity).handleDebugView()
    }
}
