/*
 * Shows an introductory YouTube video with a spoken welcome clip, lets the user pick between two
 * videos, and then moves on to the next screen. onCreate starts the welcome clip on the shared
 * MediaPlayerHandler.mp, reads the saved choice into the static VIDEO_ID and starts YouTube player
 * initialization, and onInitializationSuccess then cues that id. The audioPlaying and videoPlaying
 * flags are kept by the player listeners, the speaker menu and stopIntroAudio. With them, video
 * playback stops the clip and starting the clip pauses the video. Selections, play, pause and stop
 * events, skips and completions are sent through TinCanLrsSaveStatements. Leaving goes to
 * MainActivity when the activity was opened with fromMenu, and through afterVideoEnded otherwise.
 */
package org.prilario.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.IOException;
import java.util.Objects;

import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.utils.SetLoginNext;
import org.prilario.utils.Utils;

public class IntroVideo extends BaseActivity implements YouTubePlayer.OnInitializedListener, MediaPlayer.OnPreparedListener {

    /**
     * Name of the preferences file that holds the "active_video" key; onCreate and showMessage
     * read it and the two video buttons write it.
     */
    private static final String ACTIVE_VIDEO_PREFERENCES = "active_intro_video";
    /**
     * Static, so whichever path set it last decides what onInitializationSuccess cues and what
     * showMessage reports.
     */
    private static String VIDEO_ID;
    TinCanLrsSaveStatements tincan;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    /**
     * True only when the launching intent carried fromMenu; it decides whether finishing goes
     * straight to MainActivity or through afterVideoEnded.
     */
    Boolean fromMenu = false;
    YouTubePlayerFragment youTubePlayerFragment;
    YouTubePlayer youTube_Player;
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private PlayerStateChangeListener playerStateChangeListener;
    String YOUTUBE_API_KEY;
    private MenuItem audioMenuItem;
    /**
     * True from a successful playIntroAudio until stopIntroAudio runs or the clip completes;
     * onPause and onResume use it to pause and restart the clip.
     */
    boolean audioPlaying = false;
    /**
     * Set by the YouTube listeners when playback starts and cleared on pause, stop and end; the
     * speaker menu uses it to decide whether to pause or resume the video.
     */
    boolean videoPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_video);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.intro_video);
        }

        playerStateChangeListener = new PlayerStateChangeListener();
        // The welcome clip starts before the player exists, so it plays while the video is still
        // being initialized.
        playIntroAudio("welcome_video_screen");

        YOUTUBE_API_KEY = getString(R.string.youtube_api_key);
        tincan = new TinCanLrsSaveStatements(getApplicationContext());

        final Bundle bundle = getIntent().getExtras();
        // getBoolean yields false when the key is absent, so fromMenu stays false unless the
        // caller set it.
        if (bundle != null) {
            try {
                fromMenu = bundle.getBoolean("fromMenu");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(ACTIVE_VIDEO_PREFERENCES, Context.MODE_PRIVATE);
            // With nothing saved, the default "intro_video_en" applies; any other stored value,
            // such as "intro_video_sp", picks the second id.
            String video_selected = sharedPreferences.getString("active_video", "intro_video_en");
            if (Objects.equals(video_selected, "intro_video_en")) {
                VIDEO_ID = "I_Y6scbNioY";
            } else {
                VIDEO_ID = "bU-t5tm3cMk";
            }

            youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtubeplayerfragment);
            // Initialization is asynchronous; the result comes back to this activity in
            // onInitializationSuccess or onInitializationFailure.
            youTubePlayerFragment.initialize(YOUTUBE_API_KEY, this);

            initialiseMenu();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // This replaces the listener on the shared player. When the clip ends on its own, the
        // speaker icon and audioPlaying return to the idle state.
        MediaPlayerHandler.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                audioMenuItem.setIcon(R.drawable.speaker_white);
                audioPlaying = false;

            }
        });
    }

    /**
     * Wires the skip button and the two video choice buttons; each handler stops the welcome clip
     * first so it does not play over the video or the next screen.
     */
    private void initialiseMenu() {
        final ImageView intro_video_en = findViewById(R.id.intro_video_en);
        final ImageView intro_video_sp = findViewById(R.id.intro_video_sp);
        final ImageView intro_video_skip = findViewById(R.id.skip);
        final Utils utils = new Utils(getApplicationContext());

        intro_video_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot start a second transition;
                // afterVideoEnded enables it again only when its transition fails.
                view.setEnabled(false);
                stopIntroAudio();
                utils.setBounceAnimation(intro_video_skip);
                // From the menu, skipping records a skipped statement and returns to MainActivity;
                // otherwise afterVideoEnded stores "skipped" and picks the start screen.
                if (fromMenu) {
                    Intent intent = new Intent(IntroVideo.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video),
                            getString(R.string.tincan_verb_skipped));
                    startActivity(intent);
                } else {
                    afterVideoEnded("skipped");
                }
            }
        });

        intro_video_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopIntroAudio();
                // The tapped button is disabled and the other enabled, so the current choice
                // cannot be tapped again while the other one can.
                view.setEnabled(false);
                intro_video_sp.setEnabled(true);
                utils.setBounceAnimation(intro_video_en);
                VIDEO_ID = "I_Y6scbNioY";
                SharedPreferences settings = getSharedPreferences(
                        ACTIVE_VIDEO_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Saving the choice makes the next onCreate and every later showMessage report use
                // this video.
                editor.putString("active_video", "intro_video_en");
                editor.apply();
                try {
                    tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video), "en",
                            VIDEO_ID, getString(R.string.tincan_verb_selected));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                // Before onInitializationSuccess there is no player; the id still sits in VIDEO_ID
                // and is cued once initialization succeeds on a fresh start.
                if (youTube_Player != null) {
                    youTube_Player.cueVideo(VIDEO_ID);
                    youTube_Player.play();
                }
            }
        });

        intro_video_sp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopIntroAudio();
                // Same as the first button with the roles swapped; the statement carries "sp"
                // instead of "en".
                view.setEnabled(false);
                intro_video_en.setEnabled(true);
                utils.setBounceAnimation(intro_video_sp);
                VIDEO_ID = "bU-t5tm3cMk";
                SharedPreferences settings = getSharedPreferences(
                        ACTIVE_VIDEO_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("active_video", "intro_video_sp");
                editor.apply();
                try {
                    tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video), "sp",
                            VIDEO_ID, getString(R.string.tincan_verb_selected));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                if (youTube_Player != null) {
                    youTube_Player.cueVideo(VIDEO_ID);
                    youTube_Player.play();
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // onResume starts the shared player again only while the welcome audio is playing.
        MediaPlayerHandler.mp.start();

    }

    @Override
    public void onBackPressed() {
        // When not opened from the menu, the back key is ignored, so the user leaves only by
        // skipping or when the video ends.
        if (fromMenu) {
            super.onBackPressed();
            tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video),
                    getString(R.string.tincan_verb_skipped));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.introvideo, menu);
        this.audioMenuItem = menu.findItem(R.id.action_speaker);
        // The stop icon is shown because onCreate has already started the welcome clip.
        audioMenuItem.setIcon(R.drawable.ic_stop_white_24dp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            Intent i = new Intent(IntroVideo.this,
                    SettingsActivity.class);
            try {
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected),
                        getString(R.string.tincan_activity_settings));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            startActivity(i);
            return true;
        } else if (itemId == R.id.action_speaker) {
            // The speaker toggles the clip: stopping it resumes a video marked as playing, and
            // starting it pauses that video.
            if (audioPlaying) {
                stopIntroAudio();
                if (videoPlaying) {
                    youTube_Player.play();
                }
            } else {
                audioMenuItem.setIcon(R.drawable.ic_stop_white_24dp);
                playIntroAudio("welcome_video_screen");
                audioPlaying = true;
                if (videoPlaying) {
                    // Pausing fires onPaused, which clears videoPlaying and records a paused
                    // statement.
                    youTube_Player.pause();
                }
            }

        }
        // The speaker branch falls through here, so its return value is whatever the superclass
        // returns for that item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Kept so the button handlers and the speaker menu can control the player later.
        this.youTube_Player = player;
        this.youTube_Player.setPlayerStateChangeListener(this.playerStateChangeListener);
        this.youTube_Player.setPlaybackEventListener(this.youTubePlaybackEventListener);
        //Start buffering
        if (!wasRestored) {
            try {
                player.cueVideo(VIDEO_ID);
            } catch (Exception e) {
                Log.e("StoryVideo", e.toString());
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's dialog; its result returns in onActivityResult
        // under RECOVERY_DIALOG_REQUEST, which retries initialization.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString());
            Crashlytics.log(errorMessage);
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, and the superclass is not called.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(YOUTUBE_API_KEY, this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {

        return (YouTubePlayerView) findViewById(R.id.youtubeplayerfragment);
    }

    /**
     * Passes play, pause and stop to showMessage, which turns each into a statement; buffering and
     * seeking are not reported.
     */
    private YouTubePlayer.PlaybackEventListener youTubePlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onBuffering(boolean arg0) {
        }

        @Override
        public void onPaused() {
            videoPlaying = false;
            showMessage("Paused");
        }

        @Override
        public void onPlaying() {
            // When the video starts playing, the welcome clip is stopped.
            stopIntroAudio();
            videoPlaying = true;
            showMessage("Playing");
        }

        @Override
        public void onSeekTo(int arg0) {
        }

        @Override
        public void onStopped() {
            videoPlaying = false;
            showMessage("Stopped");
        }
    };

    /**
     * Logs player state changes and handles the start and end of the video.
     */
    private final class PlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onAdStarted() {
            updateLog("onAdStarted()");
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason arg0) {
            updateLog("onError(): " + arg0.toString());
        }

        @Override
        public void onLoaded(String arg0) {
            updateLog("onLoaded(): " + arg0);
        }

        @Override
        public void onLoading() {
            updateLog("onLoading()");
        }

        @Override
        public void onVideoEnded() {
            updateLog("onVideoEnded()");
            videoPlaying = false;
            // From the menu, a finished video records completed and returns to MainActivity;
            // finish runs before startActivity so this screen is not returned to.
            if (fromMenu) {
                Intent i = new Intent(IntroVideo.this,
                        MainActivity.class);
                tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video),
                        getString(R.string.tincan_verb_completed));
                finish();
                startActivity(i);
            } else {
                // Otherwise afterVideoEnded stores "viewed" and sends a completed statement.
                afterVideoEnded("viewed");
            }
        }

        @Override
        public void onVideoStarted() {
            updateLog("onVideoStarted()");
            videoPlaying = true;
            stopIntroAudio();

        }

        private void updateLog(String s) {
            Log.d("updateLog", s);

        }

    }

    /**
     * Maps a playback event name to a statement verb and sends it with "en" or "sp" according to
     * the saved choice. For example, "Paused" with "intro_video_sp" saved sends "sp", the current
     * VIDEO_ID and the paused verb.
     */
    private void showMessage(String message) {
        String verb;
        try {
            SharedPreferences sharedPreferences =
                    getSharedPreferences(ACTIVE_VIDEO_PREFERENCES, Context.MODE_PRIVATE);
            String video_selected = sharedPreferences.getString("active_video", "intro_video_en");
            // Played is the default, so a message outside the three cases is still recorded as
            // played.
            verb = getString(R.string.tincan_verb_played);
            switch (message) {
                case "Playing":
                    verb = getString(R.string.tincan_verb_played);
                    break;
                case "Paused":
                    verb = getString(R.string.tincan_verb_paused);
                    break;
                case "Stopped":
                    verb = getString(R.string.tincan_verb_stopped);
                    break;
            }
            if (Objects.equals(video_selected, "intro_video_en")) {
                tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video), "en",
                        VIDEO_ID, verb);
            } else {
                tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video), "sp",
                        VIDEO_ID, verb);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing clip is paused; the flag stays true so that onResume restarts it.
        if (audioPlaying) {
            MediaPlayerHandler.mp.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the welcome audio that onPause paused is started again; a player that stopIntroAudio
        // reset or whose audio ended is left alone.
        if (audioPlaying) {
            MediaPlayerHandler.mp.start();
        }
    }

    /**
     * Stores status under "introVideoViewed" in the login preferences, sends a skipped or
     * completed statement and opens the screen that SetLoginNext chooses for the stored login id.
     */
    public void afterVideoEnded(String status) {
        try {
            sharedPreferences = getSharedPreferences(
                    getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString("introVideoViewed", status);
            editor.apply();
            final SetLoginNext setLoginNext = new SetLoginNext(getApplicationContext());
            if (audioPlaying) {
                stopIntroAudio();
            }
            // A missing loginId gives "", and surrounding spaces are trimmed before the start
            // screen is chosen.
            Intent intent = setLoginNext.selectStartPosition(
                    getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE)
                            .getString("loginId", "").trim()
            );
            if (Objects.equals(status, "skipped")) {
                tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video),
                        getString(R.string.tincan_verb_skipped));
            } else {
                tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video),
                        getString(R.string.tincan_verb_completed));
            }
            // Finishing first means this screen is gone once the next one starts.
            finish();
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // Skip is enabled again so the user can retry instead of being held on this screen.
            findViewById(R.id.skip).setEnabled(true);
        }
    }

    /**
     * Stops and resets the shared player so playIntroAudio can load a new source. audioPlaying is
     * cleared before the icon update, so if the menu item is not yet assigned the flag is still
     * correct and the exception is only logged.
     */
    public void stopIntroAudio() {
        try {
            MediaPlayerHandler.mp.stop();
            MediaPlayerHandler.mp.reset();
            audioPlaying = false;
            audioMenuItem.setIcon(R.drawable.speaker_white);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Loads "IntroVideoAudio/<audioFile>.mp3" from the assets and plays it on the shared player;
     * "welcome_video_screen" reads IntroVideoAudio/welcome_video_screen.mp3.
     */
    public void playIntroAudio(String audioFile) {

        // Play the audio
        try {
            AssetFileDescriptor afd = getAssets().openFd("IntroVideoAudio/" + audioFile + ".mp3");
            // Reset returns the player to the idle state that setDataSource requires, whatever the
            // player was doing before.
            MediaPlayerHandler.mp.reset();
            MediaPlayerHandler.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare blocks until the clip is ready, so start can follow directly.
            MediaPlayerHandler.mp.prepare();
            MediaPlayerHandler.mp.start();
            // Set only after start succeeds; a missing asset or a player error leaves the flag
            // unchanged and is logged.
            audioPlaying = true;

        } catch (IOException e) {
            Crashlytics.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e("ListenWord", e.toString());
        }

    }
}
