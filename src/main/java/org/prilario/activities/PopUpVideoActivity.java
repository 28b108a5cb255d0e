/*
 * Shows a dialog-style activity that plays one YouTube video: either a level intro looked up by
 * level and locale, or a video whose id is passed directly. loadVideo fills videoId and videoType
 * from the intent extras or, when there are none, from the stored level and login preferences; the
 * player callback then loads videoId and reports when it starts and ends as TinCan statements.
 * Closing with the button, pressing back or reaching the end of the video clears
 * Bingo_Display_Tile_Activity.isVideoPlaying and resets the foreground alpha of
 * MainActivity.layoutDimFrame. onDestroy releases the player and clears the stored level
 * preference.
 */
package org.prilario.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerView;

import org.prilario.games.wordbingo.Bingo_Display_Tile_Activity;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.Utils;
import org.prilario.utils.db.DbQuery;
import org.prilario.utils.db.ProfileData;

public class PopUpVideoActivity extends BaseActivity
        implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code for the recovery dialog; onActivityResult matches it to retry initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    YouTubePlayerFragment youTubePlayerFragment;
    YouTubePlayer player;
    /**
     * Label sent with the TinCan statements: the level name with a locale prefix for level videos,
     * or the passed video_type for direct videos.
     */
    String videoType;
    private String videoId;
    String YOUTUBE_API_KEY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_up_level_intro);
        // Touches outside the window are ignored, so only the close button, back or the end of the
        // video dismiss it.
        setFinishOnTouchOutside(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        YOUTUBE_API_KEY = getString(R.string.youtube_api_key);

        loadVideo();
    }

    public void loadVideo() {

        int levelActiveId;
        int localeId;
        String levelActiveName;
        String titleString;

        try {
            youTubePlayerFragment =
                    (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtubeplayerfragment);
            // Initialization reports to this activity's callbacks, which read videoId and
            // videoType when the player is ready.
            youTubePlayerFragment.initialize(YOUTUBE_API_KEY, this);

            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                // A missing level_active_id or a value of -1 selects the direct-video path, which
                // takes the id and type from the extras.
                levelActiveId = bundle.getInt("level_active_id", -1);
                if (levelActiveId != -1) {
                    levelActiveName = bundle.getString("level_active_name", "");
                    titleString = getString(R.string.titleLevelIntroVideo);
                    localeId = bundle.getInt("level_locale", PreAssessmentTestA.EN_LOCALE_ID);
                } else {
                    videoId = bundle.getString("video_id", "");
                    levelActiveName = bundle.getString("video_type", "");
                    titleString = getString(R.string.titleBingoIntroVideo);
                    // A locale of -1 is only a placeholder here, because the level branch below is
                    // skipped when levelActiveId is -1.
                    localeId = -1;
                }
            } else {
                // With no extras at all, the level and the user's locale come from stored
                // preferences and the profile.
                SharedPreferences sharedPref = getSharedPreferences("Level_active", MODE_PRIVATE);
                String LOGIN_PREFERENCES = getResources().getString(R.string.sharedPreferenceLogin);
                SharedPreferences sharedPrefLogin = getSharedPreferences(LOGIN_PREFERENCES, MODE_PRIVATE);

                String usrName = sharedPrefLogin.getString("loginId", "");

                levelActiveId = sharedPref.getInt("level_active_id", -1);
                levelActiveName = sharedPref.getString("level_active_name", "");
                titleString = getString(R.string.titleLevelIntroVideo);
                ProfileData pd = new ProfileData(this);
                localeId = pd.getLocaleId(usrName);
            }

            if (levelActiveId != -1) {
                // look up the level's video id for the locale
                DbQuery dbQuery = new DbQuery(this);
                // Only level videos look up their id in the database, by level id and locale.
                videoId = dbQuery.getLevelvideo(levelActiveId, localeId);
                dbQuery.closeDb();
                if (localeId == PreAssessmentTestA.EN_LOCALE_ID) {
                    // The TinCan video type is the level name with whitespace removed, e.g. "Level
                    // 2" becomes "en/Level2" (or "sp/Level2").
                    videoType = "en/" + levelActiveName.replaceAll("\\s", "");
                } else {
                    videoType = "sp/" + levelActiveName.replaceAll("\\s", "");
                }
            } else {
                // Direct videos use the passed video_type unchanged as their TinCan label.
                videoType = levelActiveName;
            }

            TextView titleTextView = findViewById(R.id.level);
            titleTextView.setText(titleString);

            final ImageButton ibClose = findViewById(R.id.ib_close);
            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing finishes the activity and resets the shared playing flag and the dim
                    // overlay used by other screens.
                    finish();
                    Bingo_Display_Tile_Activity.isVideoPlaying = false;
                    if (MainActivity.layoutDimFrame != null) {
                        MainActivity.layoutDimFrame.getForeground().setAlpha(0);
                    }

                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        try {
            this.player = player;

            // Nothing is loaded or reported when the player was restored.
            if (!wasRestored) {
                // A null or blank id finishes the activity at once, with the same cleanup as
                // closing it.
                if (videoId != null && !videoId.trim().equals("")) {
                    final TinCanLrsSaveStatements tincan = new TinCanLrsSaveStatements(this);
                    try {
                        // Hiding the fullscreen button has its own try, so a failure there does
                        // not stop the video from loading.
                        this.player.setShowFullscreenButton(false);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    this.player.loadVideo(videoId);

                    // Of the state changes, only the video start and end do any work; the others
                    // are left empty.
                    this.player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {
                        }

                        @Override
                        public void onLoaded(String s) {
                        }

                        @Override
                        public void onAdStarted() {
                        }

                        @Override
                        public void onVideoStarted() {
                            // The shared flag turns true only when playback actually starts, not
                            // when the video is loaded.
                            Bingo_Display_Tile_Activity.isVideoPlaying = true;
                            tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video), videoType, videoId, getString(R.string.tincan_verb_started));
                        }

                        @Override
                        public void onVideoEnded() {
                            tincan.saveStatements(getString(R.string.tincan_activity_type_intro_video), videoType, videoId, getString(R.string.tincan_verb_completed));
                            finish();
                            Bingo_Display_Tile_Activity.isVideoPlaying = false;
                            if (MainActivity.layoutDimFrame != null) {
                                MainActivity.layoutDimFrame.getForeground().setAlpha(0);
                            }

                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {
                            // Player errors are only logged, and the dialog stays open.
                            Log.e(getLocalClassName(), String.valueOf(errorReason));
                        }
                    });
                } else {
                    finish();
                    Bingo_Display_Tile_Activity.isVideoPlaying = false;
                    if (MainActivity.layoutDimFrame != null) {
                        MainActivity.layoutDimFrame.getForeground().setAlpha(0);
                    }
                }
            }
        } catch (Exception e) {

            Log.e("LevelVideo", e.toString());
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // A recoverable error shows the library's dialog, whose result comes back under
        // RECOVERY_DIALOG_REQUEST.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            // Other errors go to Crashlytics and a long toast, with no retry.
            String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString());
            Crashlytics.log(errorMessage);
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(YOUTUBE_API_KEY, this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtubeplayerfragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if initialization succeeded and stored it.
        if (player != null)
            player.release();
        Utils utils = new Utils(this);
        // The level preference is cleared on every destroy, for direct videos as well as level
        // videos.
        utils.clearLevelPreference();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back dismisses the dialog with the same shared-state cleanup as the close button.
        Bingo_Display_Tile_Activity.isVideoPlaying = false;
        if (MainActivity.layoutDimFrame != null) {
            MainActivity.layoutDimFrame.getForeground().setAlpha(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
