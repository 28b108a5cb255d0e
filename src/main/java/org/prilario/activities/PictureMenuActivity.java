/*
 * Builds a vertical menu of picture buttons from two parallel resource arrays, one of icon names
 * and one of numeric ids, and sends each tap either to the main list with a one-term filter or to
 * a fixed screen. Each row also has an English audio button and, when the logged-in profile's
 * locale is not the English one, a Spanish audio button; both play asset clips through the shared
 * MediaPlayerHandler. The action bar offers up-navigation, settings and a speaker toggle that
 * plays a narration, with speakerIdle tracking whether that clip is running. Opening the screen,
 * selections and audio plays are reported as TinCan statements, and a failure in that reporting is
 * only logged.
 */
package org.prilario.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import java.util.HashSet;
import java.util.Set;

import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.utils.Utils;
import org.prilario.utils.db.ProfileData;

public class PictureMenuActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener {
    /**
     * Login id read from the login preferences in loadMenu, or an empty string when none is
     * stored; it is used only to look up the profile's locale.
     */
    String usrName = "";
    LinearLayout menuList;
    Context mContext;
    TinCanLrsSaveStatements tincan;
    /**
     * Preference file that is cleared before the games, level or story screen is started.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    /**
     * Preference file holding the active term filter: a button with a positive id replaces its
     * contents with that one term, and the home button empties it.
     */
    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";
    SharedPreferences sharedpreferences;
    /**
     * True while no speaker-action narration is playing; it becomes false when one starts and true
     * again on completion, on a second tap or in onStop.
     */
    Boolean speakerIdle;
    Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_menu);
        speakerIdle = true;
        resources = getResources();
        mContext = getApplicationContext();
        // The tincan instance is created before anything else uses it, because the first statement
        // below and every click handler built in loadMenu send through it.
        tincan = new TinCanLrsSaveStatements(mContext);

        // The opening statement has its own try, so a reporting failure goes to Crashlytics
        // without stopping the menu from being built.
        try {
            tincan.saveStatementsMenu(getString(R.string.tincan_activity_type_picture_menu),
                    getString(R.string.tincan_verb_selected),
                    getString(R.string.tincan_activity_type_picture_menu),
                    getString(R.string.tincan_activity_type_picture_menu));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        setupActionBar();
        // menuList has to be found before loadMenu runs, because loadMenu adds one inflated row to
        // it for each filter entry.
        menuList = findViewById(R.id.menu_list);
        loadMenu();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.filter);
        }
    }

    public void loadMenu() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One LayoutParams object is shared by every row, and each pass sets the same margins on
        // it again.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Entry i of the name array is both the drawable name and the audio base name for row i,
        // and entry i of the id array is the tag on its picture button, so the id array must be at
        // least as long as the name array.
        String[] filterButtons = getResources().getStringArray(R.array.picture_menu_filter);
        final int[] filter_Id = getResources().getIntArray(R.array.picture_menu_filter_id);


        sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        usrName = sharedpreferences.getString("loginId", "");
        final Utils utils = new Utils(getApplicationContext());

        try {
            for (int i = 0; i < filterButtons.length; i++) {
                if (inflater != null) {
                    // The row is inflated without a parent and added at once; the shared layout
                    // params are applied to it a few lines later.
                    View filterButton = inflater.inflate(R.layout.picture_menu_filter, null);
                    menuList.addView(filterButton);
                    final String icon_name = filterButtons[i];

                    final ImageView menu_button = filterButton.findViewById(R.id.picture_menu_button);
                    ImageView enAudioButton = filterButton.findViewById(R.id.picture_menu_en_audio);
                    ImageView spAudioButton = filterButton.findViewById(R.id.picture_menu_sp_audio);

                    menu_button.setImageDrawable(utils.getResourceByName(icon_name));
                    // The tag is read back in the click handler and parsed as an int to choose the
                    // route.
                    menu_button.setTag(filter_Id[i]);
                    int marginTop = (int) getResources().getDimension(R.dimen.margin_picture_menu);
                    int marginSide = (int) getResources().getDimension(R.dimen.margin_padding_large);

                    layoutParams.setMargins(marginSide, marginTop, marginSide, marginTop);
                    filterButton.setLayoutParams(layoutParams);

                    // Audio tags are the icon name plus a language suffix, e.g. "menu_games" gives
                    // "menu_games_en", and onClick turns that tag into an asset path through
                    // picture_menu_audio_path.
                    enAudioButton.setTag(icon_name + "_en");
                    enAudioButton.setOnClickListener(this);

                    ProfileData pd = new ProfileData(getApplicationContext());
                    // The locale is looked up again for each row, always with the same usrName.
                    int localeId = pd.getLocaleId(usrName);

                    // The Spanish button starts hidden and only gets a tag and a listener when the
                    // locale id is not the English one, so English profiles see only the English
                    // button.
                    spAudioButton.setVisibility(View.INVISIBLE);
                    if (localeId != PreAssessmentTestA.EN_LOCALE_ID) {
                        spAudioButton.setTag(icon_name + "_sp");
                        spAudioButton.setOnClickListener(this);
                        spAudioButton.setVisibility(View.VISIBLE);
                    }


                    menu_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                utils.setBounceAnimation(menu_button);
                                Intent intent = null;
                                // The tag holds the int from filter_Id, so it survives the round
                                // trip through toString and parseInt.
                                int storedTermId = Integer.parseInt(v.getTag().toString());


                                // A positive id selects a term filter; a zero or negative id
                                // routes by icon name in the else branch.
                                if (storedTermId > 0) {
                                    // Clearing and applying first empties the active-term file, so
                                    // after the put below exactly one term is stored.
                                    SharedPreferences.Editor editor = getSharedPreferences(ACTIVE_TERM_PREFERENCES, MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.apply();
                                    Set<String> termIds = new HashSet<>();
                                    termIds.add(String.valueOf(storedTermId));


                                    // Term id 18 is stored under "active_term_0" and any other
                                    // positive id under "active_term_1", e.g. id 5 leaves
                                    // active_term_1 = {"5"} and no active_term_0.
                                    if (storedTermId == 18) {
                                        editor.putStringSet("active_term_0", termIds);
                                        Log.d("TAG_set_category", String.valueOf(storedTermId));
                                    } else {
                                        editor.putStringSet("active_term_1", termIds);
                                    }
                                    editor.apply();
                                    try {
                                        // The static flag is false on the filter path and true on
                                        // the home path; MainActivity reads it when it starts.
                                        MainActivity.is_active_position = false;
                                        intent = new Intent(mContext, MainActivity.class);
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }

                                } else {
                                    // An icon name not listed in the switch leaves menuId at -1,
                                    // so no case below matches and intent stays null.
                                    int menuId = -1;
                                    switch (icon_name) {
                                        case "menu_home":
                                            menuId = 0;
                                            break;

                                        case "menu_games":
                                            menuId = 1;
                                            break;

                                        case "menu_level_k_3":
                                            menuId = 2;
                                            break;

                                        case "menu_level_story":
                                            menuId = 3;
                                            break;
                                    }
                                    switch (menuId) {
                                        case 0:
                                            SharedPreferences.Editor editor0 = getSharedPreferences(ACTIVE_TERM_PREFERENCES, MODE_PRIVATE).edit();
                                            editor0.clear();
                                            editor0.apply();
                                            MainActivity.is_active_position = true;
                                            intent = new Intent(mContext, MainActivity.class);
                                            break;
                                        case 1:
                                            // Games, levels and stories each clear the Lesson
                                            // preferences before their screen is started.
                                            SharedPreferences.Editor editor1 = getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE).edit();
                                            editor1.clear();
                                            editor1.apply();
                                            intent = new Intent(mContext, GameActivity.class);
                                            break;

                                        case 2:
                                            SharedPreferences.Editor editor2 = getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE).edit();
                                            editor2.clear();
                                            editor2.apply();
                                            intent = new Intent(mContext, LevelMenuActivity.class);
                                            break;

                                        case 3:
                                            SharedPreferences.Editor editor3 = getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE).edit();
                                            editor3.clear();
                                            editor3.apply();
                                            intent = new Intent(mContext, StoryMenuActivity.class);
                                            break;
                                    }
                                }

                                // The selection is reported with the icon name as its object
                                // before the next screen starts, and a failure here only logs so
                                // navigation still goes ahead.
                                try {
                                    tincan.saveStatementsMenu(getString(R.string.tincan_activity_type_picture_menu),
                                            getString(R.string.tincan_verb_selected),
                                            icon_name,
                                            getString(R.string.tincan_activity_type_picture_menu));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                                startActivity(intent);
                            } catch (Exception e) {

                                // Any exception on the tap path, including one from startActivity,
                                // ends here and is logged, so the tap has no further effect.
                                Crashlytics.logException(e);
                                Log.e("Exception", e.toString());
                            }
                        }
                    });
                }

            }
        } catch (Exception e) {
            // An error while building a row leaves the loop, so only the rows built before it stay
            // on screen.
            Crashlytics.logException(e);
            Log.e("Exception", e.toString());

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Up-navigation behaves exactly like the back button.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);

            try {
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected),
                        getString(R.string.tincan_activity_settings));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            startActivity(i);
            return true;
        } else if (id == R.id.action_speaker) {

            // The speaker item toggles: the first tap shows the stop icon and plays the narration,
            // and a second tap restores the speaker icon and stops playback.
            if (speakerIdle) {
                item.setIcon(R.drawable.ic_stop_white_24dp);
                speakerIdle = false;
                AssetFileDescriptor afd;
                try {
                    // The narration path uses the same picture_menu_audio_path format as the row
                    // clips, with "filter" as its argument.
                    afd = getAssets().openFd(getString(R.string.picture_menu_audio_path, "filter"));
                    MediaPlayerHandler.playFromAssets(afd);
                    try {
                        // The completion listener is attached to MediaPlayerHandler.mp after
                        // playFromAssets, so it belongs to the player that is now playing; it
                        // restores the icon and the idle flag when the clip ends.
                        MediaPlayerHandler.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                item.setIcon(R.drawable.speaker_white);
                                speakerIdle = true;
                                MediaPlayerHandler.stop();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                item.setIcon(R.drawable.speaker_white);
                speakerIdle = true;
                MediaPlayerHandler.stop();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The tag was set in loadMenu to the icon name plus "_en" or "_sp".
        String audioTag = v.getTag().toString();
        try {
            // If the asset cannot be opened, the exception is only printed, and nothing plays or
            // is reported.
            AssetFileDescriptor afDescriptor = getAssets().openFd(getString(R.string.picture_menu_audio_path, audioTag));

            try {
                MediaPlayerHandler.playFromAssets(afDescriptor);

                // TinCan calls
                try {
                    // The play is reported only after playFromAssets returns without throwing.
                    tincan.saveStatementsMenu(getString(R.string.tincan_activity_type_audio),
                            getString(R.string.tincan_verb_played),
                            audioTag,
                            getString(R.string.tincan_activity_type_picture_menu));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Stops any clip left playing, e.g. when the user returns from a screen opened from this
        // menu.
        MediaPlayerHandler.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayerHandler.stop();
        // The speaker item shows the speaker icon again, as the audio it started is stopped.
        speakerIdle = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the shared player once it reports that it is prepared.
        MediaPlayerHandler.start();
    }
}
