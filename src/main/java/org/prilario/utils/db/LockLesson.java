/*
 * Decides whether a lesson is unlocked for the logged-in user, and records lesson attempts, using
 * the user_lesson_pass_log, lesson_pre_requisite_id, lesson_download_log and lesson_master tables.
 * The constructor reads the login id into usrName and opens a writable database handle. That
 * handle serves all direct queries until dbClose is called, and the per-user queries filter on
 * that id. The attempt insert and getLastLessonLog go through the app's content provider instead.
 * Failures are logged to Crashlytics and turned into a default result (false, 0, an empty string
 * or null) instead of being thrown.
 */
package org.prilario.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Date;
import java.util.Objects;

import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseHelper;

public class LockLesson {
    private Context mContext;
    private String usrName;
    private SQLiteDatabase db;
    /**
     * Set by getLastLessonLog to the lesson_pass_status of the highest-attempt row. It keeps its
     * previous value when no row is found, so read it only after a call that returned a non-zero
     * count.
     */
    public String status= null;

    public LockLesson(Context context) {
        mContext = context;
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        // Defaults to the empty string when no login id is stored, so queries then match only rows
        // stored with an empty user_id.
        usrName = settings.getString("loginId", "");
        dbOpen();
    }

    /**
     * If the helper throws, db stays null. Each later direct query then fails inside its own try,
     * and the caller gets that method's default result.
     */
    private void dbOpen() {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(mContext.getApplicationContext());
            db = databaseHelper.getWritableDatabase();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * A null handle is caught and logged here, and an already closed handle is skipped, so calling
     * this more than once does not throw.
     */
    public void dbClose() {
        try {
            if (db.isOpen()) {
                db.close();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }


    /**
     * Adds an attempt row with status "O" and score 0, timestamped with the text of
     * Date.toString(). This is the row that user_lesson_open_logExists and lesson_open_logExists
     * later detect. Insert failures are logged, not thrown.
     */
    public void insertTo_user_lesson_pass_log(int lesson_id,int attempt_count) {
        try
        {ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", usrName);
            contentValues.put("lesson_id", lesson_id);
            contentValues.put("status_change_date", String.valueOf(new Date()));
            contentValues.put("lesson_pass_status", "O");
            contentValues.put("attempt_count", attempt_count);
            contentValues.put("lesson_score", 0);

            mContext.getContentResolver().insert(DataProvider.USER_LESSON_PASS_LOG_URI, contentValues);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }

    // Returns the highest recorded attempt count, or 1 when no log exists yet.
    public int getAttemptCount(int lesson_id) {
        // 0 is returned only if the query throws.
        int attempt = 0;
        try {
            // With descending order and a limit of "1", the cursor holds at most the single
            // highest attempt_count, so the loop runs once; rows with attempts 1, 2 and 3 yield 3.
            Cursor attemptCursor = db.query("user_lesson_pass_log", new String[]{"attempt_count"}, "user_id=? AND lesson_id=? ", new String[]{String.valueOf(usrName), String.valueOf(lesson_id)}, null, null, "attempt_count DESC "  , "1");

            if (attemptCursor.moveToFirst()) {
                do {
                    attempt = attemptCursor.getInt(0);
                } while (attemptCursor.moveToNext());
            } else {
                attempt = 1;
            }
            attemptCursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return attempt;
    }

    /**
     * True when the user has any row for the lesson, whatever its status. This is the same test as
     * lesson_open_logExists, but it returns a boxed Boolean.
     */
    public Boolean user_lesson_pass_logExists(int lesson_id) {
        try {
            Cursor logCursor = db.query("user_lesson_pass_log", new String[]{}, "user_id=? AND lesson_id=? ", new String[]{String.valueOf(usrName), String.valueOf(lesson_id)}, null, null, null);
            if (logCursor.getCount() > 0) {
                return true;
            }
            logCursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Narrows the previous test to rows whose status is "O", the status written by
     * insertTo_user_lesson_pass_log.
     */
    public Boolean user_lesson_open_logExists(int lesson_id) {
        try {
            Cursor logCursor = db.query("user_lesson_pass_log", new String[]{}, "user_id=? AND lesson_id=? AND lesson_pass_status = 'O'", new String[]{String.valueOf(usrName), String.valueOf(lesson_id)}, null, null, null);
            if (logCursor.getCount() > 0) {
                return true;
            }
            logCursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return false;
    }

    /**
     * Met only when a row has status "P"; getLessonPrerequisite uses it for any condition other
     * than "O".
     */
    private Boolean lesson_pass_logExists(int lesson_id) {
        Boolean flag = false;
        try {
            Cursor passCursor = db.query("user_lesson_pass_log", new String[]{}, "user_id=? AND lesson_id=? AND lesson_pass_status=?", new String[]{String.valueOf(usrName), String.valueOf(lesson_id), "P"}, null, null, null);
            if (passCursor.getCount() > 0) {
                flag = true;
            }

            passCursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return flag;

    }

    /**
     * Matches any row for the user and lesson, whatever its status, so a lesson with a "P" row
     * also satisfies an "O" prerequisite.
     */
    public Boolean lesson_open_logExists(int lesson_id) {
        Boolean flag = false;
        try {
            Cursor logCursor = db.query("user_lesson_pass_log", new String[]{}, "user_id=? AND lesson_id=?", new String[]{String.valueOf(usrName), String.valueOf(lesson_id)}, null, null, null);

            if (logCursor.getCount() > 0) {
                flag = true;
            }

            logCursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return flag;
    }

    /**
     * Returns true when the unlock preference is set, when the lesson has no prerequisite rows, or
     * when every prerequisite row is met. An "O" row needs any log for its prerequisite lesson;
     * any other condition needs a "P" row. For example, three rows of which two are met leave the
     * count at 2, never equal to 3, so the loop ends and false is returned. A query failure also
     * yields false.
     */
    public boolean getLessonPrerequisite(int lesson_id) {

        // all lessons are unlocked when this preference is set
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean unlockAllLesson = sp.getBoolean("USER_UNLOCK_LESSON", false);
        if (unlockAllLesson)
            return true;

        try {
            String pre_requsite_lesson_condition = "";
            int pre_requsite_lesson_id = 0;
            int prerequiste_count = 0;
            boolean flag;

            Cursor prerequisteID_Cursor = db.query("lesson_pre_requisite_id", new String[]{"pre_requsite_lesson_condition", "pre_requsite_lesson_id"}, "lesson_id=?"
                    , new String[]{String.valueOf(lesson_id)}, null, null, null);

            // A lesson with no rows in lesson_pre_requisite_id has no conditions and is treated as
            // open.
            if (prerequisteID_Cursor.getCount() <= 0) {
                prerequisteID_Cursor.close();
                return true;
            }
            if (prerequisteID_Cursor.moveToFirst()) {
                do {
                    pre_requsite_lesson_condition = prerequisteID_Cursor.getString(prerequisteID_Cursor.getColumnIndex("pre_requsite_lesson_condition"));
                    pre_requsite_lesson_id = prerequisteID_Cursor.getInt(prerequisteID_Cursor.getColumnIndex("pre_requsite_lesson_id"));
                    if (Objects.equals(pre_requsite_lesson_condition, "O"))
                        flag = lesson_open_logExists(pre_requsite_lesson_id);
                    else
                        flag = lesson_pass_logExists(pre_requsite_lesson_id);
                    if (flag)
                        prerequiste_count++;
                    // The check runs after each row, so it can return early once the last needed
                    // row is met, closing the cursor first.
                    if (prerequisteID_Cursor.getCount() == prerequiste_count) {
                        prerequisteID_Cursor.close();
                        return true;
                    }
                } while (prerequisteID_Cursor.moveToNext());
            }
            prerequisteID_Cursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Builds the lock message by appending one phrase per unmet prerequisite, in row order. Each
     * phrase is formatted with "open" or "pass" and the prerequisite's lesson name. The result is
     * "" when there are no prerequisite rows, when every row is met, or when the query fails.
     */
    public String getLessonPrerequisiteMessage(int lesson_id) {
        String message = "";
        try {
            String pre_requsite_lesson_condition = "";
            int pre_requsite_lesson_id = 0;

            Cursor prerequisteID_Cursor = db.query("lesson_pre_requisite_id", new String[]{"pre_requsite_lesson_condition", "pre_requsite_lesson_id"}, "lesson_id=?"
                    , new String[]{String.valueOf(lesson_id)}, null, null, null);

            if (prerequisteID_Cursor.getCount() <= 0) {
                return "";
            }
            if (prerequisteID_Cursor.moveToFirst()) {
                do {
                    pre_requsite_lesson_condition = prerequisteID_Cursor.getString(prerequisteID_Cursor.getColumnIndex("pre_requsite_lesson_condition"));
                    pre_requsite_lesson_id = prerequisteID_Cursor.getInt(prerequisteID_Cursor.getColumnIndex("pre_requsite_lesson_id"));
                    if (Objects.equals(pre_requsite_lesson_condition, "O"))
                    {
                        if (!lesson_open_logExists(pre_requsite_lesson_id)) {
                            // The message is still empty only before the first unmet row, which
                            // therefore gets toast_lock_message_condition; later rows get
                            // toast_lock_message_condition2.
                            if (Objects.equals(message, ""))
                                message += String.format(mContext.getString(R.string.toast_lock_message_condition), "open", getLessonName(pre_requsite_lesson_id));
                            else
                                message += String.format(mContext.getString(R.string.toast_lock_message_condition2), "open", getLessonName(pre_requsite_lesson_id));
                        }
                    } else
                    {
                        if (!lesson_pass_logExists(pre_requsite_lesson_id)) {
                            if (Objects.equals(message, ""))
                                message += String.format(mContext.getString(R.string.toast_lock_message_condition), "pass", getLessonName(pre_requsite_lesson_id));
                            else
                                message += String.format(mContext.getString(R.string.toast_lock_message_condition2), "pass", getLessonName(pre_requsite_lesson_id));
                        }
                    }

                } while (prerequisteID_Cursor.moveToNext());
            }
            prerequisteID_Cursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return message;
    }

    /**
     * Reads the user's log for the lesson through the content provider, ordered by attempt_count
     * descending, and returns the cursor's row count: 0 for no log, a null cursor or a failure.
     * The sort text carries " LIMIT 1", giving "attempt_count DESC  LIMIT 1". The first row's
     * status is left in the status field.
     */
    public int getLastLessonLog(int lesson_id )
    {
        int rowCount = 0;
        try {
                Cursor logCursor = mContext.getContentResolver().query(DataProvider.USER_LESSON_PASS_LOG_URI, new String[]{"lesson_pass_status","lesson_score"},
                        " user_id = ? AND lesson_id="+lesson_id,new String[]{String.valueOf(usrName)}, "attempt_count DESC " + " LIMIT "+1);
                if (logCursor != null) {
                    if (logCursor.moveToFirst()) {
                        status = logCursor.getString(0);
                        String scoress = String.valueOf(Math.round(logCursor.getInt(1)));
                    }
                    rowCount = logCursor.getCount();
                    logCursor.close();
                }


        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return rowCount;
    }


    /**
     * Returns the status column of the first lesson_download_log row for the user and lesson, or
     * "" when there is none or the query fails.
     */
    public String getLessonDownloadStatus(int lesson_id){
        String downloadStatus ="";
        try{

            Cursor cursor=db.query("lesson_download_log", new String[]{}, "user_id=? AND lesson_id=?", new String[]{String.valueOf(usrName), String.valueOf(lesson_id)}, null, null, null);
            if(cursor.getCount()>0&&cursor.moveToFirst()){

                downloadStatus=cursor.getString(cursor.getColumnIndex("status"));

            }
            cursor.close();

        }
        catch (Exception ex){
            Log.v("--getLesson Ex",""+ex);
            Crashlytics.logException(ex);
        }
        return downloadStatus;



    }

    /**
     * Reads lesson_name from lesson_master by _id, returning null when no lesson has that id or
     * the query fails.
     */
    private String getLessonName(int lessonId) {
        String lessonName = null;
        try {
            Cursor cursor = db.query("lesson_master", new String[]{}, "_id=? ", new String[]{String.valueOf(lessonId)}, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    lessonName = cursor.getString(cursor.getColumnIndex("lesson_name"));
                }
                cursor.close();
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return lessonName;

    }
}
