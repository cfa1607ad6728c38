/*
 * Declares a fragment whose factory stores a playlist URL in its arguments under the key that
 * Video2Fragment defines; its only lifecycle override just calls the base class.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle

import cz.jalmevel.cityguide.fragment.Video2Fragment.Companion.BUNDLE_PLAYLIST_URL

class VLCVideoFragment : BaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(playlistUrl: String?): VLCVideoFragment {
            return VLCVideoFragment().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_PLAYLIST_URL, playlistUrl)
                }
            }
        }
    }
}
