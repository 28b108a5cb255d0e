/*
 * Checks where sign-in sends a reader. A launch whose account picker is cancelled goes back to the
 * splash screen with no loginId stored. SetLoginNext.selectStartPosition turns the login prefs
 * into the intent for the reader's first screen. In firstScreenFollowsThePlacementState the pref
 * writes build up rather than reset, so each expected screen depends on every flag written before
 * it, from the intro video through placement parts A and C to lessons, reassessment and the main
 * screen.
 */
package org.prilario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.utils.SetLoginNext;
import org.robolectric.RobolectricTestRunner;

/** Sign-in from the launcher, and the first screen SetLoginNext chooses for an account. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private static final String READER = "reader@example.com";

    @Test
    public void cancelledPickerGoesBackToTheLauncher() {
        Activity screen = AppRun.start(null);

        assertTrue(screen instanceof SignInActivity);
        // The splash start is read from the application's shadow, and the loginId read after it
        // shows that no account was stored.
        Intent next = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppRun.loginPrefs().getString("loginId", ""));
    }

    @Test
    public void accountMidPlacementResumesAtItsNextQuestion() {
        // Intro seen, Part A finished, Part C answered up to question 2.
        AppRun.loginPrefs().edit().putString("loginId", READER).putString("introVideoViewed", "viewed")
                .putBoolean("assmntTypeAEightSts", true).putBoolean("preAssessmentQ1Submitted", true)
                .putBoolean("preAssessmentQ2Submitted", true).apply();

        Activity screen = AppRun.start(null);

        assertTrue(String.valueOf(screen), screen instanceof PreAssessmentTestC);
        // Part C questions 1 and 2 are flagged as submitted, so the resume index is the next one,
        // "3", carried as a String extra rather than an int.
        assertEquals("3", screen.getIntent().getStringExtra("qIndex"));
    }

    @Test
    public void firstScreenFollowsThePlacementState() {
        AppRun.host();
        // One SetLoginNext serves every step, and each call reflects the prefs as written just
        // before it.
        SetLoginNext next = new SetLoginNext(AppRun.app());
        AppRun.loginPrefs().edit().putString("loginId", READER).apply();
        // With only loginId set, the intro video comes first.
        assertEquals(IntroVideo.class.getName(), screen(next.selectStartPosition(READER)));

        AppRun.loginPrefs().edit().putString("introVideoViewed", "skipped").apply();
        // Once introVideoViewed is set, here to skipped, Part A starts at typeA_One because no
        // part flag is set yet.
        Intent partA = next.selectStartPosition(READER);
        assertEquals(PreAssessmentTestA.class.getName(), screen(partA));
        assertEquals("typeA_One", partA.getStringExtra("assesmentType"));

        AppRun.loginPrefs().edit().putBoolean("assmntTypeATwoSts", true).putBoolean("assmntTypeAThreeSts", true).apply();
        // Flags for parts two and three lead to typeA_Four even though part one was never flagged.
        assertEquals("typeA_Four", next.selectStartPosition(READER).getStringExtra("assesmentType"));

        AppRun.loginPrefs().edit().putBoolean("assmntTypeAEightSts", true).apply();
        // The part-eight flag moves on to Part C, which starts at question "1".
        Intent partC = next.selectStartPosition(READER);
        assertEquals(PreAssessmentTestC.class.getName(), screen(partC));
        assertEquals("1", partC.getStringExtra("qIndex"));

        AppRun.loginPrefs().edit().putBoolean("canReadEnglish", true).apply();
        assertEquals(LessonSelection.class.getName(), screen(next.selectStartPosition(READER)));

        // assessmentCompleted leads to the reassessment intro even with canReadEnglish still set.
        AppRun.loginPrefs().edit().putString("assessmentCompleted", "true").apply();
        assertEquals(ReAssessmentIntroActivity.class.getName(), screen(next.selectStartPosition(READER)));

        AppRun.loginPrefs().edit().putString("reassessmentStatus", "started").apply();
        Intent reassessment = next.selectStartPosition(READER);
        assertEquals(Reassessment.class.getName(), screen(reassessment));
        // A started reassessment resumes directly, with caller "login" telling Reassessment it was
        // opened from sign-in.
        assertEquals("login", reassessment.getStringExtra("caller"));

        AppRun.loginPrefs().edit().putString("reassessmentStatus", "skipped").apply();
        assertEquals(MainActivity.class.getName(), screen(next.selectStartPosition(READER)));
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
