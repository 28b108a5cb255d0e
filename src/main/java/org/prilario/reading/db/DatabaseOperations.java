/*
 * Reads and writes the app's lesson, vocabulary, score and drag-and-drop data in SQLite, and
 * applies lesson update scripts shipped inside downloaded lesson zips. initDB stores a Context and
 * opens one writable database in static fields that most methods share, so initDB must run before
 * anything else and closeDB ends that shared use. The download log and drag-and-drop log are
 * written through the DataProvider content URIs, while the other queries run directly on the
 * shared handle. fill_with_data, the only instance method, reads the saved filter sets from
 * SharedPreferences and combines them into one lesson query. It uses the private helpers to turn
 * term ids and pass-log states into lesson-id lists, and builds a LinkedHashMap of LessonData with
 * lock, open and download labels.
 */
package org.prilario.reading.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;

import org.prilario.games.dragdrop.Choice;
import org.prilario.games.dragdrop.Word;
import org.prilario.json.JsonModel;
import org.prilario.model.LessonData;
import org.prilario.model.LessonTermData;
import org.prilario.model.LevelData;
import org.prilario.model.VocabularyData;
import org.prilario.reading.R;
import org.prilario.utils.db.LockLesson;
import org.prilario.utils.db.ProfileData;
import org.prilario.zip.ZipFileReader;

public class DatabaseOperations {

    /**
     * SharedPreferences file names and keys; ACTIVE_TERM_PREFERENCES holds the three filter sets
     * that fill_with_data reads under active_term_0, active_term_1 and active_term_2.
     */
    private static final String ACTIVE_LESSON_TERMS = "Lesson_terms";
    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";
    private static final String ACTIVE_LESSON_PREFERENCES = "Lesson_active";
    private static final String LessonActive = "lesson_active";
    /**
     * Key in ACTIVE_LESSON_PREFERENCES that fill_with_data sets to false the first time it saves
     * the default term filter.
     */
    private static final String LandingfirstTime = "landing_active";

    /**
     * Preference file checked per lesson under the key "lesson" + id to choose between the pending
     * and redownload labels.
     */
    private static final String DOWN_STATUS_PREF = "download_status";
    public static final int DEFAULT_LEVEL_TERM_ID = -1;

    /**
     * Shared by every method and assigned only in initDB, so any call made before initDB meets
     * null fields.
     */
    private static Context context;
    private static DatabaseHelper dbHelper;

    /**
     * Writable handle opened once in initDB and reused by most queries here; after closeDB those
     * queries fail until initDB runs again.
     */
    private static SQLiteDatabase db;
    /**
     * Projection for lesson_tab_details, used by getVocTabId and getWordDraggameTabId;
     * fill_with_data declares a local columns array that hides this one.
     */
    private static String[] columns = {"_id",
            "lesson_id",
            "tab_name",
            "tab_description",
            "tab_icon",
            "content_type",
            "tab_order",
            "tab_status"};
    private String TAG = DatabaseOperations.class.getSimpleName();

    /**
     * Keeps the context for later provider and preference calls and opens the shared writable
     * database through DatabaseHelper.
     */
    public static void initDB(Context context) {
        DatabaseOperations.context = context;
        dbHelper = new DatabaseHelper(DatabaseOperations.context);
        DatabaseOperations.db = dbHelper.getWritableDatabase();
    }
    public static void closeDB(){
        db.close();
    }
    /**
     * Sorts the locale's lessons by lesson_order descending with limit 1, so the loop reads at
     * most one row; returns 0 when the locale has no lessons.
     */
    public static int  getLastLessonId(int locale_id){
        int last_lesson_id = 0;
        String SELECT_SQL = "SELECT lesson_id FROM lesson_locale_level_rel WHERE locale_id=" + locale_id + " order by lesson_order desc limit 1";
        Cursor cursor = db.rawQuery(SELECT_SQL, null);
        if (cursor.moveToFirst()){
            do{
                last_lesson_id = cursor.getInt(0);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return last_lesson_id;
    }
    /**
     * Reads update.sql from inside the downloaded lesson zip in the app's external files directory
     * and runs it as a script on the shared database. For lesson 7 that is the archive
     * .../Download/.nomedia/lessons/lesson_7.zip and its entry lesson_7/update.sql. Returns true
     * only after the script has run and the pause has finished; any exception in the try block is
     * logged, reported to Crashlytics and gives false.
     */
    public static boolean updateDB(Context context,int lesson_id) {
        String fullPath = context.getExternalFilesDir(null).getAbsolutePath() + "/Download" + "/.nomedia/lessons/lesson_" + lesson_id + ".zip";
        String path = "lesson_" + lesson_id+"/update.sql";
        try {
            InputStream input = ZipFileReader.getTextFromZip(fullPath, path);
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
            dbHelper.executeSQLScript(db, buffReader);
            input.close();
            // The caller waits two more seconds before it gets true; an interrupt during the wait
            // falls into the generic catch, so the method returns false even though the script has
            // already run.
            Thread.sleep(2000);
            return true;

        } catch (IOException e) {
            Log.e("TAGE IOException", " " + e);
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            Log.e("TAGE UpdateDB:Exce", ""+e);
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Inserts one lesson_download_log row through the content provider and records the installed
     * versionName and the current time as Date.toString(). If the package lookup fails,
     * NameNotFoundException is thrown before anything is inserted.
     */
    public static void insertLessonLog(String userid, int lesson_id, String status) throws PackageManager.NameNotFoundException {

        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        ContentValues cv = new ContentValues();
        cv.put("user_id", userid);
        cv.put("lesson_id", lesson_id);
        cv.put("version_id", versionName);
        cv.put("date_time", String.valueOf(new Date()));
        cv.put("status", status);

        context.getContentResolver().insert(DataProvider.LESSON_DOWNLOAD_LOG_URI, cv);
    }

    /**
     * Sets status on every download-log row for this user and lesson through the provider and
     * returns the number of rows updated. The user id is bound as an argument, while lesson_id is
     * joined into the selection as text.
     */
    public static int updateLessonStatus(String userId, int lesson_id, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        return context.getContentResolver().update(DataProvider.LESSON_DOWNLOAD_LOG_URI, cv, "user_id" + " = ? AND " +
                "lesson_id" + " = " + lesson_id, new String[]{userId});
    }

    /**
     * Deletes the lesson's download-log rows for every user directly on the shared database, not
     * through the provider, and returns how many rows were removed.
     */
    public static int deleteLesson(int lesson_id){
       return db.delete("lesson_download_log","lesson_id"+"="+lesson_id,null);
    }

    /**
     * @return lesson ids whose updated status is N
     */
    public static ArrayList<JsonModel> getNonUpdatedLessonIds(String userId) {
        ArrayList<JsonModel> lessonIds = new ArrayList<>();
        Log.v("--TAG ","getNonUpdatedLessonIds " +userId);
        try {
            // LIKE 'N' has no wildcards, so it matches only a status of N or n, since SQLite LIKE
            // ignores ASCII case. A null cursor or any exception gives an empty list, or after an
            // exception the ids read so far.
            Cursor cursor = context.getContentResolver().query(DataProvider.LESSON_DOWNLOAD_LOG_URI,
                    new String[]{"lesson_id"},
                    "status" + "  like 'N' AND " + "user_id" + " = ?",
                    new String[]{userId},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JsonModel json = new JsonModel();
                    json.setLesson_id(cursor.getInt(cursor.getColumnIndex("lesson_id")));
                    lessonIds.add(json);
                    Log.v("Lesson Id: ", "" + cursor.getString(cursor.getColumnIndex("lesson_id")));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e){
            Log.e("Error Tag", "getNonUpdateLessonIds: "+e);
            Crashlytics.logException(e);
        }

        return lessonIds;
    }

    /*
     * Fills the lesson list with data from the SQLite DB,
     * applying the saved level, term and status filters.
     * */
    public LinkedHashMap<Integer, LessonData> fill_with_data(String loginId) {
        LinkedHashMap<Integer, LessonData> lesson_data_from_db = new LinkedHashMap<Integer, LessonData>();

        Cursor cur;
        String SELECT_SQL;
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACTIVE_TERM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences download_pref = context.getSharedPreferences(DOWN_STATUS_PREF, Context.MODE_PRIVATE);

        // Each stored set is copied into a new HashSet, because the set that getStringSet returns
        // must not be modified. active_term_1 goes to set_level and active_term_0 to set_terms;
        // further down, set_terms produces level_filter and set_level produces term_filter.
        Set<String> set_level = new HashSet<String>(sharedPreferences.getStringSet("active_term_1", new HashSet<String>()));
        Set<String> set_terms = new HashSet<String>(sharedPreferences.getStringSet("active_term_0", new HashSet<String>()));
        Set<String> set_status = new HashSet<String>(sharedPreferences.getStringSet("active_term_2", new HashSet<String>()));
        Log.d("set_terms", Arrays.toString(set_level.toArray()));
        Log.d("active_terms", Arrays.toString(set_level.toArray(new String[set_level.size()])));
        Log.d("set_level", Arrays.toString(set_terms.toArray()));
        Log.d("active_levels", Arrays.toString(set_terms.toArray(new String[set_terms.size()])));
        Log.d("set_status", Arrays.toString(set_status.toArray()));
        Log.d("active_status", Arrays.toString(set_status.toArray(new String[set_status.size()])));
        LockLesson lockLesson = new LockLesson(context);

        String[] columns = {"_id", "lesson_name", "lesson_description", "lesson_icon", "lesson_pass_percentage", "lesson_status"};
        ProfileData profileData = new ProfileData(context);
        int locale_id = profileData.getLocaleId(loginId);
        int term_id;
        float user_level_id = profileData.getLevelId(loginId);
        LevelData levelData = profileData.getLevelDetails(user_level_id, locale_id);
        // Uses term 12 when the profile has no level details for the user's level and locale.
        if(levelData != null)
            term_id = levelData.getTerm_id();
        else
            term_id = 12;
        // If neither term set has a selection, the user's own term becomes the default
        // active_term_0 filter and is saved, and the first-landing flag is cleared. If only
        // set_terms is empty, the filters stay as they are. If a saved active_term_0 contains "3"
        // or "4", it is replaced in the same way: with term_id 5, {"3","9"} becomes {"5"}.
        if((set_level.size() == 0) && (set_terms.size() == 0)){
            SharedPreferences activePref = context.getSharedPreferences(ACTIVE_LESSON_PREFERENCES,Context.MODE_PRIVATE);
            boolean landingFirstTime = activePref.getBoolean(LandingfirstTime,true);
            set_terms = new HashSet<>();
            set_terms.add(String.valueOf(term_id));
            Log.d("TAG_set_level",String.valueOf(term_id));
            SharedPreferences.Editor  editor = sharedPreferences.edit();
            editor.putStringSet("active_term_0", set_terms);

            editor.apply();
            if(landingFirstTime) {
                SharedPreferences.Editor  editor_active = activePref.edit();
                editor_active.putBoolean(LandingfirstTime, false);
                editor_active.apply();
            }
        }
        else if(set_terms.size() == 0){
           //Do Nothing
        } else if(set_terms.contains("3") || set_terms.contains("4")){
            set_terms = new HashSet<>();
            set_terms.add(String.valueOf(term_id));
            Log.d("TAG_set_level",String.valueOf(term_id));
            SharedPreferences.Editor  editor = sharedPreferences.edit();
            editor.putStringSet("active_term_0", set_terms);
            editor.apply();
        }
        try {

            // The base query keeps only active lessons joined to lesson_term_rel. Each non-empty
            // filter set then adds an IN clause on ltrel.lesson_id.
            SELECT_SQL = "SELECT lm.* FROM lesson_master lm , lesson_term_rel ltrel  where lm._id =  ltrel."+"lesson_id"+" AND ltrel."+"term_id"+"=" + locale_id + " AND lm." + "lesson_status" + "='A'";
            // lesson_filter stays "()" when a status filter is set but no lesson ids are found;
            // SQLite accepts an empty IN list, and it matches nothing, so the whole result is
            // empty.
            String level_filter = "()", term_filter = "()", lesson_filter = "()";
            if ((set_terms.size() > 0)) {
                // Term ids from active_term_0 become the ids of the lessons linked to them, and
                // then an SQL list such as (4, 9, 12).
                String[] levels = getLessonLevel(set_terms);
                Log.d("levelInClause", Arrays.toString(levels));
                level_filter = getInClause(levels);
                Log.d("level_list", level_filter);
            }
            if ((set_level.size() > 0)) {
                String[] terms = getLessonTerm(set_level);
                term_filter = getInClause(terms);
                Log.d("term_list", term_filter);
            }
        // Status codes map to pass-log queries: 50000 gives lessons passed or failed, 50001 gives
        // status O, and 50002 gives lessons with no pass-log row for the user. The lists are
        // appended, so an id may appear twice, which an IN list allows.
        if((set_status.size() > 0)) {
            Log.d("set_status", String.valueOf(set_status));
            ArrayList<String> output_list = new ArrayList<>();
            if(set_status.contains("50000")){
                ArrayList<String> lesson_id_list = getLessonType("1");
                output_list.addAll(lesson_id_list);
            }
            if(set_status.contains("50001")){
                ArrayList<String> lesson_id_list = getLessonType("2");
                output_list.addAll(lesson_id_list);
            }
            if(set_status.contains("50002")){
                ArrayList<String> lesson_id_list = getLessonType("3");
                output_list.addAll(lesson_id_list);
            }
            if(output_list.size() > 0){
                lesson_filter = getInClause(output_list.toArray(new String[0]));
                Log.d("lesson_list",lesson_filter);
            }
        }
        // Each combination of non-empty sets adds only its own IN clauses, and every branch ends
        // with the same ascending lesson_order sort. The three-set case is checked first, then the
        // pairs, then single sets; when all sets are empty, only the sort is added.
        if((set_level.size() > 0) && (set_terms.size()>0) && (set_status.size() > 0)) {
            SELECT_SQL += "  AND ltrel." + "lesson_id" + " IN " + level_filter
                    + "  AND ltrel." + "lesson_id" + " IN " + term_filter
                    + "  AND ltrel." + "lesson_id" + " IN " + lesson_filter + " order by lm." + "lesson_order" + " ASC";

        } else if ((set_terms.size() > 0) && (set_level.size() > 0)) {
            SELECT_SQL += "  AND ltrel." + "lesson_id" + " IN " + level_filter
                    + "  AND ltrel." + "lesson_id" + " IN " + term_filter + " order by lm." + "lesson_order" + " ASC";
        }  else if ((set_terms.size() > 0) && (set_status.size() > 0)) {
            SELECT_SQL += "  AND ltrel." + "lesson_id" + " IN " + level_filter
                    + "  AND ltrel." + "lesson_id" + " IN " + lesson_filter + " order by lm." + "lesson_order" + " ASC";

        } else if ((set_level.size() > 0) && (set_status.size() > 0)) {
            SELECT_SQL += "  AND ltrel." + "lesson_id" + " IN " + term_filter
                    + "  AND ltrel." + "lesson_id" + " IN " + lesson_filter + " order by lm." + "lesson_order" + " ASC";

        } else if (set_terms.size() > 0) {
            SELECT_SQL += "  AND ltrel." + "lesson_id" + " IN " + level_filter + " order by lm." + "lesson_order" + " ASC";
        } else if (set_level.size() > 0) {
            SELECT_SQL += "  AND ltrel." + "lesson_id" + " IN " + term_filter + " order by lm." + "lesson_order" + " ASC";

        } else if (set_status.size() > 0) {
            SELECT_SQL += "  AND ltrel." + "lesson_id" + " IN " + lesson_filter + " order by lm." + "lesson_order" + " ASC";

        } else
            SELECT_SQL += " order by lm." + "lesson_order" + " ASC";
            Log.d("query", SELECT_SQL);

            // For each row, the lesson's download status picks the label: "Y" gives start; "N"
            // gives pending when that lesson's download_status flag is set and redownload
            // otherwise; any other value gives download.
            try {
                cur = db.rawQuery(SELECT_SQL, null);
                Log.d("query-cursor", String.valueOf(cur.getCount()));
                if (cur.moveToFirst()) {
                    do {
                        int lesson_id;
                        Log.v(" Lesson ID ", cur.getString(cur.getColumnIndex("_id")));

                        // _id is read as a string and parsed; a non-numeric value throws, and the
                        // inner catch drops the remaining rows, so the lessons already added are
                        // returned.
                        lesson_id = (Integer.parseInt(cur.getString(cur.getColumnIndex("_id"))));
                        LessonData lessonData = new LessonData();
                        lessonData.set_lesson_id((Integer.parseInt(cur.getString(cur.getColumnIndex("_id")))));
                        String download_status = lockLesson.getLessonDownloadStatus(lesson_id);
                        switch (download_status) {
                            case "Y": {
                                lessonData.setDownload_status(true);
                                lessonData.setText_status(context.getResources().getString(R.string.start));
                                break;
                            }
                            case "N": {
                                lessonData.setDownload_status(false);
                                if(download_pref.getBoolean("lesson" + lesson_id,false)){
                                    lessonData.setText_status(context.getResources().getString(R.string.pending));
                                }else {
                                    lessonData.setText_status(context.getResources().getString(R.string.redownload));
                                }
                                break;
                            }
                            default: {
                                lessonData.setDownload_status(false);
                                lessonData.setText_status(context.getResources().getString(R.string.download));
                                break;
                            }
                        }
                        // A lesson counts as open when no open-log row exists for it.
                        if (!lockLesson.lesson_open_logExists(lesson_id)) {

                            lessonData.setLessonOpen(true);
                        } else {
                            lessonData.setLessonOpen(false);
                        }
                        // lockLesson.status is copied as the open status only when
                        // getLastLessonLog returns a non-zero id.
                        int last_lesson_id = lockLesson.getLastLessonLog(lesson_id);
                        lessonData.setLastLessonLog(last_lesson_id);
                        if(last_lesson_id != 0){
                            lessonData.setLesson_open_status(lockLesson.status);
                        }

                        // The lock status is the inverse of the prerequisite check, so a lesson
                        // whose prerequisite check passes is unlocked.
                        if (lockLesson.getLessonPrerequisite(lesson_id))
                            lessonData.setLock_status(false);
                        else
                            lessonData.setLock_status(true);

                        lessonData.set_lesson_name(cur.getString(cur.getColumnIndex("lesson_name")));
                        lessonData.set_lesson_description(cur.getString(cur.getColumnIndex("lesson_description")));

                        lessonData.set_lesson_icon(cur.getString(cur.getColumnIndex("lesson_icon")));
                        lessonData.set_lesson_pass_percentage(Integer.parseInt(cur.getString(cur.getColumnIndex("lesson_pass_percentage"))));
                        lessonData.set_lesson_status(cur.getString(cur.getColumnIndex("lesson_status")));

                        // Keyed by lesson id in cursor order, so the LinkedHashMap keeps the
                        // lesson_order sort; a lesson joined to several term rows ends up as one
                        // entry, and the last put wins.
                        lesson_data_from_db.put(lesson_id, lessonData);
                    } while (cur.moveToNext());
                }
                cur.close();
            }catch (Exception ex)
            {
                Log.e("Exception ", ""+ex);
                Crashlytics.logException(ex);


            }
        }catch (Exception e) {
            // An error while building the query is only reported, and the method returns the map
            // as it stands, which may be empty.
            Crashlytics.logException(e);

        }
        return lesson_data_from_db;
    }

    /**
     * Runs one of three pass-log queries for the logged-in user, whose id comes from the login
     * preferences, or an empty string if none is saved. Code "1" and any unknown code select
     * lessons with pass status P or F, "2" selects status O, and "3" selects active and inactive
     * lessons that have no pass-log row for the user. Returns the ids as strings; after an error
     * it returns the ids read so far.
     */
    private ArrayList<String> getLessonType(String lesson_status) {
        String SELECT_SQL;
        String loginId = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE).getString("loginId", "");
        Cursor cursor;
        ArrayList<String> lesson_id_filter = new ArrayList<>();
        try {
            switch (lesson_status){
                case "1":
                default:
                    SELECT_SQL = "SELECT DISTINCT  ulplog."+ "lesson_id"+" FROM user_lesson_pass_log ulplog where ulplog." + "lesson_pass_status" + " IN ('P','F') AND " +"user_id"+" = ?";
                    break;
                case "2":
                    SELECT_SQL = "SELECT DISTINCT ulplog."+ "lesson_id"+" FROM user_lesson_pass_log ulplog where ulplog."+ "lesson_pass_status"+" = 'O' AND "+"user_id"+" = ?";
                    break;
                case "3":
                    SELECT_SQL = "SELECT DISTINCT  lm."+ "_id"+" FROM lesson_master lm where lm."+"_id" + " NOT IN" +" (" +"SELECT ulplog."+ "lesson_id"+" FROM user_lesson_pass_log ulplog where "+ "user_id"+" = ?)";
                    break;
            }
            Log.d("getLessonLogType" , SELECT_SQL);
            cursor = db.rawQuery(SELECT_SQL, new String[]{loginId});
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop does not
            // run and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                lesson_id_filter.add(String.valueOf(cursor.getInt(0)));
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return lesson_id_filter;
    }

    /**
     * Turns term ids into the ids of lessons linked to them through lesson_term_rel, for example
     * {"3","5"} to "(3, 5)" to the matching lesson ids. An empty set returns an empty array
     * without running a query. The SQL is the same as in getLessonLevel.
     */
    private String[] getLessonTerm(Set<String> set) {
        String term_list = null;
        ArrayList<String> term_id_filter = new ArrayList<>();
        if(set.size() > 0) {
            term_list = getInClauseFromSet(set);
            Log.d("input_string_list", term_list);

        }
        if(!Objects.equals(term_list,null)) {
            try {
                String SELECT_LEVEL_SQL = "SELECT ltrel."+"lesson_id"+" FROM lesson_term_rel ltrel   where ltrel."+"term_id"+" IN " + term_list;
                Log.d("subQuery", SELECT_LEVEL_SQL);

                Cursor cursor = db.rawQuery(SELECT_LEVEL_SQL, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    term_id_filter.add(String.valueOf(cursor.getInt(0)));
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return term_id_filter.toArray(new String[0]);
    }

    /**
     * Builds an SQL list from the array's toString form: {"4","9"} becomes "(4, 9)" and an empty
     * array becomes "()". Values are written in without quotes, so they must be numeric ids.
     */
    private String getInClause(String[] levels) {
        return Arrays.toString(levels).replace("[", "(").replace("]", ")");
    }
    /**
     * Does the same conversion for a set; the order inside the brackets follows the set's
     * iteration order.
     */
    private String getInClauseFromSet(Set<String> set) {
        String inClause = String.valueOf(set).replace("[", "(").replace("]", ")");
        Log.d("inClause", set + " : "+inClause);
            return inClause;
    }
    /**
     * Maps the active_term_0 ids to lesson ids through lesson_term_rel, exactly as getLessonTerm
     * does for active_term_1.
     */
    private String[] getLessonLevel(Set<String> set) {
        String level_list = null;
        ArrayList<String> level_id_filter = new ArrayList<>();
        if(set.size() > 0) {
            level_list = getInClauseFromSet(set);
            Log.d("input_level_list", level_list);
        }
        if(!Objects.equals(level_list,null)) {
            try {
                String SELECT_LEVEL_SQL = "SELECT ltrel."+"lesson_id"+" FROM lesson_term_rel ltrel  where ltrel."+"term_id"+" IN " + level_list;
                Log.d("subLevelQuery", SELECT_LEVEL_SQL);

                Cursor cursor = db.rawQuery(SELECT_LEVEL_SQL, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    level_id_filter.add(String.valueOf(cursor.getInt(0)));
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return level_id_filter.toArray(new String[0]);
    }

    /**
     * Returns the lesson's active vocabulary sorted by word, ignoring case. With no rows the list
     * is empty; after an error it keeps the entries read before it.
     */
    public static ArrayList<VocabularyData> getVocabList(int lesson_id) {

        String VOCABULARY_SQL_SELECT = "SELECT vm.* FROM vocabulary_master vm , lesson_vocabulary_rel " + " voRel where " +
                "vm._id =  voRel.voc_id AND  vm.voc_status = 'A' " +
                "AND voRel.lesson_id=" + lesson_id + " order by vm.voc_word COLLATE NOCASE";
        ArrayList<VocabularyData> vocabularyData = new ArrayList<VocabularyData>();
        try {
            Cursor cur = db.rawQuery(VOCABULARY_SQL_SELECT, null);
            if (cur.moveToFirst()) {
                do {
                    VocabularyData vd = new VocabularyData();
                    vd.setVocId(cur.getString(cur.getColumnIndex("_id")));
                    vd.setVocWord(cur.getString(cur.getColumnIndex("voc_word")));
                    vd.setVoc_description(cur.getString(cur.getColumnIndex("voc_description")));
                    vd.setVoc_type_id(cur.getString(cur.getColumnIndex("vocab_type_id")));
                    vd.setIcon_name(cur.getString(cur.getColumnIndex("voc_image")));
                    vd.setWord_audio(cur.getString(cur.getColumnIndex("voc_word_audio")));
                    vd.setDesc_audio(cur.getString(cur.getColumnIndex("voc_desc_audio")));
                    vocabularyData.add(vd);
                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            Log.e("--Exception Vocab", "" + e);
            Crashlytics.logException(e);
        }

        return vocabularyData;
    }

    /**
     * Compares two counts: download-log rows with status Y for every user and lesson, and active
     * lessons for this locale and level. It returns true only when the two are equal, for example
     * 8 and 8. Only the counts are compared, not the lesson ids.
     */
    public static boolean isInitialDownloadFinished(int localeId, int level_id) {
        String SELECT_SQL = "SELECT lesson_id FROM lesson_download_log WHERE status='Y'";
        Cursor cursor = db.rawQuery(SELECT_SQL, null);
        int lesson_count = cursor.getCount();
        cursor.close();

        SELECT_SQL = "SELECT lm._id FROM lesson_master lm, lesson_locale_level_rel llr " +
                "WHERE lm._id=llr.lesson_id AND lm.lesson_status='A' AND " +
                "llr.locale_id=" + localeId + " AND llr.level_id=" + level_id;

        Cursor lessonCursor = db.rawQuery(SELECT_SQL, null);
        int size= lessonCursor.getCount();
        lessonCursor.close();
        if (lesson_count == size) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes each lesson's best score for the user and adds them up: scores 60 and 80 on one lesson
     * and 50 on another give 80 + 50 = 130. Returns 0 when there are no rows, and the partial sum
     * after an error.
     */
    public static int getTotalLessonScore(String user_id){
        int score_value=0;
        try {
            String SELECT_SCORE_LOG = "SELECT MAX("+"lesson_score"+") as max_score FROM " + "user_lesson_pass_log" +
                    " WHERE " + "user_id" + " =? group by " + "lesson_id";
            Cursor cursor = db.rawQuery(SELECT_SCORE_LOG, new String[]{user_id});
            Log.v("SCORE Count =", "" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    int lesson_score_data = cursor.getInt(cursor.getColumnIndex("max_score"));
                    score_value += lesson_score_data;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex)
        {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return score_value;
    }
    /**
     * Returns "Lesson" when no row has this id; if several rows match, the last one read wins.
     */
    public static String getLessonName(int lesson_id) {

        String LESSON_NAME_SELECT = "SELECT " + "lesson_name" + " FROM " + "lesson_master" + " WHERE  " + "_id" + " = " + lesson_id;
        String lesson_name = "Lesson";
        Cursor cur = db.rawQuery(LESSON_NAME_SELECT, null);
        if (cur.moveToFirst()) {
            do {
                lesson_name = cur.getString(cur.getColumnIndex("lesson_name"));

            } while (cur.moveToNext());
        }
        cur.close();
        return lesson_name;
    }

    /**
     * Loads the terms linked to the lesson and saves them, instead of returning them, as a Gson
     * JSON array under lesson_terms in the Lesson_terms preferences. If the query fails, the terms
     * read so far are saved, which may be the empty array "[]".
     */
    public static void getLessonTermData(int lesson_id) {
        ArrayList<LessonTermData> TermDataArrayList = new ArrayList<>();
        String SELECT_QUERY = "SELECT tm."+"_id"+",tm."+"term_name"+" FROM lesson_term_rel ltr, term_master tm  where tm."+"_id"+"=ltr."+"term_id"+" AND ltr."+"lesson_id"+"=" + lesson_id;

        try {
            Cursor cursor = db.rawQuery(SELECT_QUERY, null);
            if (cursor.moveToFirst()) {
                do {
                    LessonTermData termData = new LessonTermData();
                    termData.setTerm_id(cursor.getInt(0));
                    termData.setTerm_name(cursor.getString(1));
                    TermDataArrayList.add(termData);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        final SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences(ACTIVE_LESSON_TERMS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString("lesson_terms", gson.toJson(TermDataArrayList));
        editor.apply();
    }

    /**
     * Opens its own readable database and returns the _id of the active vocab tab with the lowest
     * tab_order for the lesson, or 0 if there is none. The local db hides the shared field, so
     * closing it here leaves the shared handle open.
     */
    public static int getVocTabId(int lesson_id){
        Cursor cursor;
        int voc_tab_Id=0;
        try {
            SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
            cursor = db.query("lesson_tab_details", columns,
                    "lesson_id" + "=? AND " + "content_type" +
                            "=? AND " + "tab_status" + "=?",
                    new String[]{String.valueOf(lesson_id), "vocab", "A"},
                    null, null, "tab_order" + " ASC");
            if(cursor!=null && cursor.moveToFirst()){
                voc_tab_Id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            // This separate database is closed only when the query returned a cursor.
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }catch(Exception e){
            Log.e("getVocTabId",String.valueOf(e));
            Crashlytics.logException(e);
        }
        return voc_tab_Id;
    }
    /**
     * Works the same way as getVocTabId but looks up the bingo tab; returns 0 when no active one
     * exists or on error.
     */
    public static int getWordDraggameTabId(int lesson_id) {
        int word_tab_Id = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = new DatabaseHelper(context).getReadableDatabase();
            cursor = readableDatabase.query("lesson_tab_details", columns,
                    "lesson_id" + "=? AND " + "content_type" +
                            "=? AND " + "tab_status" + "=?",
                    new String[]{String.valueOf(lesson_id), "bingo", "A"},
                    null, null, "tab_order" + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                word_tab_Id =  cursor.getInt(cursor.getColumnIndex("_id"));
            }
            if (cursor != null) {
                cursor.close();
                readableDatabase.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return word_tab_Id;
    }
    /**
     * Turns every choice row of the word into a Choice, with choice_data stored as the choice
     * image. Returns an empty list when there are no rows or on error.
     */
    public static ArrayList<Choice> getDragDropChoice(int word_id){
        String SELECT_QUERY = "SELECT * FROM drag_drop_choice where " + " word_id=" + word_id;
        ArrayList<Choice> arrayList = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = db.rawQuery(SELECT_QUERY, null);
            if (cursor.moveToFirst()) {
                do {
                    Choice choice= new Choice();
                    choice.setChoice_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    choice.setWord_id(word_id);
                    choice.setChoice_image(cursor.getString(cursor.getColumnIndex("choice_data")));
                    choice.setCorrect(cursor.getInt(cursor.getColumnIndex("choice_correct")));
                    arrayList.add(choice);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            Log.e("getDragDropWord",e.toString());
            Crashlytics.logException(e);
        }
        return arrayList;
    }
    /**
     * Picks one random word of the lesson with ORDER BY RANDOM() LIMIT 1. Returns null when the
     * lesson has no words, but an empty Word when the query throws.
     */
    public static Word getDragDropWord(String userId , int lesson_id){
        String SELECT_QUERY = "SELECT * FROM drag_drop_word where "
                + "lesson_id="+lesson_id + " order by RANDOM() LIMIT 1";
        Word word= new Word();
        Cursor cursor;
        try {
            cursor = db.rawQuery(SELECT_QUERY, null);

            if (cursor.getCount() <= 0) {
                    return null;
               }
            if (cursor.moveToFirst()) {
                do {
                    word.setWord_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    word.setWord_image(cursor.getString(cursor.getColumnIndex("word_image")));
                    word.setWord_audio(cursor.getString(cursor.getColumnIndex("word_audio")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            Log.e("getDragDropWord",e.toString());
            Crashlytics.logException(e);
        }
        return word;
    }
    /**
     * Inserts one drag-and-drop attempt row through the provider; the correct_answer char is
     * stored as a one-character string. Exceptions from the insert are caught and reported instead
     * of being thrown.
     */
    public static void insertDragandDropLogDetails(int word_id,int choice_id,char correct_answer,String user_id, int score,int attempt_count,int lesson_id ) throws PackageManager.NameNotFoundException {
        try {
            ContentValues cv = new ContentValues();
            cv.put("word_id", word_id);
            cv.put("choice_id", choice_id);
            cv.put("user_id", user_id);
            cv.put("correct_answer", String.valueOf(correct_answer));
            cv.put("attempt_count",attempt_count);
            cv.put("score",score);
            cv.put("lesson_id",lesson_id);
            context.getContentResolver().insert(DataProvider.DRAGDROP_USERLOG, cv);
        }catch (Exception ex){
            Crashlytics.logException(ex);
        }
    }
    /**
     * Returns the score from the last row the cursor gives for the user, or 0 when there is none
     * or on error. No ORDER BY is set, so which row comes last depends on SQLite's scan order.
     */
    public static int getScoreDetails(String userId) {
        String SELECT_SQL_QUERY = "SELECT score FROM drag_drop_userlog where" +
                "  user_id=?";
        int score_value=0;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(SELECT_SQL_QUERY, new String[]{userId});
            if (cursor.getCount() != 0) {
                if (cursor.moveToLast()) {
                 score_value = cursor.getInt(cursor.getColumnIndex("score"));
                }
            }
            if (!cursor.isClosed())
                cursor.close();

        } catch (Exception e) {
            Log.e("Db_op_getScoreDetails", e.toString());
            Crashlytics.logException(e);
        }
        return score_value;
    }
}
