/*
 * Drives the drawer's community-code item from the lesson list. A reader placed through the login
 * preferences reaches MainActivity, and the drawer opens the code screen. Rejected codes leave a
 * message on that screen. An accepted code finishes the screen and can then be read back through
 * both the communities SDK client and SharedPrefReferrer. A second visit shows a toast and asks
 * for the sub-community code instead, and once both codes are stored the drawer item starts no
 * screen.
 */
package org.prilario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.reading.R;
import org.prilario.utils.SharedPrefReferrer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dalroto.xprizecommunitiessdk.XprizeCommunitiesClient;

/** The community code from the drawer, and the sub-community code once one is stored. */
@RunWith(RobolectricTestRunner.class)
public class GetCommunityCodeActivityTest {

    /**
     * Fills the field and submits it, then returns the same screen so that the call can be nested
     * inside message().
     */
    private static Activity enter(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.community_code)).setText(code);
        screen.findViewById(R.id.community_code_submit).performClick();
        return screen;
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.community_code_message)).getText().toString();
    }

    /**
     * performIdentifierAction fires the drawer item as a tap would, without opening the drawer.
     * follow with a null account then opens whatever screen the item started, or returns main
     * itself if it started none.
     */
    private static Activity fromDrawer(Activity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        ((MenuBuilder) drawer.getMenu()).performIdentifierAction(R.id.nav_communitycode, 0);
        return AppRun.follow(main, null);
    }

    @Test
    public void knownCodeIsStoredAndReportedThenTheSubCommunityCode() throws Exception {
        // With loginId and the placement keys set, start(null) reaches the lesson list without the
        // account picker.
        AppRun.loginPrefs().edit().putString("loginId", "reader@example.com").putString("introVideoViewed", "viewed")
                .putString("assessmentCompleted", "true").putString("reassessmentStatus", "skipped").apply();
        Activity main = AppRun.start(null);
        // Without a Play Store the install referrer sets no code at start.
        assertNull(new XprizeCommunitiesClient(main).findCode());
        Activity code = fromDrawer(main);
        // String.valueOf(code) is the failure message, so a failure names the screen that was
        // actually reached.
        assertTrue(String.valueOf(code), code instanceof GetCommunityCodeActivity);

        // The empty code and "9876" get the same invalid message and leave the screen open, while
        // "1122" below is accepted.
        assertEquals(code.getString(R.string.community_code_invalid), message(enter(code, "")));
        assertEquals(code.getString(R.string.community_code_invalid), message(enter(code, "9876")));
        enter(code, "1122");

        // An accepted code finishes the screen instead of showing a message.
        assertTrue(code.isFinishing());
        assertEquals("1122", new XprizeCommunitiesClient(code).findCode());
        assertEquals("1122", new SharedPrefReferrer(code).getReferralCode());
        // The event server can't be reached here: the login event waits in the retry queue.
        SharedPreferences sdk = code.getSharedPreferences("XPRIZE_CC_SHARED_PREFS_KEY", Context.MODE_PRIVATE);
        // Polls the SDK's preferences up to 100 times at 50 ms, about 5 s in all, and stops as
        // soon as the retry key appears.
        for (int i = 0; i < 100 && !sdk.contains("RETRY_EVENTS_KEY"); i++) {
            Thread.sleep(50);
        }
        // The stored queue is the failure message. The login event is recognised by the reader's
        // account inside it.
        assertTrue(sdk.getString("RETRY_EVENTS_KEY", ""), sdk.getString("RETRY_EVENTS_KEY", "").contains("reader@example.com"));

        // A community code is stored now, so the same drawer item reports it with a toast and
        // turns the screen into the sub-community prompt.
        Activity sub = fromDrawer(main);
        assertEquals(main.getString(R.string.toast_community_code_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.sub_community_code_title), message(sub));
        enter(sub, "42");
        // The sub-community code is stored on its own, and the community code stays "1122".
        assertEquals("42", new SharedPrefReferrer(sub).getSubCommunityCode());
        assertEquals("1122", new XprizeCommunitiesClient(sub).findCode());

        NavigationView drawer = main.findViewById(R.id.nav_view);
        ((MenuBuilder) drawer.getMenu()).performIdentifierAction(R.id.nav_communitycode, 0);
        // With both codes stored, the item starts nothing, so the next started activity is null.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }
}
