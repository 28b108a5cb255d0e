/*
 * Takes a new account through the placement under Robolectric, from Part A's questions on to the
 * part those answers lead to. That can be Part B spelling then Part D, Part C pictures, or
 * listen-and-choose in LessonSelection. Each path ends with a level written to the profile and a
 * share popup whose Continue button leads to the lessons. Helpers tap a radio button by its text
 * or a view by its id, submit, and follow to the screen where the flow rests. AppRun.start(null)
 * restarts the app partway through, to show that each part resumes at its open step from the state
 * it saved. Results are read back through the profile content provider, the preferences, and the
 * si_user_test_dtl table.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The placement: Part A to D, listen and choose, the re-assessment and their share popups. */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    /**
     * Both the profile query and the share popup's email check compare against this account.
     */
    private static final String READER = "new.reader@example.com";
    /**
     * These are the same seven first answers as the Part C path, but with Yes last. That Yes leads
     * to listen-and-choose instead of Part C.
     */
    private static final String[] READS_ENGLISH = {"English", "English", "2", "In the US", "Yes", "Yes", "Yes", "Yes"};

    /** Players answer a call in the wrong state with an error, as a device's do, not a throw. */
    @Before
    public void setUp() {
        AppRun.host();
        // The listener applies only to players created after it is set, so it is installed before
        // any test starts the app.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** A new account from the launcher, past the intro video by its Skip button. */
    private static Activity newReader() {
        // A new account first rests on the intro video, and Skip moves on to Part A.
        Activity intro = AppRun.start(READER);
        intro.findViewById(R.id.skip).performClick();
        return AppRun.follow(intro, null);
    }

    /** Answers each question shown (a choice by its text) and follows to the screen that rests. */
    private static Activity answer(Activity screen, String... choices) {
        // A null choice submits with nothing selected. Each choice is looked up on the screen the
        // last submit led to, so a text that is not shown gives a NullPointerException.
        for (String choice : choices) {
            if (choice != null) {
                find(screen.getWindow().getDecorView(), choice).performClick();
            }
            screen.findViewById(R.id.submitButton).performClick();
            screen = AppRun.follow(screen, null);
        }
        return screen;
    }

    /** Picks the picture choice with this id (Part C) and submits. */
    private static Activity pick(Activity screen, int... ids) {
        // Each id is tapped on the current screen before its submit, and the screen is then
        // replaced by the one the flow rests on.
        for (int id : ids) {
            screen.findViewById(id).performClick();
            screen.findViewById(R.id.submitButton).performClick();
            screen = AppRun.follow(screen, null);
        }
        return screen;
    }

    private static RadioButton find(View view, String text) {
        // Matches the whole text exactly, and only on RadioButtons, so labels in TextViews are
        // skipped.
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long ms) {
        // Advances the looper's clock, so delayed tasks run. For example, the 1500 ms after a
        // spelling word lets the screen clear and accept touches again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String profile(String column) {
        // The row is selected by user id. With no row, getString on the empty cursor throws
        // instead of returning null.
        Cursor c = AppRun.app().getContentResolver().query(DataProvider.PROFILE_URI, new String[]{column},
                "user_id = ?", new String[]{READER}, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private static float level() {
        // The level column is read as text and parsed, so the asserts compare floats with zero
        // tolerance.
        return Float.parseFloat(profile("level"));
    }

    private static SharedPreferences levelActive() {
        return AppRun.app().getSharedPreferences("Level_active", Context.MODE_PRIVATE);
    }

    /** The share popup's texts, then its Continue button, which leads to the lessons. */
    private static void continueFromSharePopup(Activity screen) {
        // Only the most recent popup window is checked. Share must start a chooser before Continue
        // dismisses the popup, finishes the screen and leads on to the lessons.
        PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        assertNotNull("no share popup", popup);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals(READER, ((TextView) content.findViewById(R.id.emailid)).getText().toString());
        assertEquals("new.reader", ((TextView) content.findViewById(R.id.username)).getText().toString());
        content.findViewById(R.id.shareButtonIV).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(AppRun.app()).getNextStartedActivity().getAction());
        content.findViewById(R.id.continueButtonIV).performClick();
        assertFalse(popup.isShowing());
        assertTrue(screen.isFinishing());
        assertLessons(AppRun.follow(screen, null));
    }

    /** The lesson list, or the level video it opens first. */
    private static void assertLessons(Activity screen) {
        // MenusTest shows that a stored level can open its video over the list, so either screen
        // counts as the lessons.
        assertTrue(screen.getClass().getSimpleName(), screen instanceof MainActivity || screen instanceof PopUpVideoActivity);
    }

    private static void skipDialog(String button) {
        // Any value other than "Yes" taps the No button. The idle runs whatever the tap posts.
        ShadowDialog.getLatestDialog().findViewById("Yes".equals(button) ? R.id.btn_yes : R.id.btn_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partAStoresEachAnswerAndResumesAtTheOpenStep() {
        Activity screen = newReader();
        assertTrue(screen instanceof PreAssessmentTestA);
        assertTrue(AppRun.visibleText(screen).contains("Which language do you speak best?"));
        // After three answers the app is started again. Part A comes back at its fourth question,
        // "Where did you go to school?"
        screen = answer(screen, "English", "English", "2");

        // The app is closed and started again: it comes back at step Four.
        screen = AppRun.start(null);
        assertTrue(screen instanceof PreAssessmentTestA);
        assertTrue(AppRun.visibleText(screen), AppRun.visibleText(screen).contains("Where did you go to school?"));
        screen = answer(screen, "In the US", "Yes", "Yes", "Yes", "Yes");

        // An English reader who knows the full alphabet ends Part A in listen-and-choose, with
        // locale 1 and country US stored.
        assertTrue(screen instanceof LessonSelection);
        assertEquals("1", profile("locale_id"));
        assertEquals("2", profile("grade"));
        assertEquals("US", profile("graded_country"));
        assertEquals("Y", profile("full_en_alphabet_known"));
        assertEquals("english", AppRun.loginPrefs().getString("selectedLanguage", ""));
        assertTrue(AppRun.loginPrefs().getBoolean("canReadEnglish", false));
        assertTrue(AppRun.loginPrefs().getBoolean("assmntTypeAEightSts", false));
    }

    @Test
    public void spellingPartScoresEachWordThenPartDSetsTheLevel() {
        // Spanish, schooling in another country and not knowing the full alphabet lead to Part B.
        Activity screen = answer(newReader(), "Español", "Español", "2", "In another country", "Yes", "No", "No");
        assertTrue(screen instanceof PreAssessmentTestB);
        EditText typed = screen.findViewById(R.id.enteredText);
        String[] words = {"KAT", "SON", "DOG", "HAT", "RUN", "PIG"};
        for (int i = 0; i < words.length; i++) {
            typed.setText(words[i]);
            screen.findViewById(R.id.submitButton).performClick();
            // The touch flag is set only after the fifth word, while the congrats audio plays.
            // After the 1500 ms idle, each remaining word has an empty, enabled form.
            int flags = screen.getWindow().getAttributes().flags;
            // After the fifth word the congrats audio plays and the screen takes no touches.
            assertEquals(i == 4, (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
            idle(1500);
            if (i < words.length - 1) {
                assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                assertEquals("", typed.getText().toString());
                assertTrue("word " + i, screen.findViewById(R.id.submitButton).isEnabled());
            }
        }
        // Word ids 1 and 2 are KAT and SON. KAT scores the vowel and the final letter but not the
        // initial. SON scores both ends but not the vowel.
        Cursor rows = new DatabaseHelper(AppRun.app()).getReadableDatabase().rawQuery(
                "SELECT f.feature_name, d.used_correctly FROM si_user_test_dtl d JOIN si_word_feature_master f"
                        + " ON f._id = d.feature_id WHERE d.user_id = ? AND d.word_id IN (1, 2) ORDER BY d.word_id, f.feature_name",
                new String[]{READER});
        StringBuilder scored = new StringBuilder();
        while (rows.moveToNext()) {
            scored.append(rows.getString(0)).append('=').append(rows.getInt(1)).append(' ');
        }
        rows.close();
        // A right vowel counts once the final letter is cut from the typed word, a wrong one does not.
        assertEquals("final=1 initial=0 s_vowels=1 word_correct=0 final=1 initial=1 s_vowels=0 word_correct=0 ", scored.toString());

        screen = AppRun.follow(screen, null);
        assertTrue(screen instanceof PreAssessmentTestD);
        // Part D shows four steps. After "cat", it moves on to its next question.
        assertEquals(4, ((LinearLayout) screen.findViewById(R.id.timeline)).getChildCount());
        screen = answer(screen, "cat");
        assertTrue(AppRun.visibleText(screen), AppRun.visibleText(screen).contains("Which word rhymes with fun?"));

        // Closed during Part D: the placement comes back to Part A's open step, then to Part D.
        screen = answer(AppRun.start(null), "No");
        assertTrue(screen instanceof PreAssessmentTestD);
        assertTrue(AppRun.visibleText(screen), AppRun.visibleText(screen).contains("Which word rhymes with fun?"));
        answer(screen, "dog");

        // Part D's second answer finishes the placement at level 1, with locale 2 for Spanish.
        assertEquals(1f, level(), 0f);
        assertEquals("2", profile("locale_id"));
        assertEquals("true", AppRun.loginPrefs().getString("assessmentCompleted", ""));
        continueFromSharePopup(screen);
    }

    @Test
    public void partBEndedAtFifteenWrongWordsStaysEnded() {
        Activity screen = answer(newReader(), "Español", "Español", "2", "In another country", "Yes", "No", "No");
        assertTrue(screen instanceof PreAssessmentTestB);
        // Fourteen wrong words from earlier attempts, which the re-assessment reset.
        SQLiteDatabase db = new DatabaseHelper(AppRun.app()).getWritableDatabase();
        for (int i = 0; i < 14; i++) {
            // The fourteen rows with used_correctly 0 and reset_flag 1 count toward the limit, so
            // the single wrong word below is the fifteenth. That ends the placement at level 0.
            db.execSQL("INSERT INTO si_user_test_dtl (user_id, test_id, word_id, test_attempt_count, feature_id,"
                    + " used_correctly, reset_flag) VALUES (?, 1, 1, 1, 1, 0, 1)", new Object[]{READER});
        }
        EditText typed = screen.findViewById(R.id.enteredText);
        typed.setText("KAT");
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("true", AppRun.loginPrefs().getString("assessmentCompleted", ""));
        assertEquals(0f, level(), 0f);
        // The keyboard's action after the end does not go on to Part D.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // The earlier intents are cleared first, so the null check below covers only the editor
        // action.
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", AppRun.loginPrefs().getString("assessmentPartBCompleted", ""));
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void partCPlacesAReaderWhoAnswersAllAndResumesAtTheNextQuestion() {
        Activity screen = answer(newReader(), "English", "English", "2", "In the US", "Yes", "Yes", "Yes", "No");
        assertTrue(screen instanceof PreAssessmentTestC);
        assertTrue(AppRun.visibleText(screen).contains("Which picture is the cat?"));
        // Part C shows five steps. Picture 1 answers the cat question.
        assertEquals(5, ((LinearLayout) screen.findViewById(R.id.timeline)).getChildCount());
        screen = pick(screen, 1);
        assertTrue(AppRun.visibleText(screen).contains("Which picture is the sun?"));

        // After the restart, Part C resumes at the sun question. Submitting with no picture only
        // shows a toast and stays on it.
        screen = AppRun.start(null);
        assertTrue(screen instanceof PreAssessmentTestC);
        assertTrue(AppRun.visibleText(screen), AppRun.visibleText(screen).contains("Which picture is the sun?"));
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals(AppRun.app().getString(R.string.toast_select_option), ShadowToast.getTextOfLatestToast());
        screen = pick(screen, 2, 3, 1, 2);

        // English reader: the level of term 23.
        assertEquals(3f, level(), 0f);
        assertEquals(3, levelActive().getInt("level_active_id", -1));
        assertEquals("Level 3", levelActive().getString("level_active_name", ""));
        assertEquals(23, AppRun.loginPrefs().getInt("usrSkipTerm", 0));
        continueFromSharePopup(screen);
    }

    @Test
    public void partCWrongAnswerHandsOverToListenAndChooseAtItsQuestion() {
        Activity screen = answer(newReader(), "English", "English", "2", "In the US", "Yes", "Yes", "Yes", "No");
        // The wrong fifth pick, 3 instead of 2, hands over to listen-and-choose at saved index 15.
        // The dialog is refused so the questions start.
        screen = pick(screen, 1, 2, 3, 1, 3);
        assertTrue(screen instanceof LessonSelection);
        assertEquals(15, AppRun.loginPrefs().getInt("lastLSQIndex", -1));
        skipDialog("No");
        // Question 16 of 20: five left. A submit with no choice does not count as one.
        assertNotNull(find(screen.getWindow().getDecorView(), "cart"));
        // The null submit is not counted, so four answers still leave one question and no popup.
        // The fifth answer places the reader at level 3.
        screen = answer(screen, (String) null, "cat", "sun", "dog", "cat");
        assertTrue(screen instanceof LessonSelection);
        assertNull(shadowOf(AppRun.app()).getLatestPopupWindow());
        screen = answer(screen, "sun");
        assertEquals(3f, level(), 0f);
        continueFromSharePopup(screen);
    }

    @Test
    public void listenAndChooseEndsAfterThreeWrongInARow() {
        Activity screen = answer(newReader(), READS_ENGLISH);
        assertTrue(screen instanceof LessonSelection);
        skipDialog("No");
        // After a 3000 ms idle, the first question shows "cat" as a choice.
        idle(3000);
        assertNotNull(find(screen.getWindow().getDecorView(), "cat"));
        // Wrong, right, then three wrong: the third wrong in a row ends it, across a restart.
        screen = answer(screen, "hat", "sun", "dig");
        screen = AppRun.start(null);
        assertTrue(screen instanceof LessonSelection);
        skipDialog("No");
        assertNotNull(find(screen.getWindow().getDecorView(), "cap"));
        screen = answer(screen, "cap", "son");
        assertTrue(screen instanceof LessonSelection);
        assertEquals(3, AppRun.loginPrefs().getInt("userWrongCount", 0));
        assertEquals("true", AppRun.loginPrefs().getString("assessmentCompleted", ""));
        assertEquals(1f, level(), 0f);
        assertEquals(1, levelActive().getInt("level_active_id", -1));
        assertEquals("Level 1", levelActive().getString("level_active_name", ""));
        continueFromSharePopup(screen);
    }

    @Test
    public void skipPlacesAtTheSkipTermAndTheReassessmentStoresANewLevel() {
        Activity screen = answer(newReader(), READS_ENGLISH);
        // Yes in the skip dialog places the reader at level 1 without asking any question.
        skipDialog("Yes");
        screen = AppRun.follow(screen, null);
        assertLessons(screen);
        assertEquals(1f, level(), 0f);
        assertEquals(1, levelActive().getInt("level_active_id", -1));

        // Next start: the re-assessment intro. Continue, and the app is closed before it goes on.
        Activity intro = AppRun.start(null);
        assertTrue(intro instanceof ReAssessmentIntroActivity);
        intro.findViewById(R.id.continueBtn).performClick();
        assertEquals("started", AppRun.loginPrefs().getString("reassessmentStatus", ""));
        shadowOf(AppRun.app()).clearNextStartedActivities();

        // With the status started, the start goes back to Part A's first question and clears
        // assessmentCompleted. Part C then places the reader at level 3.
        screen = AppRun.start(null);
        assertTrue(screen instanceof PreAssessmentTestA);
        assertTrue(AppRun.visibleText(screen).contains("Which language do you speak best?"));
        assertEquals("", AppRun.loginPrefs().getString("assessmentCompleted", ""));
        screen = answer(screen, "English", "English", "2", "In the US", "Yes", "Yes", "Yes", "No");
        screen = pick(screen, 1, 2, 3, 1, 2);
        assertEquals(3f, level(), 0f);
        continueFromSharePopup(screen);

        // Once the re-assessment is done, later starts rest on the lessons again.
        screen = AppRun.start(null);
        assertLessons(screen);
    }

    @Test
    public void reassessmentIntroLaterAndTheHelpMenu() {
        Activity screen = answer(newReader(), READS_ENGLISH);
        skipDialog("Yes");
        AppRun.follow(screen, null);
        Activity intro = AppRun.start(null);
        // The intro audio plays and ends; leaving the screen and coming back does not play it again.
        assertTrue(((ReAssessmentIntroActivity) intro).introMp.isPlaying());
        idle(1500);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(intro);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(intro);
        assertFalse(((ReAssessmentIntroActivity) intro).introMp.isPlaying());
        // Skip leads to the lessons and records the re-assessment as skipped.
        intro.findViewById(R.id.skip).performClick();
        screen = AppRun.follow(intro, null);
        assertLessons(screen);
        assertEquals("skipped", AppRun.loginPrefs().getString("reassessmentStatus", ""));

        Activity help = AppRun.open(new Intent(AppRun.app(), HelpMenuActivity.class));
        // The help row tagged reassessment reopens Part A. Finishing it marks the status completed
        // and goes to listen-and-choose.
        help.getWindow().getDecorView().findViewWithTag("reassessment").performClick();
        screen = AppRun.follow(help, null);
        assertTrue(screen instanceof PreAssessmentTestA);
        assertTrue(AppRun.visibleText(screen).contains("Which language do you speak best?"));
        screen = answer(screen, READS_ENGLISH);
        assertTrue(screen instanceof LessonSelection);
        assertEquals("completed", AppRun.loginPrefs().getString("reassessmentStatus", ""));
    }

    @Test
    public void reassessmentOfASpellingReaderTakesPartBAgain() {
        String[] noAlphabet = {"Español", "Español", "2", "In another country", "Yes", "No", "No"};
        Activity screen = answer(newReader(), noAlphabet);
        // Correct spellings, then "cat" and "dog" in Part D, complete the first placement.
        for (String word : new String[]{"CAT", "SON", "DOG", "HAT", "RUN", "PIG"}) {
            ((EditText) screen.findViewById(R.id.enteredText)).setText(word);
            screen.findViewById(R.id.submitButton).performClick();
            idle(1500);
        }
        screen = answer(AppRun.follow(screen, null), "cat", "dog");
        continueFromSharePopup(screen);

        Activity help = AppRun.open(new Intent(AppRun.app(), HelpMenuActivity.class));
        help.getWindow().getDecorView().findViewWithTag("reassessment").performClick();
        // Given the same answers, the re-assessment leads this reader to Part B again.
        screen = answer(AppRun.follow(help, null), noAlphabet);
        assertTrue(screen.getClass().getSimpleName(), screen instanceof PreAssessmentTestB);
    }
}
