/*
 * Plays an intro audio clip from the app's assets when the screen opens, then lets the user either
 * begin the reassessment or skip it. Both choices stop the audio and write a status string plus
 * zeroed correct/wrong counters to the login shared preferences. They then send a learning-record
 * statement with the matching verb and open the next screen. One MediaPlayer is shared by the
 * play, stop and pause/resume code, and each play resets it first, so the replay icon restarts the
 * clip from the beginning.
 */
package org.prilario.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;

public class ReAssessmentIntroActivity extends BaseActivity {

    TinCanLrsSaveStatements tincan;
    /**
     * Created in onCreate before any other method runs, so stopIntroAudio, playIntroAudio, onPause
     * and onResume all rely on it being non-null.
     */
    MediaPlayer introMp;
    /** True while the intro is paused by onPause, so onResume goes on with it. */
    boolean introPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_assessment_intro);
        Button continueBtn = findViewById(R.id.continueBtn);
        Button skip = findViewById(R.id.skip);
        ImageView playAudio = findViewById(R.id.playAudio);

        introMp = new MediaPlayer();
        tincan = new TinCanLrsSaveStatements(this);

        playIntroAudio("re_assessment_intro");

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //When continue is clicked
                stopIntroAudio();
                Intent continueIntent = new Intent(ReAssessmentIntroActivity.this, Reassessment.class);
                // Status and both counters are reset before Reassessment starts, so each new
                // attempt begins from zero counts.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), MODE_PRIVATE).edit();
                editor.putString("reassessmentStatus", "started");
                editor.putInt("reAssessmntCorrectCount", 0 );
                editor.putInt("reAssessmntWrongCount", 0 );
                editor.apply();
                editor.commit();
                // A failed statement save is logged and swallowed, so the user still moves on to
                // the next screen.
                try {
                    tincan.saveStatements(getString(R.string.tincan_activity_type_reassessment), getString(R.string.tincan_verb_started));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                startActivity(continueIntent);
            }

        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //When Skip is clicked
                stopIntroAudio();
                Intent mainIntent = new Intent(ReAssessmentIntroActivity.this, MainActivity.class);
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), MODE_PRIVATE).edit();
                // Same keys as the continue path but with "skipped", so the stored status shows
                // which choice was made last.
                editor.putString("reassessmentStatus", "skipped");
                editor.putInt("reAssessmntCorrectCount", 0 );
                editor.putInt("reAssessmntWrongCount", 0 );
                editor.apply();
                editor.commit();
                try {
                    tincan.saveStatements(getString(R.string.tincan_activity_type_reassessment), getString(R.string.tincan_verb_skipped));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                startActivity(mainIntent);
            }
        });

        playAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //When play button is clicked to listen to the intro
                playIntroAudio("re_assessment_intro");
            }
        });

    }

    /**
     * Stop then reset puts the player back in its idle state; any exception is sent to Crashlytics
     * rather than thrown to the click handler.
     */
    public void stopIntroAudio() {
        try {
            introMp.stop();
            introMp.reset();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds the asset path from the name, e.g. "re_assessment_intro" gives
     * "LSelAssment/audios/re_assessment_intro.mp3"; prepare runs synchronously, so start follows
     * only once the clip is ready.
     */
    public  void  playIntroAudio(String audioName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("LSelAssment/audios/" + audioName + ".mp3");
            // setDataSource is only valid on an idle player, so a player that already played must
            // be reset first or the replay would fail.
            introMp.reset();
            introMp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            introMp.prepare();
            introMp.start();
            afd.close();
        } catch (IOException e) {
            Crashlytics.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ListenWord", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back press opens MainActivity directly instead of the default behaviour.
        Intent i = new Intent(ReAssessmentIntroActivity.this, MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remember whether audio was actually playing, so onResume restarts only a clip this pause
        // interrupted and not one that had finished or been stopped.
        introPaused = introMp.isPlaying();
        if (introPaused) {
            introMp.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (introPaused) {
            // Continues from the paused position rather than restarting the clip.
            introMp.start();
        }
    }
}
