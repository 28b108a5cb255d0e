/*
 * Drives the app's menu screens under Robolectric, starting from an account whose prefs mark the
 * intro video, placement and re-assessment as done, so most tests begin on the lesson list. Each
 * test taps a view or menu item, drains the main looper, and reads the next started intent from
 * the application's shadow to see which screen was opened. When a test needs to keep going, it
 * opens that screen with AppRun.open. next() removes the intent it returns, so it has to be called
 * after each tap, or a later check would read an earlier tap's intent. The checks read results
 * from shared preferences, from MediaPlayerHandler's player state, and from
 * YouTubePlayerStandIn.last.
 */
package org.prilario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.activities.tabtypes.Story;
import org.prilario.reading.R;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.utils.Utils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menus the lesson list opens: picture, level, help and story menus, the videos, settings. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /** A placed user signs in with an account; the screen the app rests on. */
    private static Activity placedStart() {
        // All three keys are written before the start because the tests here expect it to rest
        // past the intro, placement and re-assessment screens.
        // levelVideoOverTheLessonListClosesAtItsEnd shows that a stored level can still put a
        // level video on top.
        AppRun.loginPrefs().edit().putString("introVideoViewed", "viewed").putString("assessmentCompleted", "true")
                .putString("reassessmentStatus", "skipped").apply();
        return AppRun.start("placed@example.com");
    }

    /**
     * The cast throws ClassCastException when the start rests on PopUpVideoActivity instead, which
     * happens when a level preference has been set first.
     */
    private static MainActivity lessonList() {
        return (MainActivity) placedStart();
    }

    private static Intent next() {
        // Idling first runs the work that click handlers post, so any intent they start is queued
        // before it is read. The call returns null when nothing started, and the tests use that to
        // check that no screen opened.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    private static Class<?> nextScreen() throws ClassNotFoundException {
        // Throws a NullPointerException when no screen was started. Comparing Class objects makes
        // a mismatch report the expected and actual screens by type.
        return Class.forName(next().getComponent().getClassName());
    }

    /** Taps an options-menu item and opens the screen it starts. */
    private static Activity menu(Activity screen, int item) {
        // clickMenuItem delivers the item to the activity's onOptionsItemSelected, just as a tap
        // on the action bar would.
        shadowOf(screen).clickMenuItem(item);
        return AppRun.open(next());
    }

    private static View row(Activity menu, int list, int i, int button) {
        // i counts the child views currently attached to the list, so it is a row index only while
        // every row is laid out. A higher index gives null and throws.
        return ((ViewGroup) menu.findViewById(list)).getChildAt(i).findViewById(button);
    }

    private static String terms() {
        // Compares the map's toString. The asserts show each term pick leaves a single key:
        // picking term 18 stores active_term_0, and picking term 30 then leaves only
        // active_term_1.
        return AppRun.app().getSharedPreferences("filter_terms", 0).getAll().toString();
    }

    private static boolean played(Runnable tap) {
        // Runs the tap, drains the looper so the player's posted prepare and start steps happen,
        // and then reports whether it is playing.
        tap.run();
        shadowOf(Looper.getMainLooper()).idle();
        return MediaPlayerHandler.mp.isPlaying();
    }

    /** Whether the lesson card titled so shows its lock. */
    private static boolean locked(MainActivity list, String title) {
        // Only attached cards are searched, so a title that is not laid out ends in the
        // AssertionError below, not in false. A lock counts as shown when its ImageView holds any
        // drawable.
        RecyclerView cards = list.findViewById(R.id.lessonList);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (title.contentEquals(((TextView) card.findViewById(R.id.title)).getText())) {
                return ((ImageView) card.findViewById(R.id.lock)).getDrawable() != null;
            }
        }
        throw new AssertionError("no card " + title);
    }

    @Test
    public void picturesOpenWhatTheyNameAndSpeak() throws Exception {
        // The loop checks the first four rows against the classes they open. Rows 4 and 5 are the
        // two term filters and are checked separately.
        Activity pictures = menu(lessonList(), R.id.picture_menu_icon);
        // menu_home, menu_level_k_3, menu_level_story, menu_games, then the terms 18 and 30
        Class<?>[] opens = {MainActivity.class, LevelMenuActivity.class, StoryMenuActivity.class, GameActivity.class};
        for (int i = 0; i < opens.length; i++) {
            row(pictures, R.id.menu_list, i, R.id.picture_menu_button).performClick();
            assertEquals(opens[i], nextScreen());
        }
        // Row 4 stores term 18 and goes back to the lesson list. Row 5 stores term 30 and opens a
        // story list that holds The Sun and The Dog but not Cat and Hat.
        row(pictures, R.id.menu_list, 4, R.id.picture_menu_button).performClick();
        assertEquals(MainActivity.class, nextScreen());
        assertEquals("{active_term_0=[18]}", terms());
        row(pictures, R.id.menu_list, 5, R.id.picture_menu_button).performClick();
        assertEquals("{active_term_1=[30]}", terms());
        String stories = AppRun.visibleText(AppRun.open(next()));
        assertTrue(stories, stories.contains("The Sun") && stories.contains("The Dog") && !stories.contains("Cat and Hat"));

        // Both audio buttons of row 0 must start playback. The Spanish one must also be visible.
        View audio = row(pictures, R.id.menu_list, 0, R.id.picture_menu_en_audio);
        View spanish = row(pictures, R.id.menu_list, 0, R.id.picture_menu_sp_audio);
        assertTrue(played(audio::performClick));
        assertTrue(spanish.isShown() && played(spanish::performClick));

        // A hand-built RoboMenu lets onCreateOptionsMenu inflate a real speaker item, whose icon
        // the activity swaps as it toggles. The first selection plays and shows the stop icon, and
        // the second stops and puts the speaker icon back.
        Menu bar = new RoboMenu(pictures);
        pictures.onCreateOptionsMenu(bar);
        MenuItem speaker = bar.findItem(R.id.action_speaker);
        assertTrue(played(() -> pictures.onOptionsItemSelected(speaker)));
        assertEquals(R.drawable.ic_stop_white_24dp, shadowOf(speaker.getIcon()).getCreatedFromResId());
        assertFalse(played(() -> pictures.onOptionsItemSelected(speaker)));
        assertEquals(R.drawable.speaker_white, shadowOf(speaker.getIcon()).getCreatedFromResId());
    }

    @Test
    public void levelMenuOpensLessonsAndVideosOfEachLevel() {
        Activity pictures = menu(lessonList(), R.id.picture_menu_icon);
        row(pictures, R.id.menu_list, 1, R.id.picture_menu_button).performClick();
        LevelMenuActivity levels = (LevelMenuActivity) AppRun.open(next());
        // The profile's locale is Spanish (2): its levels 3, 2, 1 (ids 6, 5, 4), not the end of the levels.
        assertEquals(3, ((ViewGroup) levels.findViewById(R.id.level_menu_list)).getChildCount());

        // Rows run from the highest level down, so row 1 is level 2. It stores term 18, and its
        // lessons show The Dog but not The Sun.
        row(levels, R.id.level_menu_list, 1, R.id.level_menu_button).performClick();
        assertEquals("{active_term_0=[18]}", terms());
        String level2 = AppRun.visibleText(AppRun.open(next()));
        assertTrue(level2, level2.contains("The Dog") && !level2.contains("The Sun"));

        // Before the video screen opens, the Spanish video button dims the list frame's foreground
        // to alpha 220. The video then loads the level 2 Spanish id.
        row(levels, R.id.level_menu_list, 1, R.id.level_menu_sp_video).performClick();
        assertEquals(220, levels.layoutDimFrame.getForeground().getAlpha());
        Activity video = AppRun.open(next());
        assertTrue(AppRun.visibleText(video).contains("Level Video"));
        assertEquals("lvl2spVideo", YouTubePlayerStandIn.last.getVideoId());
        // The close button finishes the video screen. Row 2 is level 1, and its English button
        // loads that level's English video.
        video.findViewById(R.id.ib_close).performClick();
        assertTrue(video.isFinishing());
        row(levels, R.id.level_menu_list, 2, R.id.level_menu_en_video).performClick();
        AppRun.open(next());
        assertEquals("lvl1enVideo", YouTubePlayerStandIn.last.getVideoId());
    }

    @Test
    public void helpEntriesOpenTheirScreensAndSpeak() throws Exception {
        HelpMenuActivity help = (HelpMenuActivity) menu(lessonList(), R.id.ic_action_help);
        // intro_video_en, intro_video_sp, my_lessons, reassessment, update_app
        for (int i = 0; i < 5; i++) {
            // Each of the five help rows has a Spanish audio button that must start playback once
            // the looper drains.
            row(help, R.id.menu_list, i, R.id.picture_menu_sp_audio).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(i + " speaks", help.mp.isPlaying());
        }
        // Row 1 opens IntroVideo with fromMenu set and saves the Spanish video key in
        // active_intro_video. Row 2 also passes fromMenu. Row 3 passes caller helpMenu and sets
        // reassessmentStatus to started. Row 4 opens the app's store page.
        row(help, R.id.menu_list, 1, R.id.picture_menu_button).performClick();
        Intent intro = next();
        assertEquals(IntroVideo.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("fromMenu", false));
        assertEquals("intro_video_sp", AppRun.app().getSharedPreferences("active_intro_video", 0).getString("active_video", ""));
        row(help, R.id.menu_list, 2, R.id.picture_menu_button).performClick();
        assertTrue(next().getBooleanExtra("fromMenu", false));
        row(help, R.id.menu_list, 3, R.id.picture_menu_button).performClick();
        assertEquals("helpMenu", next().getStringExtra("caller"));
        assertEquals("started", AppRun.loginPrefs().getString("reassessmentStatus", ""));
        row(help, R.id.menu_list, 4, R.id.picture_menu_button).performClick();
        assertEquals("market://details?id=org.prilario.reading", next().getDataString());
    }

    @Test
    public void storyMenuOpensTheStoryOfEachLesson() throws Exception {
        Activity pictures = menu(lessonList(), R.id.picture_menu_icon);
        row(pictures, R.id.menu_list, 2, R.id.picture_menu_button).performClick();
        Activity stories = AppRun.open(next());
        String shown = AppRun.visibleText(stories);
        assertTrue(shown, shown.contains("Cat and Hat") && shown.contains("The Sun"));

        ((ViewGroup) stories.findViewById(R.id.story_menu_list)).getChildAt(1).performClick();
        assertNull(next());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This lesson is locked."));
        ((ViewGroup) stories.findViewById(R.id.story_menu_list)).getChildAt(0).performClick();
        assertEquals(Story.class, nextScreen());
        assertEquals(3, AppRun.app().getSharedPreferences("Lesson", 0).getInt("tab_id", 0));
    }

    @Test
    public void introVideoOnFirstRunThenThePlacement() throws Exception {
        // A new account starts on IntroVideo with the welcome audio playing and the English video
        // loaded.
        IntroVideo intro = (IntroVideo) AppRun.start("new.reader@example.com");
        assertTrue("welcome audio", MediaPlayerHandler.mp.isPlaying());
        assertEquals("I_Y6scbNioY", YouTubePlayerStandIn.last.getVideoId());

        // The Spanish button loads the other video, plays it and stops the audio. The speaker item
        // then plays the audio and pauses the video.
        assertFalse(played(() -> intro.findViewById(R.id.intro_video_sp).performClick()));
        assertEquals("bU-t5tm3cMk", YouTubePlayerStandIn.last.getVideoId());
        assertTrue(YouTubePlayerStandIn.last.isPlaying());
        assertTrue(played(() -> shadowOf(intro).clickMenuItem(R.id.action_speaker)));
        assertFalse(YouTubePlayerStandIn.last.isPlaying());

        // During the first run, back does not finish the screen. Only the video's end marks it
        // viewed and moves on to Part A of the placement.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        YouTubePlayerStandIn.last.endVideo();
        assertEquals("viewed", AppRun.loginPrefs().getString("introVideoViewed", ""));
        assertEquals(PreAssessmentTestA.class, nextScreen());
    }

    @Test
    public void introVideoFromHelpMenuBackToTheList() throws Exception {
        Activity help = menu(lessonList(), R.id.ic_action_help);
        // When opened from the help menu, Skip returns to the lesson list and back finishes the
        // screen, unlike the first-run case.
        row(help, R.id.menu_list, 0, R.id.picture_menu_button).performClick();
        Activity intro = AppRun.open(next());
        intro.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class, nextScreen());
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void levelVideoOverTheLessonListClosesAtItsEnd() {
        // Level id 5 is level 2, as the level menu's comment lists. With it stored, the start
        // rests on the level video over the list, with the list dimmed to 220.
        new Utils(AppRun.app()).setLevelPreference(5, "Level 2");
        Activity video = placedStart();
        assertTrue(video instanceof PopUpVideoActivity);
        assertEquals(220, MainActivity.layoutDimFrame.getForeground().getAlpha());
        assertEquals("lvl2spVideo", YouTubePlayerStandIn.last.getVideoId());
        assertTrue(YouTubePlayerStandIn.last.isPlaying());

        // The end of the video finishes the popup and resets the list's dim alpha to 0.
        // layoutDimFrame is a static field, so the list instance is not needed here.
        YouTubePlayerStandIn.last.endVideo();
        assertTrue(video.isFinishing());
        assertEquals(0, MainActivity.layoutDimFrame.getForeground().getAlpha());
    }

    @Test
    public void settingsLinksAndLanguage() {
        // Feedback and share each start a chooser that wraps the real intent in EXTRA_INTENT. The
        // shared text opens with the part of the account email before the @.
        SettingsActivity settings = settings(lessonList());
        click(settings, "feedback");
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(settings, "rate_us");
        assertEquals("market://details?id=org.prilario.reading", next().getDataString());
        click(settings, "privacy_policy");
        assertEquals(settings.getString(R.string.privacy_link), next().getDataString());
        click(settings, "forum");
        assertEquals(settings.getString(R.string.forum_link), next().getDataString());
        click(settings, "share");
        String text = ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("placed is learning to read.") && text.endsWith("utm_campaign%3Dcreate01"));

        // The language is picked by the list index of its value, so the check does not depend on
        // the order of the entries.
        ListPreference language = (ListPreference) settings.findPreference("locale");
        click(settings, "locale");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, language.findIndexOfValue("en_GB"), 0);
        // The pick dismisses the list through its window, which the host never attaches: dismiss it here.
        ShadowDialog.getLatestDialog().dismiss();
        // Drains the work the pick posts, which stores locale_value and updates the summary to the
        // entry's label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en_GB", AppRun.loginPrefs().getString("locale_value", ""));
        assertEquals(language.getEntries()[language.findIndexOfValue("en_GB")], language.getSummary());

        // No mail app: nothing resolves the intent (not even a chooser).
        shadowOf(AppRun.app()).checkActivities(true);
        // With resolution checked, the chooser cannot start either, so the app shows its no-mail
        // toast.
        click(settings, "feedback");
        assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsUnlockVersionTapsAndUp() {
        MainActivity list = lessonList();
        // The Sun starts locked. The unlock preference, followed by up, must start a new
        // MainActivity in which it shows unlocked.
        assertTrue(locked(list, "The Sun"));
        SettingsActivity settings = settings(list);
        click(settings, "USER_UNLOCK_LESSON");
        shadowOf(settings).clickMenuItem(android.R.id.home);
        MainActivity refreshed = (MainActivity) AppRun.open(next());
        assertFalse(locked(refreshed, "The Sun"));

        SettingsActivity again = settings(refreshed);
        // Removing the key first proves that the seventh tap on the version line is what writes
        // assessmentCompleted as true.
        AppRun.loginPrefs().edit().remove("assessmentCompleted").apply();
        TextView version = findText(again.getWindow().getDecorView(), "Version 1.0");
        // Six taps start nothing. The seventh starts MainActivity.
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        assertNull(next());
        version.performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("true", AppRun.loginPrefs().getString("assessmentCompleted", ""));
        // On this second settings screen, up only finishes the activity.
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    private static SettingsActivity settings(Activity list) {
        // performIdentifierAction runs the drawer menu's selection handler without opening the
        // drawer.
        NavigationView drawer = list.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return (SettingsActivity) AppRun.open(next());
    }

    private static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        // Rows are matched by identity against the Preference object found by its key, and the
        // matching position is clicked. A key that has no row in this list throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static TextView findText(View view, String text) {
        // Searches depth-first through the views and returns the first TextView with exactly this
        // text, or null if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
