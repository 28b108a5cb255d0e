/*
 * Builds a list of story entries from the lessons that fill_with_data returns for the logged-in
 * user. Only downloaded lessons whose story tab has a name get an entry. Tapping an entry checks
 * the lesson lock, then the tab lock, and then looks up the tab's content type. It writes the
 * lesson and tab into the "Lesson" preferences and starts the screen that LessonType picks for
 * that content type. loadMenu runs once from onCreate, and each row's listener holds the lesson
 * and tab the row was built from.
 */
package org.prilario.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collection;

import com.crashlytics.android.Crashlytics;

import org.prilario.model.LessonData;
import org.prilario.model.TabData;
import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.utils.LessonType;
import org.prilario.utils.db.DbQuery;
import org.prilario.utils.db.LockLesson;
import org.prilario.utils.db.LockTab;

/**
 * The picture menu's story entry: one row per downloaded lesson of the lesson list that has a
 * story tab (lesson_master.lesson_story_tab). A row opens that story tab of its lesson.
 */
public class StoryMenuActivity extends BaseActivity {

    /**
     * Name of the preferences file that the tab screens read the chosen lesson and tab from;
     * StoryExercise uses the same name.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    LinearLayout menuList;
    LockLesson lockLesson;
    LockTab lockTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_story_menu);
        }
        lockLesson = new LockLesson(getApplicationContext());
        lockTab = new LockTab(getApplicationContext());
        menuList = findViewById(R.id.story_menu_list);
        loadMenu();
    }

    private void loadMenu() {
        try {
            SharedPreferences sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
            String usrName = sharedpreferences.getString("loginId", "");
            // The shared database is opened only for fill_with_data and closed right after, before
            // DbQuery opens its own connection for the story tab lookups.
            DatabaseOperations.initDB(getApplicationContext());
            // The same lessons, with the same filters, as the lesson list shows.
            Collection<LessonData> lessons = new DatabaseOperations().fill_with_data(usrName).values();
            DatabaseOperations.closeDB();
            DbQuery dbQuery = new DbQuery(getApplicationContext());
            LayoutInflater inflater = LayoutInflater.from(this);
            for (final LessonData lesson : lessons) {
                final TabData storyTab = dbQuery.getStoryTab(lesson.getLessonId());
                // A lesson is skipped when it is not downloaded, or when getStoryTab returns a tab
                // with a null name, which this code treats as having no story tab.
                if (!lesson.isDownload_status() || storyTab.getTabName() == null)
                    continue;
                // Inflating against menuList gives the row its layout params without attaching it;
                // addView below attaches it.
                View row = inflater.inflate(R.layout.lesson_items, menuList, false);
                ((TextView) row.findViewById(R.id.itemTitle)).setText(storyTab.getTabName());
                ((TextView) row.findViewById(R.id.itemsubTitle)).setText(lesson.getTitle());
                ImageView lock = row.findViewById(R.id.tab_lock);
                // A locked lesson still gets a row, shown with its lock icon; openStory refuses
                // the tap and shows the prerequisite message.
                lock.setVisibility(lesson.isLock_status() ? View.VISIBLE : View.INVISIBLE);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStory(lesson, storyTab);
                    }
                });
                menuList.addView(row);
            }
            // If any row throws, the catch logs the exception and this close is skipped, while the
            // rows already added stay on screen.
            dbQuery.closeDb();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Opens the story tab as the lesson list and the tab list would: the lesson and tab go into
     * the "Lesson" preferences, which the tab screen reads.
     */
    private void openStory(LessonData lesson, TabData storyTab) {
        int lessonId = lesson.getLessonId();
        // The lesson lock is checked before the tab lock. getTabLock returning false means the tab
        // is still locked.
        if (lesson.isLock_status()) {
            Toast.makeText(this, getString(R.string.toast_lock_message, lockLesson.getLessonPrerequisiteMessage(lessonId)), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!lockTab.getTabLock(storyTab.getTabId())) {
            Toast.makeText(this, R.string.toast_tab_prerequiste, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String contentType = null;
            Cursor cursor = getContentResolver().query(DataProvider.LESSON_TAB_DETAILS_URI, new String[]{"content_type"},
                    "_id=?", new String[]{String.valueOf(storyTab.getTabId())}, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    contentType = cursor.getString(0);
                cursor.close();
            }
            // When the tab has no content_type row, the tap does nothing and shows no message.
            if (contentType == null)
                return;
            // Attempt 1 is written to the lesson pass log only if the lesson has no entry there
            // yet, so opening the story again adds nothing.
            if (!lockLesson.user_lesson_pass_logExists(lessonId)) {
                lockLesson.insertTo_user_lesson_pass_log(lessonId, 1);
            }
            SharedPreferences.Editor editor = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putString("lesson_name", lesson.getTitle());
            editor.putInt("lesson_id", lessonId);
            editor.putFloat("lesson_pass", lesson.getPercentage());
            editor.putInt("tab_id", storyTab.getTabId());
            editor.putString("tab_name", storyTab.getTabName());
            // apply writes to disk in the background, but the values are already in the in-memory
            // preferences, so the screen started next reads them.
            editor.apply();
            Intent intent = new LessonType(getApplicationContext(), contentType).getLessonType();
            // LessonType can return null for a content type it does not handle, and then no screen
            // is started.
            if (intent != null)
                startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves like the back key.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
