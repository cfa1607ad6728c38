/*
 * Stand-in for ExoPlayer's RTSP module (exoplayer-rtsp, not served by the registry at 2.19.1, the
 * version of the other ExoPlayer modules here): the factory the app calls. An RTSP client would
 * outgrow its one caller, so the stream is handed to the progressive source over HTTP, which cannot
 * speak rtsp://: the player reports a source error for such a stream.
 */
package com.google.android.exoplayer2.source.rtsp;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public final class RtspMediaSource {
    private RtspMediaSource() {
    }

    public static final class Factory {
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(mediaItem);
        }
    }
}
