/*
 * Opens the detail of item 14102, taps its "Přehrát přenos" link and checks the VideoFragment's
 * ExoPlayer. Its media item must point at the local server's HLS playlist, it must have been told
 * to play, and once loading settles its single track group must be MPEG audio. Loading runs on the
 * player's own thread, so the test advances frames while it waits.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleFrames
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.tapLink
import cz.jalmevel.localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A video item's link starts the player on its stream, which loads: the playlist, then its segments. */
@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {

    @get:Rule
    val app = StartedApp()

    @Test
    fun aVideoItemStartsItsPlayerWhichLoadsTheStream() {
        val activity = app.start()
        activity.navigator.navigateToDetail(guid = 14102L)
        // The detail appears asynchronously; the idle that follows lets its content lay out so
        // that the link text can be found.
        idleUntil { activity.currentScreen is DetailFragment }
        idle()
        activity.findViewById<View>(R.id.container).tapLink("Přehrát přenos")
        idleUntil { activity.currentScreen is VideoFragment }
        idle()

        val player = activity.findViewById<PlayerView>(R.id.video_view).player!!
        assertEquals(LocalServer.start().baseUrl + "adaptive/bipbop/bipbop.m3u8",
                player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady)
        // the player's own thread loads the stream as the clock runs
        idleUntil { idleFrames(); player.playbackState in listOf(Player.STATE_READY, Player.STATE_ENDED) || player.playerError != null }
        assertNull(player.playerError)
        // single fails unless exactly one track group was loaded.
        assertEquals(MimeTypes.AUDIO_MPEG, player.currentTracks.groups.single().getTrackFormat(0).sampleMimeType)
    }
}
