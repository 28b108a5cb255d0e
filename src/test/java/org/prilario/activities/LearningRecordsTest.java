/*
 * Checks that a pick in the picture menu reaches a real xAPI endpoint and then leaves the app's
 * offline queue. Before each test a placed reader is written to the login preferences. Each test
 * walks from the lesson list through the picture menu to the level menu. The LRS stub runs as a
 * child Java process on port 8089, started inside the test and destroyed after it. The second test
 * begins with the LRS down, so the pick stays cached; it then starts the LRS and clicks the level
 * screen's settings item, expecting the queued statement to arrive. Polling helpers read the LRS
 * over HTTP and read the queue through RSTinCanOfflineConnector.
 */
package org.prilario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.rusticisoftware.tincan.Statement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.reading.R;
import org.prilario.reading.rs.RSTinCanOfflineConnector;
import org.robolectric.RobolectricTestRunner;

/**
 * A user's pick becomes an xAPI statement at the LRS that R.string.LRS_ENDPOINT names
 * (stubs/lrs/LrsServer.java, started on port 8089 as its own process).
 */
@RunWith(RobolectricTestRunner.class)
public class LearningRecordsTest {

    /**
     * The closing quote ends the match at the end of the JSON string. It therefore finds
     * ".../menu_level_k_3" but not a longer id such as ".../menu_level_k_30".
     */
    private static final String LEVELS_PICK = "picture_menu/menu_level_k_3\"";
    private Process lrs;

    @Before
    public void placedReader() {
        // Each test starts as a placed reader, so start(null) reaches the lesson list without the
        // account picker.
        AppRun.loginPrefs().edit().putString("loginId", "records@example.com")
                .putString("introVideoViewed", "viewed").putString("assessmentCompleted", "true")
                .putString("reassessmentStatus", "skipped").apply();
    }

    @After
    public void stopLrs() throws InterruptedException {
        if (lrs != null) {
            // destroy() is followed by a wait of up to 10 s so that port 8089 is released. A stub
            // still listening would make portFree() fail in the other test.
            lrs.destroy();
            lrs.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void pictureMenuPickReachesTheLrsAndLeavesTheQueue() throws Exception {
        startLrs();

        pickLevelsInThePictureMenu(AppRun.start(null));

        // await polls for about 10 s. The statement travels on its own schedule, so a single read
        // right after the pick could miss it.
        await(() -> statementsAtLrs().contains(LEVELS_PICK));
        // The statement's actor is the reader's loginId sent as a mailto mbox.
        assertTrue(statementsAtLrs().contains("\"mbox\":\"mailto:records@example.com\""));
        // A successful send removes the statement from the app's cache, so the queue drains to
        // empty.
        await(() -> queue().isEmpty());
    }

    @Test
    public void statementsQueuedWhileTheLrsIsDownGoOutWithALaterSend() throws Exception {
        // If anything already answered on 8089, the pick would be delivered at once and never stay
        // queued.
        assertTrue("the LRS must be down: port 8089 is taken", portFree());
        Activity levels = pickLevelsInThePictureMenu(AppRun.start(null));
        // Waits for the app's own failing send attempts to end before reading the queue, so the
        // pick's entry is already settled.
        awaitSendsEnded();
        Statement pick = null;
        // Scans the cached statements for the pick; if several match, the last one is kept.
        for (Statement kept : queue()) {
            if (kept.toJSON().contains(LEVELS_PICK)) pick = kept;
        }
        assertNotNull("the pick stays queued", pick);
        // The quotes make the later contains check match the whole id value, not a part of another
        // string.
        String pickId = "\"" + pick.getId() + "\"";

        startLrs();
        // Clicking the level screen's settings item is expected to send the queued statements, now
        // that the LRS is up.
        shadowOf(levels).clickMenuItem(R.id.action_settings);

        await(() -> statementsAtLrs().contains(pickId));
        await(() -> queue().isEmpty());
    }

    /** From the lesson list: the picture menu of the action bar, then its levels picture. */
    private static Activity pickLevelsInThePictureMenu(Activity main) {
        // Opens the action bar's picture menu; follow then opens the screen that the item started.
        shadowOf(main).clickMenuItem(R.id.picture_menu_icon);
        Activity menu = AppRun.follow(main, null);
        assertTrue(menu instanceof PictureMenuActivity);
        ViewGroup rows = menu.findViewById(R.id.menu_list);
        // The second row of the menu list, index 1, holds the levels picture whose button is
        // clicked.
        rows.getChildAt(1).findViewById(R.id.picture_menu_button).performClick();
        Activity levels = AppRun.follow(menu, null);
        assertTrue(levels instanceof LevelMenuActivity);
        return levels;
    }

    private static boolean portFree() {
        // A successful connect means something is listening, so the port is taken. A refused
        // connection throws and means the port is free. try-with-resources closes the socket
        // either way.
        try (Socket taken = new Socket("127.0.0.1", 8089)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    private void startLrs() throws IOException {
        // Runs the stub through the java launcher's single-file source mode. Merging the error
        // stream means a start-up error becomes the first line and shows in the assertion message.
        lrs = new ProcessBuilder("java", "stubs/lrs/LrsServer.java", "8089").redirectErrorStream(true).start();
        // Blocks until the stub prints its first line. An "LRS on" line means it is up before the
        // app sends anything.
        String first = new BufferedReader(new InputStreamReader(lrs.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertTrue(String.valueOf(first), first != null && first.startsWith("LRS on"));
    }

    private static String statementsAtLrs() throws IOException {
        // GETs the statement listing and returns the raw body for the contains checks.
        try (InputStream in = new URL("http://127.0.0.1:8089/xapi/statements").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The statements the app still holds for the LRS. */
    private static List<Statement> queue() {
        // A connector built with an empty config is used only to read the statements cached on the
        // device.
        return new RSTinCanOfflineConnector(new HashMap<>(), AppRun.app()).getCachedStatements();
    }

    /** Sends run one after another, so when one asked for now ends, the app's earlier ones have ended. */
    private static void awaitSendsEnded() throws InterruptedException {
        // A single record store holding endpoint, auth and version, placed under recordStore,
        // points this send at the same LRS endpoint the app uses.
        Map<String, String> store = new HashMap<>();
        store.put("endpoint", AppRun.app().getString(R.string.LRS_ENDPOINT));
        store.put("auth", "Basic none");
        store.put("version", "1.0.0");
        Map<String, Object> config = new HashMap<>();
        config.put("recordStore", Collections.singletonList(store));
        CountDownLatch ended = new CountDownLatch(1);
        // Both callbacks count down. With the LRS down the error path is expected, and either
        // callback means the run has ended.
        new RSTinCanOfflineConnector(config, AppRun.app()).sendAllStatementsToServerWithCompletionBlock(
                new RSTinCanOfflineConnector.sendAllInterface() {
                    @Override
                    public void completionBlock() {
                        ended.countDown();
                    }

                    @Override
                    public void errorBlock(String errorMsg) {
                        ended.countDown();
                    }
                });
        // Fails if neither callback arrives within 10 s.
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Tries 200 times at 50 ms, about 10 s. The one extra check after the loop either passes or
     * fails with the message "held within 10 s".
     */
    private static void await(Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (check.holds()) return;
            Thread.sleep(50);
        }
        assertEquals("held within 10 s", true, check.holds());
    }
}
