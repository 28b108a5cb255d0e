/*
 * Shows a list of reading levels for the logged-in user's locale and turns taps on its rows into
 * navigation plus learning-record statements. onCreate builds the tracking and database helpers
 * before calling loadMenu, which needs dbQuery to fetch levels and menuList to hold the inflated
 * rows. Each video button carries its locale, level id and level name as view tags, so the shared
 * onClick reads everything it needs from the tapped view. The dim overlay is raised when a video
 * popup is opened and cleared in onResume, and shared media playback is stopped on resume and stop
 * and started from onPrepared.
 */
package org.prilario.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.prilario.model.LevelData;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.utils.Utils;
import org.prilario.utils.db.DbQuery;
import org.prilario.utils.db.ProfileData;

/**
 * Serves as the click listener for every row's video buttons, while each level image gets its own
 * anonymous listener built in loadMenu.
 */
public class LevelMenuActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener {
    Resources resources;
    Context mContext;
    TinCanLrsSaveStatements tincan;
    LinearLayout menuList;
    SharedPreferences sharedpreferences;
    public static final String LESSON_PREFERENCES = "Lesson";
    Boolean playing;
    /**
     * Preferences file holding the active term filter, which a level tap overwrites before opening
     * MainActivity.
     */
    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";
    /**
     * Overlay whose foreground alpha dims the menu: 0 leaves it clear, and 220 is set while a
     * video popup is being opened.
     */
    FrameLayout layoutDimFrame;
    String usrName = "";
    DbQuery dbQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_menu);

        layoutDimFrame = findViewById(R.id.dim_frame);
        layoutDimFrame.getForeground().setAlpha(0);// clear the dim overlay

        //intialize variables//
        playing = true;
        resources = getResources();
        mContext = getApplicationContext();
        // Created before the first statement below and before loadMenu, whose click handlers reuse
        // the same instance.
        tincan = new TinCanLrsSaveStatements(mContext);
        dbQuery = new DbQuery(mContext);
        //saving in LRS
        try {
            // Records that the level menu was opened; a failure to save is only logged, so the
            // screen still loads.
            tincan.saveStatementsMenu(getString(R.string.tincan_activity_type_level_menu), getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_type_level_menu), getString(R.string.tincan_activity_type_level_menu));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        //initialize action bar
        setupActionBar();

        menuList = findViewById(R.id.level_menu_list);

        // Must run after menuList and dbQuery are assigned, since it reads both.
        loadMenu();
    }

    /**
     * Set up the action bar, if there is one.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.filter);
        }
    }

    /*
    Load the levels in UI
    * */
    public void loadMenu() {
        LinearLayout.LayoutParams params;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The stored login id picks the profile whose locale decides which levels are listed; with
        // no stored id the empty string is used.
        sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        usrName = sharedpreferences.getString("loginId", "");
        ProfileData profileData = new ProfileData(getApplicationContext());
        int localeId = profileData.getLocaleId(usrName);
        ArrayList<LevelData> levelDataList = dbQuery.getLevelMenu(localeId);

        final Utils utils = new Utils(getApplicationContext());
        try {
            // Starts at index 1, so the first entry returned for the locale gets no row; a list
            // with zero or one entry adds nothing.
            for (int i = 1; i < levelDataList.size(); i++) {
                int level_id = levelDataList.get(i).getLevel_id();
                final int termId = levelDataList.get(i).getTerm_id();

                final String level_name = levelDataList.get(i).getLevel_name();

                if (inflater != null) {
                    // inflate the layout of the level menu
                    final View layout = inflater.inflate(R.layout.level_menu_filter, null);

                    menuList.addView(layout);
                    // Icon names wrap after seven levels: level 3 uses menu_level_3, while level 9
                    // gives 9 - 7 = 2, so menu_level_2.
                    final String icon_name = "menu_level_" + (level_id > 7 ? (level_id - 7) : level_id); //image names
                    final ImageView menu_button;
                    ImageView enVideoButton;
                    ImageView spVideoButton;

                    menu_button = layout.findViewById(R.id.level_menu_button);
                    enVideoButton = layout.findViewById(R.id.level_menu_en_video);
                    spVideoButton = layout.findViewById(R.id.level_menu_sp_video);

                    //set the level image
                    menu_button.setImageDrawable(utils.getResourceByName(icon_name));

                    int margin_picture = (int) getResources().getDimension(R.dimen.margin_picture_menu);
                    int margin_padding = (int) getResources().getDimension(R.dimen.margin_padding_large);

                    // The same params object is reused for every row, so each row gets identical
                    // margins.
                    params.setMargins(margin_padding, margin_picture, margin_padding, margin_picture);
                    layout.setLayoutParams(params);

                    // These tags let the activity's onClick rebuild the whole request from the
                    // tapped view alone.
                    enVideoButton.setTag(R.integer.level_menu_local_id, PreAssessmentTestA.EN_LOCALE_ID);
                    enVideoButton.setTag(R.integer.level_menu_level_id, level_id);
                    enVideoButton.setTag(R.integer.level_menu_level_name, level_name);
                    enVideoButton.setOnClickListener(this);

                    // INVISIBLE keeps the button's space in the row; it is shown and tagged with
                    // the SP locale id only when the profile locale is not the EN one.
                    spVideoButton.setVisibility(View.INVISIBLE);
                    if (localeId != PreAssessmentTestA.EN_LOCALE_ID) {
                        spVideoButton.setTag(R.integer.level_menu_local_id, PreAssessmentTestA.SP_LOCALE_ID);
                        spVideoButton.setTag(R.integer.level_menu_level_id, level_id);
                        spVideoButton.setTag(R.integer.level_menu_level_name, level_name);
                        spVideoButton.setOnClickListener(this);
                        spVideoButton.setVisibility(View.VISIBLE);
                    }

                    menu_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                utils.setBounceAnimation(menu_button);
                                Intent mIntent = null;
                                // Only a positive term id writes the term filter and prepares the
                                // MainActivity intent; otherwise mIntent stays null.
                                if (termId > 0) {
                                    SharedPreferences.Editor editor = getSharedPreferences(ACTIVE_TERM_PREFERENCES, Context.MODE_PRIVATE).edit();
                                    // Clearing first drops any previously active terms, so
                                    // afterwards the filter holds just this level's term under
                                    // active_term_0.
                                    editor.clear();
                                    editor.apply();
                                    Set<String> termSet = new HashSet<String>();
                                    termSet.add(String.valueOf(termId));
                                    editor.putStringSet("active_term_0", termSet);
                                    editor.apply();

                                    try {
                                        MainActivity.is_active_position = false;
                                        mIntent = new Intent(mContext, MainActivity.class);
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }

                                //saving in the LRS
                                try {
                                    // Records the chosen level by its icon name, such as
                                    // menu_level_2; a save error is logged and the tap still
                                    // proceeds to startActivity.
                                    tincan.saveStatementsMenu(getString(R.string.tincan_activity_type_level_menu), getString(R.string.tincan_verb_selected), icon_name, getString(R.string.tincan_activity_type_level_menu));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                                startActivity(mIntent);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                Log.e("Exception", e.toString());
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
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
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home button behaves like Back, returning to whatever screen opened this one.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            try {
                // The settings selection is tracked before navigating; a tracking error does not
                // block opening settings.
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_settings));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Assumes the view was tagged in loadMenu; the tags hold Integers, and a view without them
        // would fail on these unboxing casts.
        int localeId = (int) view.getTag(R.integer.level_menu_local_id);
        int levelId = (int) view.getTag(R.integer.level_menu_level_id);
        // Stays dimmed until onResume clears it when the user comes back.
        layoutDimFrame.getForeground().setAlpha(220);// dim the background

        String actionString;
        // Any locale other than the EN one is reported with the sp prefix.
        if (localeId != PreAssessmentTestA.EN_LOCALE_ID) {
            actionString = "sp";
        } else {
            actionString = "en";
        }

        String tagName = view.getTag(R.integer.level_menu_level_name).toString();

        try {
            // Builds an object id such as en/LevelOne from a level named "Level One", removing
            // every whitespace character.
            tincan.saveStatementsMenu(getString(R.string.tincan_activity_type_video), getString(R.string.tincan_verb_selected), actionString + "/" + tagName.replaceAll("\\s", ""), getString(R.string.tincan_activity_type_level_menu));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            // Hands the tapped row's locale, level id and name to the popup under these extra
            // keys.
            Intent mIntent = new Intent(this, PopUpVideoActivity.class);
            mIntent.putExtra("level_locale", localeId);
            mIntent.putExtra("level_active_id", levelId);
            mIntent.putExtra("level_active_name", tagName);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the dim set in onClick when returning from the popup, then stops any playback
        // still running.
        layoutDimFrame.getForeground().setAlpha(0);// show the background
        MediaPlayerHandler.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops shared playback whenever this screen is no longer visible.
        MediaPlayerHandler.stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting here means playback begins only once a player reports that it is prepared.
        MediaPlayerHandler.start();
    }
}
