package cz.jalmevel.cityguide.fragment

import android.view.View
import com.google.android.exoplayer2.ui.PlayerView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.tapLink
import cz.jalmevel.localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A video item's link starts the player on its stream. */
@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {

    @get:Rule
    val app = StartedApp()

    @Test
    fun aVideoItemStartsItsPlayer() {
        val activity = app.start()
        activity.navigator.navigateToDetail(guid = 14102L)
        idleUntil { activity.currentScreen is DetailFragment }
        idle()
        activity.findViewById<View>(R.id.container).tapLink("Přehrát přenos")
        idleUntil { activity.currentScreen is VideoFragment }
        idle()

        val player = activity.findViewById<PlayerView>(R.id.video_view).player!!
        assertEquals(LocalServer.start().baseUrl + "adaptive/bipbop/bipbop.m3u8",
                player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady)
    }
}
