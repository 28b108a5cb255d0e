// Stand-in for the YouTube player API (not served by any registry here): plays nothing, keeps the video id, calls the listeners.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

/** Calls the listeners on the main looper; a test reads {@link #last} and ends the video with {@link #endVideo()}. */
public class YouTubePlayerStandIn implements YouTubePlayer {

    /** The player handed out last by a Provider. */
    public static YouTubePlayerStandIn last;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;
    private boolean started;
    private boolean playing;

    static void initialize(final Provider provider, final OnInitializedListener listener) {
        last = new YouTubePlayerStandIn();
        // Always succeeds and reports not restored, whereas the real provider can call
        // onInitializationFailure.
        last.handler.post(() -> listener.onInitializationSuccess(provider, last, false));
    }

    /** The video last loaded or cued, or null. */
    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Ends the video as if it had played to its end. */
    public void endVideo() {
        playing = false;
        if (stateListener != null) stateListener.onVideoEnded();
    }

    @Override
    public void loadVideo(String videoId) {
        cueVideo(videoId);
        play();
    }

    @Override
    public void cueVideo(final String videoId) {
        this.videoId = videoId;
        started = false;
        playing = false;
        handler.post(() -> {
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        });
    }

    @Override
    public void play() {
        if (videoId == null || playing) return;
        playing = true;
        handler.post(() -> {
            if (playbackListener != null) playbackListener.onPlaying();
            if (!started) {
                started = true;
                if (stateListener != null) stateListener.onVideoStarted();
            }
        });
    }

    @Override
    public void pause() {
        if (!playing) return;
        playing = false;
        handler.post(() -> {
            if (playbackListener != null) playbackListener.onPaused();
        });
    }

    @Override
    public void release() {
        playing = false;
        stateListener = null;
        playbackListener = null;
    }

    /**
     * Ignored here; the real player shows or hides its fullscreen button.
     */
    @Override
    public void setShowFullscreenButton(boolean show) {
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }
}
