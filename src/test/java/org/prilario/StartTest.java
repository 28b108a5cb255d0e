/*
 * Checks three routes from the launcher under Robolectric, with AppRun doing the host's part. The
 * splash hands over to sign-in, and sign-in asks the account picker. A new account goes through
 * the intro video to the placement. An account whose login preferences already record a finished
 * placement lands on the lesson list. Each test drives real activities and reads the outcome from
 * the screen reached, the login preferences and the shared media player.
 */
package org.prilario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.activities.IntroVideo;
import org.prilario.activities.MainActivity;
import org.prilario.activities.PreAssessmentTestA;
import org.prilario.activities.SignInActivity;
import org.prilario.activities.SplashActivity;
import org.prilario.reading.R;
import org.prilario.utils.MediaPlayerHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForTheAccount() {
        // host() runs first so that media info and background tasks are in place. The splash is
        // built directly rather than through start(), so no one answers the picker and its request
        // stays pending for the check below.
        AppRun.host();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the first screen the splash starts is opened. follow is not used, because it would
        // answer the picker request that the assertion reads.
        Activity signIn = AppRun.open(shadowOf(splash).getNextStartedActivity());

        assertTrue(signIn instanceof SignInActivity);
        // The picker is started for a result, so it is read from the for-result list rather than
        // with getNextStartedActivity.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT",
                shadowOf(signIn).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void newAccountStartsThePlacement() {
        Activity screen = AppRun.start("new.reader@example.com");

        assertTrue(screen instanceof IntroVideo);
        // Sign-in stores the picked account under loginId. The empty default makes a missing key
        // fail the match.
        assertEquals("new.reader@example.com", AppRun.loginPrefs().getString("loginId", ""));
        // The welcome audio plays and ends; leaving the screen and coming back does not play it again.
        assertTrue(MediaPlayerHandler.mp.isPlaying());
        // host() gives every media source a 1000 ms duration, so idling 1500 ms runs the welcome
        // audio past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        // Had resuming restarted the ended audio, isPlaying would be true here.
        assertFalse(MediaPlayerHandler.mp.isPlaying());

        screen.findViewById(R.id.skip).performClick();
        assertEquals("skipped", AppRun.loginPrefs().getString("introVideoViewed", ""));
        // A null account makes follow cancel any picker, but none is expected after the skip: the
        // next screen is the placement.
        assertTrue(AppRun.follow(screen, null) instanceof PreAssessmentTestA);
    }

    @Test
    public void placedAccountReachesTheLessonList() {
        // These four keys describe a reader past sign-in, the intro and the placement. If
        // start(null) met the picker, follow would cancel it and stay on sign-in, so reaching
        // MainActivity shows that the picker was never asked.
        AppRun.loginPrefs().edit().putString("loginId", "placed@example.com")
                .putString("introVideoViewed", "viewed").putString("assessmentCompleted", "true")
                .putString("reassessmentStatus", "skipped").apply();

        Activity screen = AppRun.start(null);

        assertTrue(screen instanceof MainActivity);
        String shown = AppRun.visibleText(screen);
        // Passing shown as the failure message prints the whole screen text.
        assertTrue(shown, shown.contains("Cat and Hat") && shown.contains("The Sun"));
    }
}
