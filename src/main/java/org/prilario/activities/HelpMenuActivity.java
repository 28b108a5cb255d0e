/*
 * Builds a help screen with one row per entry in the help_menu string array, and each row has a
 * picture button, an English audio button and a Spanish audio button that shows only when the
 * logged-in user's locale is not English. Clicking a picture logs a TinCan statement and then,
 * keyed by the entry name, opens the intro video, the lessons screen, the reassessment or the
 * app's store page. Clicking an audio button loads an asset clip into the one shared MediaPlayer,
 * and onPrepared starts it. The lifecycle callbacks stop that player on resume and stop, and
 * release it on destroy. TinCan logging failures are caught and reported to Crashlytics so they
 * never block navigation.
 */
package org.prilario.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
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

import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.Utils;
import org.prilario.utils.db.ProfileData;

/**
 * The activity itself is the click listener only for the audio buttons, since each picture button
 * gets its own anonymous listener, and it is the prepared listener that starts playback.
 */
public class HelpMenuActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    /**
     * Preferences file that is wiped whenever the "my_lessons" entry is chosen.
     */
    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";
    /**
     * Preferences file that records which intro video entry was picked, under the key
     * "active_video".
     */
    private static final String ACTIVE_VIDEO_PREFERENCES = "active_intro_video";

    LinearLayout menuList;
    /**
     * A single player is reused for every audio click: it is reset before each clip and released
     * in onDestroy, so nothing may touch it after that.
     */
    MediaPlayer mp = new MediaPlayer();
    /**
     * Application context set in onCreate and used for intents and preferences, so click handlers
     * rely on onCreate having run.
     */
    Context mContext;
    Utils utils;

    SharedPreferences sharedpreferences;
    /**
     * Login id read in loadMenu, falling back to an empty string when none is stored, and then
     * passed to getLocaleId.
     */
    String usrName = "";
    TinCanLrsSaveStatements tincan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_menu);
        mContext = this.getApplicationContext();

        // tincan and utils must exist before loadMenu runs, because the listeners created there
        // call both.
        tincan = new TinCanLrsSaveStatements(this.mContext);
        utils = new Utils(this.getApplicationContext());

        // Save the tincan statements for the selected activity;
        try {
            // A logging failure is caught here so the screen still builds.
            tincan.saveStatementsEvent(this.getString(R.string.tincan_verb_selected), this.getString(R.string.tincan_activity_type_help_menu));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        setupActionBar();
        // menuList must be found before loadMenu, which appends every row to it.
        menuList = findViewById(R.id.menu_list);
        this.loadMenu();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.help);
        }
    }

    /**
     * Rows are appended without clearing menuList, so each further call adds a second full set of
     * rows.
     */
    public void loadMenu() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One LayoutParams object is shared by every row; each pass sets the same margins on it,
        // so sharing does not change the layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Each entry serves as the drawable name, the button tag, the audio tag prefix and the
        // switch key; an entry matched by no case only animates and logs when clicked.
        String[] menuImageList = getResources().getStringArray(R.array.help_menu);
        // Retrieve user name with preferences
        sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        usrName = sharedpreferences.getString("loginId", "");

        try {
            for (final String iconName : menuImageList) {
                // If the inflater is null, no rows are added and no error is raised.
                if (inflater != null) {
                    View view = inflater.inflate(R.layout.picture_menu_filter, null);
                    menuList.addView(view);
                    final ImageView menu_button = view.findViewById(R.id.picture_menu_button);
                    ImageView enAudioButton = view.findViewById(R.id.picture_menu_en_audio);
                    final ImageView spAudioButton = view.findViewById(R.id.picture_menu_sp_audio);
                    menu_button.setImageDrawable(utils.getResourceByName(iconName));
                    menu_button.setTag(iconName);
                    int margin = (int) this.getResources().getDimension(R.dimen.margin_picture_menu);
                    int margin_btn = (int) this.getResources().getDimension(R.dimen.margin_padding_large);
                    lp.setMargins(margin_btn, margin, margin_btn, margin);
                    view.setLayoutParams(lp);

                    // Load sound on audio button click
                    enAudioButton.setTag(iconName + "_en");
                    enAudioButton.setOnClickListener(this);

                    //Display audio button for spanish language
                    ProfileData profileData = new ProfileData(getApplicationContext());
                    int localeId = profileData.getLocaleId(usrName);
                    // INVISIBLE rather than GONE keeps the button's space, so rows line up whether
                    // or not the Spanish button shows.
                    spAudioButton.setVisibility(View.INVISIBLE);


                    if(localeId != PreAssessmentTestA.EN_LOCALE_ID) {
                        spAudioButton.setTag(iconName + "_sp");
                        spAudioButton.setOnClickListener(this);
                        spAudioButton.setVisibility(View.VISIBLE);
                    }

                    // Setup menu button click listener
                    menu_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // Animation and logging run before the switch, whichever entry was
                                // clicked.
                                utils.setBounceAnimation(menu_button);
                                Intent intent = null;

                                try {
                                    tincan.saveStatementsHelpMenu(getString(R.string.tincan_activity_type_help_menu), getString(R.string.tincan_verb_selected), iconName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }


                                // intent stays null for "update_app", which starts its own
                                // activity, and for any unmatched name.
                                switch (iconName) {

                                    case "intro_video_en":
                                    case "intro_video_sp":
                                        // Store preference for the active video
                                        SharedPreferences video = getSharedPreferences(ACTIVE_VIDEO_PREFERENCES, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = video.edit();
                                        editor.putString("active_video", iconName);
                                        editor.apply();
                                        intent = new Intent(mContext, IntroVideo.class);
                                        intent.putExtra("fromMenu", true);
                                        break;

                                    case "my_lessons":
                                        intent = new Intent(mContext, MainActivity.class);
                                        intent.putExtra("fromMenu", true);
                                        // Clear the term search preference
                                        SharedPreferences terms = mContext.getSharedPreferences(ACTIVE_TERM_PREFERENCES, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editorTerms = terms.edit();
                                        // clear removes every key in the term-filter file, and
                                        // apply writes it in the background.
                                        editorTerms.clear();
                                        editorTerms.apply();
                                        // This static flag on MainActivity is set before the
                                        // activity is started.
                                        MainActivity.is_active_position = true;
                                        break;
                                    case "reassessment":
                                        // The "started" status goes into the same login
                                        // preferences file that supplies loginId.
                                        SharedPreferences reassessment = getApplicationContext().getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editorReassessment = reassessment.edit();
                                        editorReassessment.putString("reassessmentStatus", "started");
                                        editorReassessment.apply();
                                        intent = new Intent(mContext, Reassessment.class);
                                        intent.putExtra("caller", "helpMenu");

                                        //Save tincan statements
                                        try {
                                            tincan.saveStatements(getString(R.string.tincan_activity_type_reassessment), getString(R.string.tincan_verb_started));
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "update_app":
                                        // Open the app's page in the store
                                        Uri uri = Uri.parse(getString(R.string.rate_us_uri) + getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        // To count with Play market backstack, After pressing back button,
                                        // to taken back to our application, we need to add following flags to intent.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            goToMarket.addFlags(
                                                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        } else {
                                            goToMarket.addFlags(
                                                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        }
                                        try {
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            Crashlytics.logException(e);
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(getString(R.string.googleplay_uri) + getPackageName())));
                                        }
                                        break;

                                }

                                // Only the video, lessons and reassessment branches set intent, so
                                // nothing else is started twice.
                                if (intent != null) {
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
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
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                super.onBackPressed();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the audio buttons route here, with tags like "name_en" or "name_sp" set in
        // loadMenu.
        String tag = v.getTag().toString();
        try {
            // AssetManager.openFd works only for assets stored uncompressed in the package.
            AssetFileDescriptor descriptor = getAssets().openFd(getString(R.string.help_menu_audio_path, tag));

            try {
                // reset returns the player to idle, so a new source can be set even while an
                // earlier clip plays; after prepare, onPrepared starts playback.
                mp.reset();
                mp.setOnPreparedListener(this);
                mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                mp.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // A clip that fails to load is reported and skips the "played" statement.
                return;
            }

            // Save click statements

            try {
                tincan.saveStatementsHelpMenu(getString(R.string.tincan_activity_type_audio), getString(R.string.tincan_verb_played),
                        tag);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            // The descriptor is closed after logging, once the player has its own handle to the
            // data.
            descriptor.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any clip still playing when the screen returns to the foreground.
        mp.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops audio when the screen is no longer visible.
        mp.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the shared player is unusable, which is safe only because the activity is
        // being destroyed.
        mp.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The parameter hides the field, but it is the same shared player that was prepared in
        // onClick.
        mp.start();
    }

}
