/*
 * Drives the lesson screen, ShowStory, under Robolectric as a reader would. The helpers sign a
 * reader in through the login prefs and copy that reader's lessons, then reach the screen in one
 * of two ways: by tapping a lesson card on the launched main screen, or by writing the "Lesson"
 * prefs and opening ShowStory directly. Each tap is made on a real view, and the helper returns
 * the next activity the screen asked to start, read from its Robolectric shadow. The tests check
 * the tab list's names, the screens the tabs open and its locked tab, and which player the video
 * banner picks for two lessons.
 */
package org.prilario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.activities.tabtypes.StoryMediaPlayer;
import org.prilario.activities.tabtypes.StoryVideo;
import org.prilario.asynctask.CopyLessonsAsyncTask;
import org.prilario.reading.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowStoryTest {

    public static final String USER = "reader@example.com";

    /** A placed reader whose lessons are copied, on the lesson list: taps the card's title. */
    public static Activity openLesson(String title) {
        AppRun.host();
        // These keys are the ones SignInActivityTest steps through: intro viewed, assessment
        // completed and reassessment skipped.
        AppRun.loginPrefs().edit().putString("loginId", USER).putString("displayName", "reader")
                .putString("introVideoViewed", "viewed").putString("assessmentCompleted", "true")
                .putString("reassessmentStatus", "skipped").apply();
        // The lessons are copied for this reader before any screen opens, so the list can show the
        // reader's lesson cards.
        new CopyLessonsAsyncTask(AppRun.app(), USER).execute();
        Activity main = AppRun.start(null);
        // find returns null when no TextView shows exactly this title, and the performClick on it
        // then throws a NullPointerException, which fails the test.
        find(main.getWindow().getDecorView(), title).performClick();
        return AppRun.follow(main, null);
    }

    /** The same reader with lesson 1 opened as the lesson list opens it (its "Lesson" prefs). */
    public static Activity lessonOne() {
        return lesson(1, "Cat and Hat");
    }

    /**
     * Skips the lesson list and the start-screen prefs. It writes the lesson's name, id and a pass
     * mark of 70 into the "Lesson" prefs, then opens ShowStory straight away.
     */
    public static Activity lesson(int id, String name) {
        AppRun.host();
        AppRun.loginPrefs().edit().putString("loginId", USER).putString("displayName", "reader").apply();
        new CopyLessonsAsyncTask(AppRun.app(), USER).execute();
        AppRun.app().getSharedPreferences("Lesson", 0).edit().putString("lesson_name", name)
                .putInt("lesson_id", id).putFloat("lesson_pass", 70).apply();
        return AppRun.open(new Intent(AppRun.app(), ShowStory.class));
    }

    /**
     * A depth-first search in child order. It returns the first TextView, Buttons included, whose
     * whole text equals text exactly, with no trimming or case folding, or null when none does.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the tab list as the list view does, and returns what it started. */
    public static Intent tapTab(Activity showStory, int position) {
        ListView list = showStory.findViewById(R.id.lessonItems);
        // getView with a null convertView inflates a fresh row of the same kind the list shows, so
        // the click carries a real row view with its id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The item click may post work; running the main looper first lets any startActivity or
        // toast happen before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started. That null is how a locked tab is told apart from an open one.
        return shadowOf(showStory).getNextStartedActivity();
    }

    @Test
    public void tabListOpensEachTabTypeAndKeepsLockedTabsShut() {
        Activity screen = lessonOne();
        ListView list = screen.findViewById(R.id.lessonItems);

        List<String> names = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        // Each row's title and the result of tapping it are recorded in row order, so both lists
        // line up with the adapter positions.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
            Intent started = tapTab(screen, i);
            // A locked row starts nothing, so its dimmed alpha is recorded instead, as in "locked
            // 0.65" for Exercise, the fourth row. Opened rows give getShortClassName, which for
            // these classes is the full name expected below.
            opened.add(started == null ? "locked " + row.getAlpha() : started.getComponent().getShortClassName());
        }

        assertEquals(Arrays.asList("Words", "Story", "Picture Book", "Exercise", "Bingo", "Drag and Drop",
                "Life Skills", "Level Check", "Read Along", "Activity"), names);
        assertEquals(Arrays.asList("org.prilario.activities.tabtypes.Vocabulary",
                "org.prilario.activities.tabtypes.Story", "org.prilario.activities.tabtypes.StoryFlip",
                "locked 0.65", "org.prilario.games.wordbingo.BingoMainActivity",
                "org.prilario.games.dragdrop.DragDropActivity", "org.prilario.activities.tabtypes.LifeSkills",
                "org.prilario.activities.tabtypes.LevelAssessment", "org.prilario.activities.tabtypes.LD_HtmlViewer",
                "org.prilario.activities.tabtypes.LD_HtmlActivityViewer"), opened);
        // Only the locked tab's toast is expected as the latest one, so the six taps after it must
        // not replace it with other text.
        assertEquals(screen.getString(R.string.toast_tab_prerequiste), ShadowToast.getTextOfLatestToast());
        // tab_name holds the name of the last tab opened: Activity, the tenth and final row.
        assertEquals("Activity", screen.getSharedPreferences("Lesson", 0).getString("tab_name", ""));
    }

    /** Touches the video banner and returns what it started. */
    public static Intent tapVideo(Activity showStory) {
        showStory.findViewById(R.id.storyVideoView)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return shadowOf(showStory).getNextStartedActivity();
    }

    @Test
    public void videoBannerPlaysTheZipsMp4ElseTheOnlineVideo() {
        Activity lesson1 = openLesson("Cat and Hat");
        assertEquals(View.VISIBLE, lesson1.findViewById(R.id.storyVideoViewFrame).getVisibility());
        // As the test name says, lesson 1 plays the mp4 from its lesson zip in StoryMediaPlayer,
        // and tab_id is set to 1 as it does so.
        assertEquals(StoryMediaPlayer.class.getName(), tapVideo(lesson1).getComponent().getClassName());
        assertEquals(1, lesson1.getSharedPreferences("Lesson", 0).getInt("tab_id", 0));

        // Back from the lesson leads to the main screen again, where the card for The Sun opens
        // lesson 2 for the same reader.
        lesson1.onBackPressed();
        Activity main = AppRun.follow(lesson1, null);
        find(main.getWindow().getDecorView(), "The Sun").performClick();
        Activity lesson2 = AppRun.follow(main, null);

        assertEquals("The Sun", ((TextView) lesson2.findViewById(R.id.intro_video_txt)).getText().toString());
        Intent online = tapVideo(lesson2);
        // Lesson 2 takes the online path: the banner starts StoryVideo and tab_id becomes 15.
        assertEquals(StoryVideo.class.getName(), online.getComponent().getClassName());
        assertEquals(15, lesson2.getSharedPreferences("Lesson", 0).getInt("tab_id", 0));
        AppRun.open(online);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("vid00000002", YouTubePlayerStandIn.last.getVideoId());
    }
}
