/*
 * Shows a lesson's intro video through the YouTube player fragment. onCreate reads the lesson id
 * and name from the "Lesson" preferences and queries the content provider for the lesson's active
 * video tab. It then records that tab in the LockTab pass log if it is not there yet. Next it
 * reads the tab's YouTube video id from lesson_tab_content and initializes the fragment with the
 * API key from resources. Playback and a TinCan "played" statement both come from
 * onInitializationSuccess. Failures either show a recovery dialog, whose result retries
 * initialization, or show a toast.
 */
package org.prilario.activities.tabtypes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerView;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.BottomBarItems;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.db.LockTab;

public class StoryVideo extends BaseActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * Request code that lets onActivityResult recognise the return from the YouTube recovery
     * dialog.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    YouTubePlayerFragment youTubePlayerFragment;
    TinCanLrsSaveStatements tincan;
    /**
     * Set only when initialization succeeds; onDestroy releases it if present.
     */
    YouTubePlayer player;

    String title;
    LinearLayout linearLayout;
    /**
     * Read from the tab_video column; initialization is requested only after it has been read.
     */
    private String videoId;
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String TabId = "tab_id";
    public static final String LessonName = "lesson_name";
    public static final String LessonId = "lesson_id";
    /**
     * Id of the lesson's active video tab; it stays 0 when the provider query finds no matching
     * row.
     */
    int lesson_tab_id ;
    String YOUTUBE_API_KEY ;
    int lesson_id ;
    LockTab lockTab ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_video);
        YOUTUBE_API_KEY = getString(R.string.youtube_api_key);
        SharedPreferences prefs = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        title = prefs.getString(LessonName, "");
        lesson_id = prefs.getInt(LessonId, 0); //0 is the default value.
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.intro_video);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.violet));
        setSupportActionBar(mToolbar);
        final DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,mToolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        final NavigationView mNavigationView = findViewById(R.id.nav_view);
        new SetNavigationView(this, mNavigationView, mDrawerLayout);
        tincan = new TinCanLrsSaveStatements(getApplicationContext());
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        try{
            // The first column of the first matching row is taken as the tab id, so if several
            // active video tabs match, only the first is used.
            Cursor mCursorTab = getContentResolver().query(DataProvider.LESSON_TAB_DETAILS_URI, new String[]{}, "lesson_id="+lesson_id+" AND content_type= 'video' AND tab_status='A'", null,null);
            if(mCursorTab != null && mCursorTab.moveToFirst()){
                lesson_tab_id = mCursorTab.getInt(0);
            }
            if (mCursorTab != null){
                mCursorTab.close();
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        lockTab = new LockTab(getApplicationContext());
        // The pass-log row is inserted only when it is absent, so revisiting the tab does not add
        // duplicates. The check also runs when lesson_tab_id stayed 0.
        if (! lockTab.user_tab_pass_logExists(lesson_tab_id)){
            lockTab.insertTo_user_tab_pass_log(lesson_tab_id) ;
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            // The tab id is bound as a selection argument, and only the first returned row is
            // used.
            Cursor c = db.query("lesson_tab_content", new String[]{}, "lesson_tab_id=?", new String[]{String.valueOf(lesson_tab_id)}, null, null, null);
            if (c != null ) {
                if  (c.moveToFirst()) {
                    videoId = c.getString(c.getColumnIndex("tab_video")) ;
                    // The player is initialized only when a content row exists. Without one,
                    // nothing plays but the title text is still set.
                    youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtubeplayerfragment);
                    youTubePlayerFragment.initialize(YOUTUBE_API_KEY, this);
                }
                c.close();
                db.close();
                TextView videoText = findViewById(R.id.video_text);
                videoText.setText(title);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        linearLayout = findViewById(R.id.timeline);
        ProgressBar mProgressBar = findViewById(R.id.progress);
        new BottomBarItems(this, linearLayout, mProgressBar);
    }
    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is closed does it leave and open
        // ShowStory.
        if(mDrawerLayout.isDrawerOpen(GravityCompat.START)){
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }else{
            super.onBackPressed();
            Intent intent = new Intent(StoryVideo.this, ShowStory.class);
            finish();
            startActivity(intent);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.picture_menu_icon) {
            // These menu items start the next screen without finishing this activity or releasing
            // the player.
            startActivity(new Intent(StoryVideo.this, PictureMenuActivity.class));
            return true;
        }
        if (id == R.id.back_menu_icon) {
            try {
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            onBackPressed();
            return true;
        }
        if (id == R.id.ic_action_help) {
            startActivity(new Intent(StoryVideo.this, HelpMenuActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        try {
            this.player = player;
            // wasRestored is true when the player came back with saved state. In that case the
            // video is not reloaded and no new statement is recorded, so each fresh load records
            // one statement.
            if (!wasRestored) {
                this.player.loadVideo(videoId);
                try {
                    // A failure to record the statement is logged and does not stop playback.
                    new TinCanLrsSaveStatements(this).saveStatementsTabDetails(videoId,
                            getString(R.string.tincan_video_played), getString(R.string.tincan_verb_played), getString(R.string.tincan_activity_tab_video), lesson_tab_id, lesson_id, title);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Log.e("StoryVideo", e.toString());
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors show the YouTube dialog, whose result arrives in onActivityResult
        // under RECOVERY_DIALOG_REQUEST. Any other error is logged and shown as a long toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(
                    "There was an error initializing the YouTubePlayer (%1$s)",
                    errorReason.toString());
            Crashlytics.log(errorMessage);
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Initialization is retried whenever the recovery dialog returns, whatever the result
        // code.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(YOUTUBE_API_KEY, this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtubeplayerfragment);
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player stays null if initialization never succeeded, so release is skipped then.
        if(player != null) {
            player.release();
        }
    }
}
