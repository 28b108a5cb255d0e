/*
 * Covers the lesson list and the rules underneath it. Signing in copies the bundled lesson zips
 * and marks them as downloaded. Each card shows Start, Not active or Redo, with a lock or tick
 * drawable. Tapping a card opens the lesson tabs, and the filter dialog narrows and restores the
 * list. Below the screen, the tests call DatabaseOperations.fill_with_data under saved filter sets
 * and LockLesson prerequisites directly. Helpers place the reader through the login preferences,
 * read titles and cards from the RecyclerView's bound holders, and tick filter checkboxes inside
 * the dialog's expandable list.
 */
package org.prilario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.adapter.LessonViewAdapter;
import org.prilario.model.LessonData;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.utils.db.DbQuery;
import org.prilario.utils.db.LockLesson;
import org.prilario.viewholder.LessonViewHolder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lesson list: bundled lessons, what each card shows, its filter popup, and the rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The account used to sign in and to query the lesson database.
     */
    private static final String READER = "reader@example.com";

    /** An account past its placement, as the placement screens leave the login preferences. */
    public static void placed() {
        // loginId is left out here. signedIn gets it by answering the account picker, while other
        // tests store it themselves.
        AppRun.loginPrefs().edit().putString("introVideoViewed", "viewed").putString("assessmentCompleted", "true")
                .putString("reassessmentStatus", "skipped").apply();
    }

    /** Signs the placed reader in from the launcher and returns the lesson list it reaches. */
    private static Activity signedIn() {
        placed();
        // start answers the account picker with READER. Because the placement keys are set, the
        // route should end on MainActivity.
        Activity screen = AppRun.start(READER);
        assertTrue(String.valueOf(screen), screen instanceof MainActivity);
        return screen;
    }

    public static List<String> titles(Activity main) {
        // Idling first lets pending adapter updates bind their holders before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.lessonList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Titles are read from the bound holder at each adapter position, so the list follows
            // the adapter's order.
            titles.add(((LessonViewHolder) list.findViewHolderForAdapterPosition(i)).title.getText().toString());
        }
        return titles;
    }

    public static LessonViewHolder card(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.lessonList);
        List<String> titles = titles(main);
        // The card is looked up by the title's position in the list that titles() returned.
        return (LessonViewHolder) list.findViewHolderForAdapterPosition(titles.indexOf(title));
    }

    @Test
    public void signInCopiesTheBundledLessonsAsStartable() {
        Activity main = signedIn();

        // Lessons 1 to 3 are checked in turn. Each must have a zip at the path formatted from the
        // resource with the external files dir and its number, and a download status of "Y".
        for (int lesson = 1; lesson <= 3; lesson++) {
            assertTrue(new File(main.getString(R.string.download_lesson_zip_file_path,
                    main.getExternalFilesDir(null).getAbsolutePath(), lesson)).isFile());
            assertEquals("Y", new LockLesson(main).getLessonDownloadStatus(lesson));
        }
        // Cat and Hat needs no earlier lesson, so its card offers Start and the button is enabled.
        assertEquals("Start", card(main, "Cat and Hat").status.getText().toString());
        assertTrue(card(main, "Cat and Hat").status.isEnabled());
    }

    @Test
    public void listShowsTheLevelInOrderWithLocksAndPassesAndOpensALesson() {
        Activity main = signedIn();

        // Only two of the three copied lessons show. As savedFiltersPickTheLessons shows, the
        // default level set {"12"} picks lessons 1 and 2.
        assertEquals(Arrays.asList("Cat and Hat", "The Sun"), titles(main));
        LessonViewHolder sun = card(main, "The Sun");
        assertEquals("Not active", sun.status.getText().toString());
        assertNotNull(sun.lock.getDrawable());
        // Tapping a locked card shows a toast naming the lesson still to pass. peek leaves the
        // started-activity list untouched while confirming that nothing was started.
        sun.title.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Cat and Hat"));
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());

        card(main, "Cat and Hat").title.performClick();
        Activity tabs = AppRun.follow(main, null);
        assertTrue(String.valueOf(tabs), tabs instanceof ShowStory);
        assertTrue(AppRun.visibleText(tabs).contains("Words"));
        // Opening the lesson stores its id, 1, in the "Lesson" preferences.
        assertEquals(1, main.getSharedPreferences("Lesson", Context.MODE_PRIVATE).getInt("lesson_id", 0));

        // The lesson's exercise records a pass; back on the list it shows Redo with a tick, and
        // the next lesson is open.
        new DbQuery(main).updateUserLessonPassLog('P', 100, READER, 1, 1);
        // A fresh MainActivity is built so that the list reads the pass log again.
        Activity again = AppRun.open(new Intent(AppRun.app(), MainActivity.class));
        LessonViewHolder cat = card(again, "Cat and Hat");
        assertEquals("Redo", cat.status.getText().toString());
        assertNotNull(cat.done.getDrawable());
        // With lesson 1 passed, The Sun offers Start and loses its lock drawable.
        assertEquals("Start", card(again, "The Sun").status.getText().toString());
        assertNull(card(again, "The Sun").lock.getDrawable());
    }

    @Test
    public void lessonInsertedIntoTheListShowsAtItsEnd() {
        Activity main = signedIn();
        DatabaseOperations.initDB(main);
        // fill_with_data returns a map keyed by lesson id, so get(2) is lesson 2, The Sun.
        LessonData sun = new DatabaseOperations().fill_with_data(READER).get(2);

        ((LessonViewAdapter) ((RecyclerView) main.findViewById(R.id.lessonList)).getAdapter()).insert(9, sun);

        // Position 9 lies past the end of the two-item list, yet the inserted card appears at its
        // end, as the third item.
        assertEquals(Arrays.asList("Cat and Hat", "The Sun", "The Sun"), titles(main));
    }

    @Test
    public void filterNarrowsTheListAndClearRestoresIt() {
        placed();
        // With loginId stored directly, start(null) reaches the list without the account picker.
        AppRun.loginPrefs().edit().putString("loginId", READER).apply();
        Activity main = AppRun.start(null);
        assertEquals(Arrays.asList("Cat and Hat", "The Sun"), titles(main));

        MaterialDialog filter = openFilter(main);
        check(filter, "Stories");
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        // Ticking Stories and confirming leaves only The Sun.
        assertEquals(Arrays.asList("The Sun"), titles(main));

        filter = openFilter(main);
        check(filter, "Level 2");
        check(filter, "Finished");
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        // Level 2 together with Finished matches nothing, so the list is empty and the nolessons
        // view shows.
        assertEquals(new ArrayList<String>(), titles(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nolessons).getVisibility());

        // The negative button clears the filter: both lessons return and nolessons hides again.
        openFilter(main).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(Arrays.asList("Cat and Hat", "The Sun"), titles(main));
        assertEquals(View.GONE, main.findViewById(R.id.nolessons).getVisibility());
    }

    private static MaterialDialog openFilter(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_filter);
        // Idling lets the dialog show before the latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens each group of the filter list in turn until the term shows, and ticks it. */
    private static void check(MaterialDialog dialog, String term) {
        // Other groups are collapsed before each expansion, so the search sees the expanded
        // group's rows only.
        ExpandableListView list = dialog.getCustomView().findViewById(R.id.filter_list);
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            for (int other = 0; other < list.getExpandableListAdapter().getGroupCount(); other++) {
                list.collapseGroup(other);
            }
            list.expandGroup(group);
            shadowOf(Looper.getMainLooper()).idle();
            CheckBox box = find(list, term);
            if (box != null) {
                box.performClick();
                return;
            }
        }
        // A term found in no group fails with the term as the message.
        throw new AssertionError(term);
    }

    private static CheckBox find(View view, String text) {
        // Depth-first search that returns the first CheckBox whose text equals the term exactly.
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(text)) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void savedFiltersPickTheLessons() {
        AppRun.host();
        AppRun.loginPrefs().edit().putString("loginId", READER).apply();
        // With no sets saved, the call lists lessons 1 and 2 and stores {"12"} as active_term_0,
        // the default level set.
        assertEquals(Arrays.asList(1, 2), lessons(null, null, null));
        assertEquals(new HashSet<>(Arrays.asList("12")), AppRun.app().getSharedPreferences("filter_terms",
                Context.MODE_PRIVATE).getStringSet("active_term_0", null));
        // Level 18 gives lesson 3, and levels 12 and 18 give all three. Category 30 gives 2 and 3,
        // and level 12 with category 30 gives only 2. Level "3" gives 1 and 2, the same as the
        // default. With no passes logged, status 50002 with level 12 gives 1 and 2, while 50000
        // gives none.
        assertEquals(Arrays.asList(3), lessons("18", null, null));
        assertEquals(Arrays.asList(1, 2, 3), lessons("12,18", null, null));
        assertEquals(Arrays.asList(2, 3), lessons(null, "30", null));
        assertEquals(Arrays.asList(2), lessons("12", "30", null));
        assertEquals(Arrays.asList(1, 2), lessons("3", null, null));
        assertEquals(Arrays.asList(1, 2), lessons("12", null, "50002"));
        assertEquals(Arrays.asList(), lessons("12", null, "50000"));

        // After a pass-log row for lesson 1, status 50001 picks lesson 1 and 50002 picks lesson 2.
        // Naming both categories and both statuses gives 1 and 2 again.
        new LockLesson(AppRun.app()).insertTo_user_lesson_pass_log(1, 1);
        assertEquals(Arrays.asList(1), lessons("12", null, "50001"));
        assertEquals(Arrays.asList(2), lessons("12", null, "50002"));
        assertEquals(Arrays.asList(1, 2), lessons("12", "31,30", "50001,50002"));
    }

    /** The lessons fill_with_data lists under the filter sets as the filter popup saves them. */
    private static List<Integer> lessons(String levels, String categories, String statuses) {
        // Index i is stored as active_term_i: 0 is levels, 1 is categories and 2 is statuses. A
        // null set leaves its key absent.
        String[] sets = {levels, categories, statuses};
        // Clearing first stops one call's sets from carrying into the next.
        SharedPreferences.Editor editor = AppRun.app().getSharedPreferences("filter_terms", Context.MODE_PRIVATE).edit().clear();
        for (int i = 0; i < sets.length; i++) {
            if (sets[i] != null) {
                // A comma-separated string becomes a set, so "12,18" becomes {"12", "18"}.
                editor.putStringSet("active_term_" + i, new HashSet<>(Arrays.asList(sets[i].split(","))));
            }
        }
        editor.apply();
        // initDB must come before fill_with_data, and closeDB after it.
        DatabaseOperations.initDB(AppRun.app());
        // The ids are compared as ordered lists, so the assertions also depend on the map's key
        // order.
        List<Integer> ids = new ArrayList<>(new DatabaseOperations().fill_with_data(READER).keySet());
        DatabaseOperations.closeDB();
        return ids;
    }

    @Test
    public void lessonsOpenOnlyOnceTheirPrerequisitesAreMet() {
        AppRun.host();
        AppRun.loginPrefs().edit().putString("loginId", READER).apply();
        LockLesson lock = new LockLesson(AppRun.app());
        // Lesson 1 needs nothing. Lesson 2 is locked, and its message names Cat and Hat.
        assertTrue(lock.getLessonPrerequisite(1));
        assertFalse(lock.getLessonPrerequisite(2));
        assertTrue(lock.getLessonPrerequisiteMessage(2).contains("Cat and Hat"));

        lock.insertTo_user_lesson_pass_log(1, 1);
        assertTrue(lock.getLessonPrerequisite(2));
        // Once lesson 1 has a pass-log row, lesson 2 opens and its message is empty.
        assertEquals("", lock.getLessonPrerequisiteMessage(2));

        lock.insertTo_user_lesson_pass_log(2, 1);
        // Unlike lesson 1's row, the inserted row for lesson 2 does not open lesson 3. It opens
        // only after the row is updated with 'P' and a score of 90.
        assertFalse(lock.getLessonPrerequisite(3));
        assertTrue(lock.getLessonPrerequisiteMessage(3).contains("The Sun"));
        new DbQuery(AppRun.app()).updateUserLessonPassLog('P', 90, READER, 2, 1);
        assertTrue(lock.getLessonPrerequisite(3));

        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit()
                .putBoolean("USER_UNLOCK_LESSON", true).apply();
        // Lesson 3 is already open at this point, so with USER_UNLOCK_LESSON set a new LockLesson
        // still reports it open.
        assertTrue(new LockLesson(AppRun.app()).getLessonPrerequisite(3));
    }
}
