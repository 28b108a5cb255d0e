/*
 * Drives the download, delete and download-again paths of a lesson card on the main list, with
 * Robolectric's DownloadManager recording requests and the test itself acting as the server. A
 * click makes the app queue a request and note its id in DownloadPreference, and requested reads
 * that id back. complete copies the lesson zip from test assets to the request's destination,
 * optionally swaps in a new update.sql, then broadcasts the finish. The tests cover a first
 * download whose update.sql renames the lesson, a deleted or vanished zip, and a failed download
 * picked up again when the list reopens, once a network is back.
 */
package org.prilario.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.activities.MainActivity;
import org.prilario.activities.MainActivityTest;
import org.prilario.activities.ShowStory;
import org.prilario.reading.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Downloading, deleting and downloading again a lesson from its card, with the host as download server. */
@RunWith(RobolectricTestRunner.class)
public class LessonViewHolderTest {

    private static final String READER = "reader@example.com";

    /** A placed account whose lessons are not on this device. */
    private static Activity lessonList() {
        MainActivityTest.placed();
        AppRun.loginPrefs().edit().putString("loginId", READER).apply();
        return AppRun.start(null);
    }

    private static ShadowDownloadManager downloads() {
        // The shadow keeps every request made, so getRequestCount only grows within a test.
        return shadowOf((DownloadManager) AppRun.app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The id of the latest download the app recorded for this lesson. */
    private static long requested(int lesson) {
        // Entries are "lesson id" pairs; the largest id for the lesson wins, and -1 means none.
        // Example: "1 4" and "1 9" give 9 for lesson 1, while "2 5" is skipped.
        long id = -1;
        for (String entry : AppRun.app().getSharedPreferences("DownloadPreference", Context.MODE_PRIVATE)
                .getStringSet("set", new HashSet<String>())) {
            String[] ids = entry.split(" ");
            if (Integer.parseInt(ids[0]) == lesson) {
                id = Math.max(id, Long.parseLong(ids[1]));
            }
        }
        return id;
    }

    private static void complete(long id) throws Exception {
        complete(id, null);
    }

    /**
     * The host's part: serves the lesson the request names into its destination, with update.sql in place of
     * the zip's own when given, and reports it done.
     */
    private static void complete(long id, String updateSql) throws Exception {
        DownloadManager.Request request = downloads().getRequest(id);
        // The asset is named by the request URI's last path segment, under lessons/.
        String asset = "lessons/" + shadowOf(request).getUri().getLastPathSegment();
        File destination = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = AppRun.app().getAssets().open(asset); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        if (updateSql != null) {
            // Mounting the zip as a file system lets one entry be overwritten in place, and the
            // change is written when the file system closes.
            try (FileSystem zip = FileSystems.newFileSystem(destination.toPath(), (ClassLoader) null)) {
                // The entry path comes from the zip's name: lesson1.zip, for example, gives
                // lesson1/update.sql.
                Files.write(zip.getPath(new File(asset).getName().replace(".zip", "/update.sql")), updateSql.getBytes());
            }
        }
        // Sends the same completion broadcast the system sends, carrying the download id.
        AppRun.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receiver and anything it posted to the main thread before the card is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File zip(int lesson) {
        // This is where the app keeps a lesson's zip, built from a string resource with the
        // external files directory and the lesson number.
        return new File(AppRun.app().getString(R.string.download_lesson_zip_file_path,
                AppRun.app().getExternalFilesDir(null).getAbsolutePath(), lesson));
    }

    @Test
    public void downloadedLessonBecomesStartable() throws Exception {
        Activity main = lessonList();
        LessonViewHolder cat = MainActivityTest.card(main, "Cat and Hat");
        assertEquals("Download", cat.status.getText().toString());

        cat.download.performClick();

        assertEquals(1, downloads().getRequestCount());
        long id = requested(1);
        // The request URL carries the lesson number, the reader and 1.0.
        assertEquals(main.getString(R.string.download_server_link, 1, READER, "1.0"),
                shadowOf(downloads().getRequest(id)).getUri().toString());
        cat = MainActivityTest.card(main, "Cat and Hat");
        assertEquals("Downloading", cat.status.getText().toString());
        // The status button is disabled while downloading.
        assertFalse(cat.status.isEnabled());

        // This update.sql renames lesson 1, and the new name shows once the list is rebuilt.
        complete(id, "UPDATE lesson_master SET lesson_name='Cat and Hat 2' WHERE _id=1;");

        cat = MainActivityTest.card(main, "Cat and Hat");
        assertEquals("Start", cat.status.getText().toString());
        cat.title.performClick();
        assertEquals(ShowStory.class.getName(),
                shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
        // The zip's update.sql has run: the list shows the lesson's new name when it is next opened.
        assertEquals("Start", MainActivityTest.card(AppRun.start(null), "Cat and Hat 2").status.getText().toString());
    }

    @Test
    public void deletedOrMissingLessonIsDownloadedAgain() throws Exception {
        Activity main = lessonList();
        MainActivityTest.card(main, "Cat and Hat").download.performClick();
        complete(requested(1));

        MainActivityTest.card(main, "Cat and Hat").delete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the deletion; idling then runs what the click posted before the zip and the
        // card are checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(zip(1).exists());
        assertEquals("Download", MainActivityTest.card(main, "Cat and Hat").status.getText().toString());

        MainActivityTest.card(main, "Cat and Hat").download.performClick();
        // The count is cumulative: the first download plus this one.
        assertEquals(2, downloads().getRequestCount());
        complete(requested(1));
        assertEquals("Start", MainActivityTest.card(main, "Cat and Hat").status.getText().toString());

        // The zip goes missing from storage: the card offers the download again.
        assertTrue(zip(1).delete());
        // Tapping the title with its zip gone shows toast_file_missing and relabels the card
        // Download again. The status button then queues the third request.
        MainActivityTest.card(main, "Cat and Hat").title.performClick();
        assertEquals(main.getString(R.string.toast_file_missing), ShadowToast.getTextOfLatestToast());
        assertEquals("Download again", MainActivityTest.card(main, "Cat and Hat").status.getText().toString());
        MainActivityTest.card(main, "Cat and Hat").status.performClick();
        assertEquals(3, downloads().getRequestCount());
        complete(requested(1));
        assertEquals("Start", MainActivityTest.card(main, "Cat and Hat").status.getText().toString());
    }

    @Test
    public void unfinishedDownloadRestartsWithTheAppAndNeedsANetwork() throws Exception {
        Activity main = lessonList();
        MainActivityTest.card(main, "Cat and Hat").download.performClick();
        // Marks the queued request failed, so it is left unfinished when the activity ends.
        shadowOf(downloads().getRequest(requested(1))).setStatus(DownloadManager.STATUS_FAILED);
        main.finish();
        LessonViewHolder.downloadStatus = false; // the app's process ends before the download does

        ConnectivityManager connectivity = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept to restore it later; a null active network makes the device
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = AppRun.open(new Intent(AppRun.app(), MainActivity.class));
        // Offline, reopening only reports the interrupted download and queues nothing new.
        assertEquals(main.getString(R.string.toast_interrupted_download_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
        MainActivityTest.card(offline, "The Sun").download.performClick();
        // Another lesson's download is refused offline too, so the count stays at 1.
        assertEquals(main.getString(R.string.toast_no_network_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Activity online = AppRun.open(new Intent(AppRun.app(), MainActivity.class));
        // Once online again, the list re-requests the earlier download, making 2, and shows the
        // card as Pending until complete runs.
        assertEquals(main.getString(R.string.toast_download_previous_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(2, downloads().getRequestCount());
        assertEquals("Pending", MainActivityTest.card(online, "Cat and Hat").status.getText().toString());
        complete(requested(1));
        assertEquals("Start", MainActivityTest.card(online, "Cat and Hat").status.getText().toString());
    }
}
