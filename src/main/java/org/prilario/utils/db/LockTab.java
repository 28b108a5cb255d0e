/*
 * Decides whether a lesson tab is unlocked for the logged-in user, and records that a tab was
 * passed. getTabLock reads the tab's prerequisite rows and calls get_user_tab_pass_log for each
 * one. That call adds to the shared prerequiste_count field when the user has a "P" row for the
 * prerequisite tab. The tab unlocks as soon as the count reaches the number of prerequisite rows.
 * The constructor opens the database handle these queries use, and closeDb releases it.
 */
package org.prilario.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Date;

import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseHelper;

public class LockTab {

    private String usrName="";
    private SQLiteDatabase db;
    /**
     * Shared between getTabLock and get_user_tab_pass_log. getTabLock resets it to 0 first, so
     * counts from earlier calls do not carry over.
     */
    private int prerequiste_count;
    private Context mContext;


    public LockTab(Context context ) {
        mContext = context;
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        usrName = settings.getString("loginId", "");
        openDb();
    }


    private void openDb() {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
            db = databaseHelper.getWritableDatabase();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    public void closeDb() {
        try {
            if (db.isOpen()) {
                db.close();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
    /**
     * True for any row of the user and tab, whatever its tab_usage_status.
     */
    public boolean user_tab_pass_logExists(int tab_id) {
        try {
            Cursor userCursor = db.query("user_tab_pass_log", new String[]{}, "user_id=? AND lesson_tab_id=?", new String[]{String.valueOf(usrName), String.valueOf(tab_id)}, null, null, null);
            if ( userCursor.getCount()>0) {
                userCursor.close();
                return true;
            }
            userCursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Take a tab with prerequisites 4 and 7 where only tab 4 has a "P" row: the count ends at 1
     * against 2 rows, so false is returned. A tab with no prerequisite rows is open, and a query
     * failure gives false.
     */
    public boolean getTabLock(int tab_id )
    {
        prerequiste_count=0;

        try {
            Cursor prerequisteID_Cursor = db.query("tab_pre_requisite_id" , new String[]{},

                    "lesson_tab_id=?" , new String[]{String.valueOf(tab_id)},null,null,null);

            if(prerequisteID_Cursor.getCount() <= 0) //-- no prerequiste
            {prerequisteID_Cursor.close(); return true;}
            Log.d("tabid",String.valueOf(tab_id));
            if(prerequisteID_Cursor.moveToFirst()) {
                do {
                    int prerequisteid = prerequisteID_Cursor.getInt(prerequisteID_Cursor.getColumnIndex("pre_requsite_tab_id"));
                    Log.d("prerequiste",String.valueOf("--"+prerequisteid));
                    get_user_tab_pass_log(prerequisteid);
                    if (prerequisteID_Cursor.getCount()==prerequiste_count) {
                        prerequisteID_Cursor.close();
                        return true;
                    }
                } while (prerequisteID_Cursor.moveToNext());
            }
            prerequisteID_Cursor.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }return false;



    }

    /**
     * Adds one to prerequiste_count when a matching "P" row exists. A failed query leaves the
     * count unchanged, so that prerequisite counts as unmet.
     */
    private void get_user_tab_pass_log(int tab_id) {
        try{

            Cursor userCursor = db.query("user_tab_pass_log",new String[]{}, "user_id=? AND lesson_tab_id=? AND tab_usage_status=?"
                    , new String[]{String.valueOf(usrName),String.valueOf(tab_id),"P"}, null, null, null);
            Log.d("in---","--");
            if(userCursor.getCount() > 0) {
                prerequiste_count += 1;
            }
            userCursor.close();
        }catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }

    /**
     * Writes a "P" row through the content provider, which get_user_tab_pass_log later counts.
     * This method has no try block, so failures here reach the caller.
     */
    public void insertTo_user_tab_pass_log(int tabID) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", usrName);
        contentValues.put("lesson_tab_id", tabID);
        contentValues.put("status_change_date", String.valueOf(new Date()) );
        contentValues.put("tab_usage_status", "P");

        mContext.getContentResolver().insert(DataProvider.USER_TAB_PASS_LOG_URI, contentValues);

    }



}
