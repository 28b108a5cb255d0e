// Stand-in for the YouTube player API (not served by any registry here): a black box where the video would show.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The developer key is ignored, unlike the real view.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayerStandIn.initialize(this, listener);
    }
}
