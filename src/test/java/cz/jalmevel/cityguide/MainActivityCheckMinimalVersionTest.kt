/*
 * Checks that MainActivity shows the new version dialog only when the remote minimum version code
 * is above the build's own version code.
 */
package cz.jalmevel.cityguide

import android.os.Looper
import android.widget.TextView
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.config.newVersionTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityCheckMinimalVersionTest {
    private fun minimalVersion(code: Long?) {
        // A null code sets empty defaults, which removes any minimum left behind by an earlier
        // call.
        val task = RemoteConfig.config.setDefaultsAsync(if (code == null) mapOf() else mapOf("android_min_version_code" to code))
        // The main looper is pumped while waiting, so the task can finish on this single test
        // thread.
        while (!task.isComplete) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // The remote config outlives the test in this JVM
    @After
    fun noMinimalVersion() = minimalVersion(null)

    @Test
    fun belowTheMinimalVersionTheNewVersionDialogShows() {
        // A minimum equal to the build's version code shows no dialog, so the check is strictly
        // greater than.
        minimalVersion(BuildConfig.VERSION_CODE.toLong())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())

        minimalVersion(BuildConfig.VERSION_CODE + 1L)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(true, dialog?.isShowing)
        // The dialog's message must match the text that the config gives for a new version.
        assertEquals(RemoteConfig.newVersionTexts().text, dialog!!.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
