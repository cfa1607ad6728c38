/*
 * Plays the stream URL passed in the arguments in a platform video view, with the toolbar and
 * bottom navigation hidden and rotation following the sensor. onCreateView gives the view its URI.
 * onActivityCreated saves the activity's orientation and then overrides it. onStart hides the
 * loading indicator once the media is prepared and starts playback. onDestroyView puts the saved
 * orientation back.
 */
package cz.jalmevel.cityguide.fragment

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController

import androidx.fragment.app.FragmentActivity

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import kotlinx.android.synthetic.main.video_2_fragment.*
import kotlinx.android.synthetic.main.video_2_fragment.view.*

class Video2Fragment : BaseFragment() {
    private var oldOrientation: Int? = null
    var mediaControls: MediaController? = null
    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.hideToolbar()
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.video_2_fragment, container, false)
        // If the argument is missing or null, no URI is set and the view has no source to play.
        arguments?.getString(BUNDLE_PLAYLIST_URL)?.apply {
            view.simpleVideoView.setVideoURI(Uri.parse(this))
        }
        view.simpleVideoView.requestFocus()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The current orientation must be read before it is overwritten, so that onDestroyView can
        // restore it. If no activity is attached, the value stays null and nothing is restored
        // later.
        oldOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onStart() {
        super.onStart()
        // The listener is registered before start(), so the loading indicator is hidden as soon as
        // preparation completes.
        simpleVideoView?.setOnPreparedListener {
            loading.visible(false)
        }
        simpleVideoView.start()
    }

    override fun onDestroyView() {
        oldOrientation?.let {
            activity?.requestedOrientation = it
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * All three fragment factories use this key for the playlist URL.
         */
        const val BUNDLE_PLAYLIST_URL = "BUNDLE_PLAYLIST_URL"

        fun newInstance(playlistUrl: String?): Video2Fragment {
            return Video2Fragment().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_PLAYLIST_URL, playlistUrl)
                }
            }
        }
    }
}
