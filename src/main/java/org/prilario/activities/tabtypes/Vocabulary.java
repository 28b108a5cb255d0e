/*
 * Shows the vocabulary list for the lesson and tab saved in the "Lesson" preferences, inside a
 * screen with a toolbar, navigation drawer and bottom bar. onCreate reads those preferences,
 * builds the UI, records the tab in the pass log once, loads the words through DatabaseOperations
 * and hands them to VocabularyAdapter. Every lifecycle exit, and onResume, stops the static audio
 * player VocabularyAdapter.mp if it is playing. Back navigation closes an open drawer first and
 * otherwise replaces this screen with ShowStory.
 */
package org.prilario.activities.tabtypes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.adapter.VocabularyAdapter;
import org.prilario.model.VocabularyData;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.BottomBarItems;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.db.LockTab;

public class Vocabulary extends BaseActivity {

    /**
     * These keys and LESSON_PREFERENCES match the constants CardViewItemsAdapter declares, so both
     * read the same preference file and entries.
     */
    public static final String TabId = "tab_id";
    public static final String TabName = "tab_name";
    public static final String LessonId = "lesson_id";
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonName = "lesson_name";
    int lesson_id;
    String title;
    int tabId;
    String tabName;
    SQLiteDatabase db;
    TinCanLrsSaveStatements tincan;
    LockTab lockTab;

    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary);
        // Missing entries fall back to 0 and "", so with nothing saved the toolbar title is empty
        // and the list is loaded for lesson 0.
        SharedPreferences pref = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        lesson_id = pref.getInt(LessonId, 0);
        title = pref.getString(LessonName, "");
        tabId = pref.getInt(TabId, 0);
        tabName = pref.getString(TabName, "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar shows the tab name, not the lesson name.
        toolbar.setTitle(tabName);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color1));
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // Called after the listener is registered so the drawer indicator matches the drawer's
        // current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        new SetNavigationView(this, navigationView, drawerLayout);

        tincan = new TinCanLrsSaveStatements(getApplicationContext());

        lockTab = new LockTab(getApplicationContext());
        // The existence check keeps each tabId to a single pass-log entry however often this
        // screen is opened.
        if (!lockTab.user_tab_pass_logExists(tabId)) {
            lockTab.insertTo_user_tab_pass_log(tabId);
        }

        RecyclerView mRecyclerView = findViewById(R.id.voc_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Init DatabaseHelper object
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
        try {
            // A failure here is logged to Crashlytics, and onCreate carries on with db left null.
            db = mDatabaseHelper.getWritableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        String[] column = new String[]{"_id", "voc_word", "voc_description", "voc_image", "voc_word_audio", "voc_desc_audio", "voc_status"};

        ArrayList<VocabularyData> vocList = null;
        // initDB must run before getVocabList and closeDB after it; the returned list is then
        // passed to the adapter.
        DatabaseOperations.initDB(getApplicationContext());
        vocList = DatabaseOperations.getVocabList(lesson_id);
        DatabaseOperations.closeDB();
        mRecyclerView.setAdapter(new VocabularyAdapter(vocList, getApplicationContext()));
        linearLayout = findViewById(R.id.timeline);
        ProgressBar progressBar = findViewById(R.id.progress);
        new BottomBarItems(this, linearLayout, progressBar);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // mp is a static player shared with VocabularyAdapter; any exception, including a
            // NullPointerException when mp is null, is logged so the callback still completes.
            if (VocabularyAdapter.mp.isPlaying()) {
                VocabularyAdapter.mp.stop();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (VocabularyAdapter.mp.isPlaying()) {
                VocabularyAdapter.mp.stop();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Stopping on resume means audio started before the activity was paused does not
            // continue when the user returns.
            if (VocabularyAdapter.mp.isPlaying()) {
                VocabularyAdapter.mp.stop();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (VocabularyAdapter.mp.isPlaying()) {
                VocabularyAdapter.mp.stop();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // While the drawer is open, a back press only closes it and leaves this screen in place.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // After the superclass handles back, audio is stopped and ShowStory is started, so
            // back from here always lands on ShowStory.
            super.onBackPressed();
            try {
                if (VocabularyAdapter.mp.isPlaying()) {
                    VocabularyAdapter.mp.stop();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            Intent intent = new Intent(getApplicationContext(), ShowStory.class);
            finish();
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.picture_menu_icon) {
            startActivity(new Intent(this, PictureMenuActivity.class));
            return true;
        } else if (id == R.id.back_menu_icon) {
            try {
                // The back event is recorded before navigating; a recording failure is logged and
                // does not stop the navigation.
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            // Reusing onBackPressed gives the menu's back item the same drawer check and ShowStory
            // navigation as the hardware back key.
            onBackPressed();
            return true;
        } else if (id == R.id.ic_action_help) {
            startActivity(new Intent(this, HelpMenuActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
