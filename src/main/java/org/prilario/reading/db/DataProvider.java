/*
 * Exposes the app's SQLite tables to content resolvers under one authority, with each URI path
 * named after the table it reaches. A static UriMatcher turns an incoming URI into an int code,
 * and each operation switches on that code to pick its table, so the accepted tables differ by
 * operation: query serves twelve, insert ten, update seven and delete one, and any other URI
 * throws IllegalArgumentException. The database is opened once in onCreate and kept in a field
 * used by every operation; writes notify observers of the affected URI so cursors from query can
 * reload.
 */
package org.prilario.reading.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider extends ContentProvider {

    /**
     * Authority for every URI below; it has to equal the authority declared for this provider and
     * the one the matcher is built with.
     */
    public static final String PROVIDER_NAME = "org.prilario.reading.db.dataprovider";
    /**
     * Base content URI; each constant below appends a path the matcher recognises, so a path
     * changed here must change in the matcher too.
     */
    public static final String URL = "content://" + PROVIDER_NAME;
    /**
     * Accepted by query and insert only.
     */
    public static final Uri SI_WORD_MASTER_URI = Uri.parse(URL + "/si_word_master");
    /**
     * Matched by the matcher but accepted by no operation, so every call with it throws.
     */
    public static final Uri LESSONS_URI = Uri.parse(URL + "/lessons");
    /**
     * Profile rows can be queried, inserted and updated, but not deleted.
     */
    public static final Uri PROFILE_URI = Uri.parse(URL + "/profile");
    /**
     * Its path is si_user_test_dtl; query, insert and update accept it.
     */
    public static final Uri USER_USR_TEST_DTL_URI = Uri.parse(URL + "/si_user_test_dtl");
    /**
     * Accepted by query only.
     */
    public static final Uri SI_WORD_FEATURE_MASTER_URI = Uri.parse(URL + "/si_word_feature_master");
    /**
     * Accepted by insert and delete only, so rows written here cannot be read back through this
     * provider.
     */
    public static final Uri QUESTION_ANSWER_STATUS_URI = Uri.parse(URL + "/question_answered_status");
    /**
     * Accepted by query only.
     */
    public static final Uri LESSON_TAB_DETAILS_URI = Uri.parse(URL + "/lesson_tab_details");
    public static final Uri USER_LESSON_PASS_LOG_URI = Uri.parse(URL + "/user_lesson_pass_log");
    public static final Uri USER_TAB_PASS_LOG_URI = Uri.parse(URL + "/user_tab_pass_log");
    public static final Uri LESSON_DOWNLOAD_LOG_URI = Uri.parse(URL + "/lesson_download_log");
    public static final Uri USER_QNS_LOG_URI = Uri.parse(URL + "/user_question_log");
    /**
     * Accepted by insert only.
     */
    public static final Uri DRAGDROP_USERLOG = Uri.parse(URL + "/drag_drop_userlog");

    //Game
    public static final Uri LEVEL_MASTER_URI = Uri.parse(URL + "/level_master");
    /**
     * Accepted by query, insert and update.
     */
    public static final Uri USER_LEVEL_PASS_LOG_URI = Uri.parse(URL + "/user_level_pass_log");
    /**
     * Accepted by query only; the mixed-case path must be used exactly, since UriMatcher compares
     * path segments as written.
     */
    public static final Uri GAME_MASTER_URI = Uri.parse(URL + "/GameMaster");

    /**
     * Codes returned by the matcher; each must differ from the others and from NO_MATCH, which is
     * -1, so each switch picks a single case.
     */
    public static final int LESSONS = 1;
    /**
     * Matched by "lessons/#" but, like LESSONS, handled by no operation.
     */
    public static final int LESSON_ID = 2;
    public static final int PROFILE = 3;
    public static final int USER_USR_TEST_DTL = 4;
    public static final int SI_WORD_MASTER = 5;
    public static final int SI_WORD_FEATURE_MASTER = 6;
    public static final int QUESTION_ANSWER_STATUS = 7;
    public static final int LESSON_TAB_DETAILS = 8;
    public static final int USER_LESSON_PASS_LOG = 9;
    public static final int USER_TAB_PASS_LOG = 10;
    public static final int USER_QNS_LOG = 11;
    public static final int LESSON_DOWNLOAD_LOG = 12;
    public static final int DRAGDROP_LOG = 13;

    //Game
    public static final int LEVEL_MASTER = 14;
    public static final int USER_LEVEL_PASS_LOG = 15;
    public static final int GAME_MASTER = 16;

    /**
     * Opened once in onCreate and used by every operation without reopening.
     */
    private SQLiteDatabase db;
    static final UriMatcher uriMatcher;

    static {
        // NO_MATCH for the root means any unregistered path yields -1 and falls to each switch's
        // default.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches one numeric segment, so "lessons/7" yields LESSON_ID while
        // "lessons" yields LESSONS.
        uriMatcher.addURI(PROVIDER_NAME, "lessons/#", LESSON_ID);
        uriMatcher.addURI(PROVIDER_NAME, "lessons", LESSONS);
        uriMatcher.addURI(PROVIDER_NAME, "profile", PROFILE);
        uriMatcher.addURI(PROVIDER_NAME, "si_user_test_dtl", USER_USR_TEST_DTL);
        uriMatcher.addURI(PROVIDER_NAME, "si_word_master", SI_WORD_MASTER);
        uriMatcher.addURI(PROVIDER_NAME, "si_word_feature_master", SI_WORD_FEATURE_MASTER);
        uriMatcher.addURI(PROVIDER_NAME, "question_answered_status", QUESTION_ANSWER_STATUS);
        uriMatcher.addURI(PROVIDER_NAME, "lesson_tab_details", LESSON_TAB_DETAILS);
        uriMatcher.addURI(PROVIDER_NAME, "user_lesson_pass_log", USER_LESSON_PASS_LOG);
        uriMatcher.addURI(PROVIDER_NAME, "user_tab_pass_log", USER_TAB_PASS_LOG);
        uriMatcher.addURI(PROVIDER_NAME, "user_question_log", USER_QNS_LOG);
        uriMatcher.addURI(PROVIDER_NAME, "lesson_download_log", LESSON_DOWNLOAD_LOG);
        uriMatcher.addURI(PROVIDER_NAME, "drag_drop_userlog", DRAGDROP_LOG);

        // Game
        uriMatcher.addURI(PROVIDER_NAME, "level_master", LEVEL_MASTER);
        uriMatcher.addURI(PROVIDER_NAME, "user_level_pass_log", USER_LEVEL_PASS_LOG);
        uriMatcher.addURI(PROVIDER_NAME, "GameMaster", GAME_MASTER);

    }

    public DataProvider() {}

    /**
     * Deletes only from question_answered_status and returns the number of rows removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case QUESTION_ANSWER_STATUS:
                count = db.delete("question_answered_status", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+ uri );
        }
        // Reached only for a known URI, and sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long row;
        Uri _uri;
        switch (uriMatcher.match(uri)) {
            case PROFILE:
                row = db.insert("profile", "", contentValues);
                // SQLiteDatabase.insert returns -1 on failure; only a positive id counts as
                // success, otherwise the break leads to the SQLException after the switch.
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(PROFILE_URI, row);
                    // Notifying the row URI also reaches cursors registered on the table URI,
                    // since setNotificationUri watches descendants too.
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case USER_USR_TEST_DTL:
                row = db.insert("si_user_test_dtl", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(USER_USR_TEST_DTL_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case SI_WORD_MASTER:
                row = db.insert("si_word_master", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(SI_WORD_MASTER_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case QUESTION_ANSWER_STATUS:
                row = db.insert("question_answered_status", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(QUESTION_ANSWER_STATUS_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case USER_LESSON_PASS_LOG:
                row = db.insert("user_lesson_pass_log", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(USER_LESSON_PASS_LOG_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;

            case USER_TAB_PASS_LOG:
                row = db.insert("user_tab_pass_log", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(USER_TAB_PASS_LOG_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;

            case USER_QNS_LOG:
                row = db.insert("user_question_log", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(USER_QNS_LOG_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;

            case LESSON_DOWNLOAD_LOG:
                row = db.insert("lesson_download_log", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(LESSON_DOWNLOAD_LOG_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;

            case DRAGDROP_LOG:
                row = db.insert("drag_drop_userlog", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(DRAGDROP_USERLOG, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;

            case USER_LEVEL_PASS_LOG:
                row = db.insert("user_level_pass_log", "", contentValues);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(USER_LEVEL_PASS_LOG_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Reached only for a known URI whose insert gave no positive row id.
        throw new SQLException("Failed create new record"+ uri);
    }

    /**
     * Opens the database through DatabaseHelper before any query or write; returning false reports
     * that the provider could not start.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        db = dbHelper.getWritableDatabase();
        return !(db == null);
    }

    /**
     * Builds a SELECT on the matched table from the caller's projection, selection, arguments and
     * sort order, with no grouping or having clause.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb;
        qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case PROFILE:
                qb.setTables("profile");
                break;
            case USER_USR_TEST_DTL:
                qb.setTables("si_user_test_dtl");
                break;
            case SI_WORD_MASTER:
                qb.setTables("si_word_master");
                break;
            case SI_WORD_FEATURE_MASTER:
                qb.setTables("si_word_feature_master");
                break;
            case LESSON_TAB_DETAILS:
                qb.setTables("lesson_tab_details");
                break;
            case USER_LESSON_PASS_LOG:
                qb.setTables("user_lesson_pass_log");
                break;
            case USER_TAB_PASS_LOG:
                qb.setTables("user_tab_pass_log");
                break;
            case USER_QNS_LOG:
                qb.setTables("user_question_log");
                break;
            case LESSON_DOWNLOAD_LOG:
                qb.setTables("lesson_download_log");
                break;
            case LEVEL_MASTER:
                qb.setTables("level_master");
                break;
            case USER_LEVEL_PASS_LOG:
                qb.setTables("user_level_pass_log");
                break;
            case GAME_MASTER:
                qb.setTables("GameMaster");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI so a later notifyChange on it or on a child URI,
        // such as an inserted row, tells holders to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Updates rows matching the selection in one of seven tables and returns how many changed; any
     * other matched URI throws.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int count=0;
        switch (uriMatcher.match(uri)) {
            case USER_USR_TEST_DTL:
                count = db.update("si_user_test_dtl", contentValues, selection, selectionArgs);
                break;
            case USER_LESSON_PASS_LOG:
                count = db.update("user_lesson_pass_log", contentValues, selection, selectionArgs);
                break;
            case USER_TAB_PASS_LOG:
                count = db.update("user_tab_pass_log", contentValues, selection, selectionArgs);
                break;
            case LESSON_DOWNLOAD_LOG:
                count = db.update("lesson_download_log", contentValues, selection, selectionArgs);
                break;
            case USER_QNS_LOG:
                count = db.update("user_question_log", contentValues, selection, selectionArgs);
                break;
            case PROFILE:
                count = db.update("profile", contentValues, selection, selectionArgs);
                break;
            case USER_LEVEL_PASS_LOG:
                count = db.update("user_level_pass_log", contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }
        // Sent whatever the count, including zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int returnCount = 0;

        return returnCount;
    }
}
