/*
 * Reads and writes the user's profile row and looks up level records, all through the app's
 * content provider under PROFILE_URI and LEVEL_MASTER_URI. A profile row holds a numeric level, a
 * locale id, grade data and an alphabet flag. getLevelId and getLocaleId read the first two, while
 * getLevelDetails and getTermLevel map between levels and terms within a locale. When no row is
 * found, readers fall back to defaults: 0 for a level, 2 for a locale, -1 for a term's level and
 * null for level details.
 */
package org.prilario.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.prilario.model.LevelData;
import org.prilario.reading.db.DataProvider;

public class ProfileData {
    private Context mContext;

    public ProfileData(Context context) {
        mContext = context;
    }
    /**
     * This method has no try block, so a provider failure reaches the caller. It returns 0 when
     * the user has no profile row.
     */
    public float getLevelId(String userId) {
        Cursor cursor = mContext.getContentResolver().query(DataProvider.PROFILE_URI,
                new String[]{"level"},
                "user_id = ?",
                new String[]{String.valueOf(userId)}, null);
        float level = 0;

        if (cursor != null && cursor.moveToFirst()) {

            level =  cursor.getFloat(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return level;

    }

    public LevelData getLevelDetails(float level_id,int locale_id){
        LevelData level_data = null;
        try{
            // The float level goes into a quoted literal through its string form, so 2.0f is
            // matched as '2.0'. Only rows with level_status 'A' count, and the first match
            // supplies term_id, _id as the level id, and level_name.
            Cursor cursor = mContext.getContentResolver().query(DataProvider.LEVEL_MASTER_URI,
                    new String[]{"term_id", "_id", "level_name"},
                    "level_id = '" + level_id + "' AND " +
                            "locale_id = " + locale_id + " AND " +
                            "level_status = 'A'",
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {

                level_data = new LevelData();
                level_data.setTerm_id(cursor.getInt(0));
                level_data.setLevel_id(cursor.getInt(1));
                level_data.setLevel_name(cursor.getString(2));
            }

            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }

        return level_data;
    }

    /**
     * 2 is the fallback locale when there is no profile row, when the query fails, or when a
     * negative id is stored.
     */
    public int getLocaleId(String userId) {
        int locale_id = 2;
        try {
            Cursor cursor = mContext.getContentResolver().query(DataProvider.PROFILE_URI,
                    new String[]{"locale_id"},
                    "user_id = ?",
                    new String[]{String.valueOf(userId)}, null);


            if (cursor != null && cursor.moveToFirst()) {
                locale_id = cursor.getInt(0);
            } else {
                locale_id = 2;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        if(locale_id<0)
        {
            locale_id=2;
        }
        return locale_id;
    }

    /**
     * Returns the level_id of the first level row for the term in that locale, or -1 when none
     * matches or the query fails.
     */
    public float getTermLevel(int term_id, int locale_id) {
        float level_id = -1;
        try {
            Cursor cursor = mContext.getContentResolver().query(DataProvider.LEVEL_MASTER_URI,
                    new String[]{"level_id"},
                    "locale_id = " + locale_id + " AND " +
                            "term_id = '"+ term_id +"'",
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                level_id = cursor.getFloat(0);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return level_id;
    }

    /**
     * The updateProfile overloads are chosen by argument type: a float sets level, an int sets
     * locale_id, a String sets full_en_alphabet_known, and an int with a String sets grade and
     * graded_country. So updateProfile(id, 3) changes the locale, while updateProfile(id, 3f)
     * changes the level.
     */
    public void updateProfile(String userId, float level) {

        Log.d("update level", String.valueOf(level));
        ContentValues values = new ContentValues();
        values.put("level", level);
        mContext.getContentResolver().update(DataProvider.PROFILE_URI,
                values,
                "user_id = ?",
                new String[]{String.valueOf(userId)});
    }

    public void updateProfile(String usrName, int locale_independent_id) {

        Log.d("update locale", String.valueOf(locale_independent_id));
        ContentValues values = new ContentValues();
        values.put("locale_id", locale_independent_id);
        mContext.getContentResolver().update(DataProvider.PROFILE_URI,
                values,
                "user_id = ?",
                new String[]{String.valueOf(usrName)});

    }

    public void updateProfile(String userId, String isKnown) {

        ContentValues values = new ContentValues();
        values.put("full_en_alphabet_known", isKnown);
        mContext.getContentResolver().update(DataProvider.PROFILE_URI,
                values,
                "user_id = ?",
                new String[]{String.valueOf(userId)});
    }

    public void updateProfile(String usrName, int grade, String graded_country) {

        ContentValues values = new ContentValues();
        values.put("grade", grade);
        values.put("graded_country", graded_country);
        mContext.getContentResolver().update(DataProvider.PROFILE_URI,
                values,
                "user_id = ?",
                new String[]{String.valueOf(usrName)});
    }


    /**
     * Creates the profile row with a level of -1, which getLevelId returns until an updateProfile
     * call with a float level replaces it.
     */
    public void insertProfile(String userId, double longitude, String email,int grade, String ngoIndies, int locale_independent_id, double latitude) {

        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("locale_id", locale_independent_id);
        values.put("grade", grade);

        values.put("level", -1);


        mContext.getContentResolver().insert(DataProvider.PROFILE_URI, values);
    }
}
