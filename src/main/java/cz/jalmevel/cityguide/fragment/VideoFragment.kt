/*
 * Plays an RTSP or HLS stream with ExoPlayer inside a player view. The fragment is retained, so
 * one player outlives activity recreation. onCreate must set playlistUrl before the lazy player is
 * first touched in onStart, where the player is built and the source is chosen by URI scheme.
 * onStop remembers whether playback was wanted and pauses, and onStart restores that state.
 * onDestroyView detaches the view and restores the orientation, and onDestroy releases the player.
 */
package cz.jalmevel.cityguide.fragment

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.fragment.Video2Fragment.Companion.BUNDLE_PLAYLIST_URL
import cz.jalmevel.et_kutils.appContext
import kotlinx.android.synthetic.main.fragment_video.*

class VideoFragment : BaseFragment() {
    // The player is built on first access, which is in onStart and so after onCreate has set
    // playlistUrl. If the fragment is detached, the application context is used instead.
    private val player: ExoPlayer by lazy {
        val ctx = context ?: appContext
        ExoPlayer.Builder(ctx).build().apply {
            val dataSourceFactory = DefaultDataSourceFactory(ctx, Util.getUserAgent(ctx, "cityguide"))
            val source = if (playlistUrl.scheme == "rtsp") {
                // Inserts RTSP credentials into the stream URL when authentication is configured
                val streamURL = if (c.rtspAuthStr != null) {
                    playlistUrl.toString().replace("rtsp://", "rtsp://USER:PASSWORD@")
                } else {
                    playlistUrl.toString()
                }
                // The RTSP factory does not use dataSourceFactory; only the HLS branch does.
                RtspMediaSource.Factory().createMediaSource(MediaItem.fromUri(streamURL))
            } else {
                HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(playlistUrl))
            }
            this.setMediaSource(source)
            // Preparing starts loading. playWhenReady then makes playback begin once enough is
            // buffered.
            prepare()
            playWhenReady = true
        }
    }
    private lateinit var playlistUrl: Uri
    private var oldOrientation: Int? = null
    // This starts as true so the first onStart plays. After that, it holds whatever state onStop
    // saw.
    private var playOnStart = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the fragment and its player across rotation, so onDestroy
        // and release run only when the fragment is really finished.
        retainInstance = true
        // With no URL argument, the app server's test HLS playlist is used.
        val url = arguments?.getString(BUNDLE_PLAYLIST_URL)
            ?: appContext.getString(R.string.server_base_url) + "adaptive/bipbop/bipbop.m3u8"
        playlistUrl = Uri.parse(url)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.hideToolbar()
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onStart() {
        super.onStart()
        video_view.player = player
        player.playWhenReady = playOnStart
    }

    override fun onStop() {
        // For example, if the user paused, false is stored here and onStart resumes in the paused
        // state rather than playing.
        playOnStart = player.playWhenReady
        player.playWhenReady = false
        super.onStop()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        oldOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onDestroyView() {
        // Unhooking the view stops the retained player from holding a view that is about to be
        // destroyed.
        video_view?.player = null
        oldOrientation?.let {
            activity?.requestedOrientation = it
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once released, the player cannot be used again. Because the lazy delegate never rebuilds
        // it, this must be the last access.
        player.release()
    }

    companion object {
        fun newInstance(playlistUrl: String?): VideoFragment {
            return VideoFragment().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_PLAYLIST_URL, playlistUrl)
                }
            }
        }
    }
}
