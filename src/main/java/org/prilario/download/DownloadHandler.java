/*
 * Starts lesson zip downloads and handles their completion broadcasts. DownloadData builds the zip
 * path from a string resource, clears that path, makes sure the completion receiver is registered,
 * and enqueues the request, returning DownloadManager's id for it. The receiver and the context it
 * was registered on are static, so they are shared by every DownloadHandler instance. When any
 * download finishes, the receiver looks for that id in the stored DownloadPreference entries.
 */
package org.prilario.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.viewholder.LessonViewHolder;

/**
 * Downloads lesson zips through DownloadManager to the lesson path. When a download completes, the
 * lesson whose entry "<lessonId> <downloadId>" is in the DownloadPreference set gets its zip's
 * update.sql run and is handed to LessonViewHolder.updateUI.
 */
public class DownloadHandler {

    /**
     * Source of the path resources, the download service and the application context used for the
     * receiver.
     */
    private Activity activity;
    /**
     * Registered once, on the application context, by the first enqueued download.
     */
    private static BroadcastReceiver downloadCompleteReceiver;
    /**
     * Compared by identity in registerReceiver; since the application context is the same object
     * on every call, repeated downloads do not register a second receiver.
     */
    private static Context receiverContext;

    public DownloadHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * The returned id is what the receiver later matches against the second half of a stored
     * entry; for example, lesson 5 enqueued as id 42 matches the entry "5 42".
     */
    public long DownloadData(Uri uri, int lessonId, String title) {
        String zipFilePath = activity.getString(R.string.download_lesson_zip_file_path, activity.getExternalFilesDir(null).getAbsolutePath(), lessonId);
        // DownloadManager does not overwrite: a file left at the path would make it save under
        // another name.
        deleteFile(zipFilePath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDestinationUri(Uri.fromFile(new File(zipFilePath)));
        // The receiver is registered before enqueue so that it already exists when the completion
        // broadcast arrives.
        registerReceiver(activity.getApplicationContext());
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }

    /**
     * The status of the cursor's current row as the name of its DownloadManager constant, for
     * example "STATUS_RUNNING".
     */
    public static String DownloadStatus(Cursor cursor) {
        // The cursor must already be positioned on a row from a DownloadManager query.
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                return "STATUS_PENDING";
            case DownloadManager.STATUS_RUNNING:
                return "STATUS_RUNNING";
            case DownloadManager.STATUS_PAUSED:
                return "STATUS_PAUSED";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "STATUS_SUCCESSFUL";
            case DownloadManager.STATUS_FAILED:
                return "STATUS_FAILED";
            default:
                return "";
        }
    }

    public boolean isDownloadFileExist(String path) {
        return new File(path).exists();
    }

    public boolean deleteFile(String path) {
        // Returns false when no file was there; DownloadData ignores the result.
        return new File(path).delete();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private static void registerReceiver(Context context) {
        if (context == receiverContext)
            return;
        receiverContext = context;
        downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // If the extra is absent, -1 is used as the download id.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    SharedPreferences preferences = context.getSharedPreferences("DownloadPreference", Context.MODE_PRIVATE);
                    // If no set is stored, the empty default means the loop does nothing.
                    Set<String> set = preferences.getStringSet("set", new HashSet<String>());
                    for (String entry : set) {
                        // Entries have the form "<lessonId> <downloadId>"; "7 1234" splits into
                        // ids[0]="7" and ids[1]="1234". A malformed entry throws, which ends the
                        // loop early.
                        String[] ids = entry.split(" ");
                        // Every stored entry is checked, so two entries carrying the same download
                        // id would run the update twice.
                        if (Long.parseLong(ids[1]) == downloadId) {
                            // As for the bundled lessons, the zip's update.sql is applied first.
                            DatabaseOperations.initDB(context);
                            DatabaseOperations.updateDB(context, Integer.parseInt(ids[0]));
                            LessonViewHolder.downloadStatus = false;
                            LessonViewHolder.updateUI(Integer.parseInt(ids[0]));
                        }
                    }
                } catch (Exception e) {
                    // The exception is only logged, so any entries after a failing one are not
                    // checked.
                    Crashlytics.logException(e);
                }
            }
        };
        context.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
