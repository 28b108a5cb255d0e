package org.prilario.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.prilario.activities.MainActivity;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.utils.db.LockLesson;

/**
 * Copies the lesson zips bundled in the assets folder "lessons" to the lesson path on storage,
 * records each one for the account in lesson_download_log as downloaded ("Y"), and runs the
 * update.sql of each zip it copied.
 */
public class CopyLessonsAsyncTask extends AsyncTask<Void, Void, ArrayList<Integer>> {

    /**
     * Each asset in this folder must be named lesson_<id>.zip, because the id is parsed from the
     * name.
     */
    private static final String ASSET_FOLDER = "lessons";
    private Context context;
    private String account;

    public CopyLessonsAsyncTask(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Returns the ids of the lessons newly recorded as downloaded.
     */
    @Override
    protected ArrayList<Integer> doInBackground(Void... voids) {
        ArrayList<Integer> lessonIds = new ArrayList<>();
        // Any exception ends the whole run: the zips after it are neither copied nor logged, and
        // only the ids recorded before it are returned.
        try {
            // initDB sets the context the log methods use. The shared db is not closed here: the
            // lesson list may be using the same static handle on the main thread at this moment.
            DatabaseOperations.initDB(context);
            ArrayList<Integer> copied = new ArrayList<>();
            LockLesson lockLesson = new LockLesson(context);
            for (String zipName : context.getAssets().list(ASSET_FOLDER)) {
                // The assets are named lesson_<id>.zip
                int lessonId = Integer.parseInt(zipName.substring("lesson_".length(), zipName.length() - ".zip".length()));
                File zipFile = new File(context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lessonId));
                // A zip already on storage is kept and not added to copied, so its update.sql is
                // not run again.
                if (!zipFile.exists()) {
                    zipFile.getParentFile().mkdirs();
                    try (InputStream in = context.getAssets().open(ASSET_FOLDER + "/" + zipName);
                         OutputStream out = new FileOutputStream(zipFile)) {
                        // Copies in chunks of up to 8192 bytes; read returns -1 at the end of the
                        // asset.
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                    copied.add(lessonId);
                }
                // An empty status means the lesson has no log row yet, so one is inserted; other
                // statuses except "Y" are updated. A lesson already at "Y" is left alone and not
                // returned.
                String status = lockLesson.getLessonDownloadStatus(lessonId);
                if (status.equals("")) {
                    DatabaseOperations.insertLessonLog(account, lessonId, "Y");
                    lessonIds.add(lessonId);
                } else if (!status.equals("Y")) {
                    DatabaseOperations.updateLessonStatus(account, lessonId, "Y");
                    lessonIds.add(lessonId);
                }
            }
            // This runs only after every log write, since each updateDB call closes the db those
            // writes use.
            for (int lessonId : copied) {
                // updateDB closes the db it runs on, so it gets one of its own.
                DatabaseOperations.initDB(context);
                DatabaseOperations.updateDB(context, lessonId);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return lessonIds;
    }

    /**
     * The lesson list may already be showing, built before the copy ended: its cards for these
     * lessons are switched to startable.
     */
    @Override
    protected void onPostExecute(ArrayList<Integer> lessonIds) {
        MainActivity mainActivity = new MainActivity();
        for (int lessonId : lessonIds) {
            mainActivity.refreshDownloadStatus(lessonId, true);
            mainActivity.refreshTextStatus(lessonId, context.getString(R.string.start));
        }
    }
}
