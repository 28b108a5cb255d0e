/*
 * Reads lesson, tab, question, choice and level data from the app's SQLite database and records a
 * learner's progress against it in per-user log tables. Some methods use a writable database
 * handle opened in the constructor, while others go through the content resolver with DataProvider
 * URIs, so closeDb stops only the first group. Attempt counts tie the logs together: a pass-log
 * row with status 'O' marks an open attempt, getAttemptCount and getLevelAttemptCount read the
 * highest such attempt, and question-log queries filter on that number. Every public method
 * catches any exception, logs it to Crashlytics and returns its starting value (0, -1, null, an
 * empty list or a partly filled object).
 */
package org.prilario.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Date;

import org.prilario.activities.PreAssessmentTestA;
import org.prilario.model.ChoiceData;
import org.prilario.model.LevelData;
import org.prilario.model.QuestionData;
import org.prilario.model.TabData;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseHelper;

/**
 * One instance holds one database handle from construction until closeDb is called.
 */
public class DbQuery {
    /**
     * Stays null if opening failed; methods that use it then throw inside their try blocks and
     * return their defaults.
     */
    private SQLiteDatabase db;
    /**
     * Used both to build the DatabaseHelper and to reach the content resolver for the DataProvider
     * queries.
     */
    private Context mContext;

    public DbQuery(Context mContext) {
        try {
            this.mContext = mContext;
            openDb();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void openDb() {
        try {
            // getWritableDatabase lets DatabaseHelper create or upgrade the schema on first use.
            db = new DatabaseHelper(mContext).getWritableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void closeDb() {
        try {
            // The isOpen check keeps a second closeDb call from closing an already-closed handle;
            // resolver-based methods keep working after this.
            if (db.isOpen())
                db.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Resolves a lesson's story tab in two lookups: the active lesson row gives lesson_story_tab,
     * then that id is looked up in lesson_tab_details for its name.
     */
    public TabData getStoryTab(int nCurrLesson) {
        TabData tab = new TabData();
        int tab_id = 0;
        try {
            // An empty column array makes SQLiteDatabase.query select all columns.
            Cursor c = db.query("lesson_master", new String[]{}, "_id=? AND " +
                            "lesson_status=?",
                    new String[]{String.valueOf(nCurrLesson), "A"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // When no active lesson matches, tab_id stays 0 and the second query searches
                    // for tab _id 0.
                    tab_id = c.getInt(c.getColumnIndex("lesson_story_tab"));
                    tab.setTabId(tab_id);
                }
                c.close();
                try {
                    c = db.query("lesson_tab_details", new String[]{}, "_id=? AND " +
                                    "tab_status=?",
                            new String[]{String.valueOf(tab_id), "A"}, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            tab.setTabName(c.getString(c.getColumnIndex("tab_name")));
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Always returns a TabData, holding only the fields that were found.
        return tab;
    }

    /**
     * Finds the next question in the tab that the user has not touched in this attempt, so a null
     * result means every active question already has at least one log row.
     */
    public QuestionData getUnAttendedQues(String strEmailId, int nAttemptCount, int nLessonTabId) {
        QuestionData question = null;
        Cursor c = null;

        //CHECK for Un attended Question
        try {
            // Example: active questions ordered q1, q2, q3 and a log row for q1 at this attempt
            // give q2; log rows from other attempt counts do not exclude a question.
            String strUnAttendedQuesQuery    = "SELECT * FROM exercise_question" +
                    "  WHERE _id NOT IN(" +
                    " select qn_id from  user_question_log where "+
                    "user_id = ? AND attempt_count="+nAttemptCount+")"+
                    "   AND lesson_tab_id="+nLessonTabId+"" +
                    "  AND qn_status like 'A'  ORDER BY  qn_order LIMIT 1 ";
            // Only the user id is bound; the attempt count and tab id are ints written straight
            // into the SQL text.
            c = db.rawQuery(strUnAttendedQuesQuery, new String[]{String.valueOf(strEmailId)});
            if(c!=null){
                if(c.moveToFirst()){
                    question = new QuestionData();
                    question.setQn_layout(c.getString(c.getColumnIndex("qn_layout")));
                    question.setQuestionId(c.getInt(c.getColumnIndex("_id")));
                    question.setQn_text(c.getString(c.getColumnIndex("qn_text")));
                    question.setQn_image(c.getString(c.getColumnIndex("qn_image")));
                    question.setQn_hint(c.getString(c.getColumnIndex("qn_hint")));
                    question.setQn_audio(c.getString(c.getColumnIndex("qn_audio")));
                }
            }
        }catch(Exception e){
            Crashlytics.logException(e);
        }finally {
            if (c!=null){
                c.close();
            }
        }
        return question;
    }

    /**
     * Returns the first active question of the lesson tab that the user has not yet
     * answered correctly in this attempt and has answered fewer times than the repeat limit.
     */
    public QuestionData getWrongQues(String strEmailId, int nAttemptCount, int nLessonTabId, int nLessonWrongAttRepeatPref) {


        //CHECK for Wrong No.of time Question
        QuestionData question = null;
        Cursor c = null;
        try{
            // The IN subquery needs at least one log row, so untouched questions never appear
            // here. Example with a limit of 3: a question answered wrong twice counts 2 < 3 and is
            // returned, one answered three times is skipped, and one with any 'Y' row is skipped.
            String strWrongAttQuesQuery  =  "SELECT * FROM exercise_question"+
                    "  WHERE _id NOT IN( "+
                    "select qn_id from  user_question_log where "+
                    "user_id = ? AND "+
                    "attempt_count="+
                    nAttemptCount+" AND ans_correct='Y')"+
                    "  AND "+
                    "_id "+
                    " IN ( select qn_id from "+
                    "user_question_log where user_id = ? AND "+
                    "attempt_count="+nAttemptCount+
                    "  GROUP BY qn_id HAVING COUNT(*) " +
                    " <"+nLessonWrongAttRepeatPref+" )"+
                    " AND lesson_tab_id="+nLessonTabId+
                    "  AND qn_status like 'A'  ORDER BY "+
                    "  qn_order LIMIT 1 ";

            // The same id is passed twice because the SQL has two '?' placeholders, bound in
            // order.
            c = db.rawQuery(strWrongAttQuesQuery,
                    new String[]{String.valueOf(strEmailId), String.valueOf(strEmailId)});
            if(c!=null){
                if(c.moveToFirst()){
                    question = new QuestionData();
                    question.setQn_layout(c.getString(c.getColumnIndex("qn_layout")));
                    question.setQuestionId(c.getInt(c.getColumnIndex("_id")));
                    question.setQn_text(c.getString(c.getColumnIndex("qn_text")));
                    question.setQn_image(c.getString(c.getColumnIndex("qn_image")));
                    question.setQn_hint(c.getString(c.getColumnIndex("qn_hint")));
                    question.setQn_audio(c.getString(c.getColumnIndex("qn_audio")));
                }
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }finally {
            if (c!=null){
                c.close();
            }
        }
        return question;
    }

    /**
     * Counts this user's lesson pass-log rows for the lesson and attempt whose status has moved
     * past 'O'; 0 means the attempt is still open or has no row.
     */
    public int lessonTabPassRecordExists(int nLessonId, String strEmailId, int nLoginCount) {
        int nCount=0;
        try{
            String strRecordExistQuery  = "SELECT  count(*) FROM "+
                    "user_lesson_pass_log "+
                    " WHERE  lesson_id="+nLessonId+
                    " AND user_id = ?" +
                    "  AND attempt_count="+nLoginCount+
                    " AND "+
                    "lesson_pass_status" +
                    " != 'O' ";

            Cursor c = db.rawQuery(strRecordExistQuery, new String[]{String.valueOf(strEmailId)});
            if(c.moveToFirst()){
                nCount = c.getInt(0);
            }
            c.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return nCount;
    }

    /**
     * Same count as the lesson version, taken from the level pass log.
     */
    public int levelPassRecordExists(int nLevelId, String strEmailId, int nLoginCount) {
        int nCount=0;
        try{
            String strRecordExistQuery  = "SELECT  count(*) FROM "+
                    "user_level_pass_log "+
                    " WHERE  level_id="+nLevelId+
                    " AND user_id = ?" +
                    "  AND attempt_count="+nLoginCount+
                    " AND "+
                    "level_pass_status" +
                    " != 'O' ";

            Cursor c = db.rawQuery(strRecordExistQuery, new String[]{String.valueOf(strEmailId)});
            if(c.moveToFirst()){
                nCount = c.getInt(0);
            }
            c.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return nCount;
    }
    /** Get the Lesson Attempt No. **/
    public int getAttemptCount(String strUserEmailId,int nLessonId) {

        // Takes the highest attempt_count among this user's open ('O') rows for the lesson, or 0
        // when there is none.
        int nAttemptCount = 0;
        try {
            Cursor c = mContext.getContentResolver().query(DataProvider.USER_LESSON_PASS_LOG_URI,
                    new String[]{"attempt_count"},
                    "user_id = ? AND lesson_id" +
                            "=" + nLessonId +
                            " AND lesson_pass_status='O'",
                    new String[]{String.valueOf(strUserEmailId)},
                    "attempt_count DESC " + " LIMIT 1");

            if (c != null) {
                if (c.moveToFirst()) nAttemptCount = c.getInt(0);//attempt count
            }
            if (c != null) c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return nAttemptCount;

    }

    /**
     * Counts distinct questions answered in this attempt, limited to active questions of the tab.
     * Example: q5 logged three times and q6 once give 2.
     */
    public int getNoOfRecordsInLog(String strEmailId, int nAttemptCount, int nLessonTabId) {
        int nCount=0;
        try{
            String strRecordCountQuery  = "SELECT  count(distinct qn_id) FROM "+
                    "user_question_log "+
                    " WHERE user_id = ?" +
                    "  AND attempt_count="+nAttemptCount+
                    " AND "+
                    " qn_id IN ( SELECT _id " +
                    " FROM exercise_question " +
                    " WHERE " +
                    " lesson_tab_id"+
                    "= "+nLessonTabId+
                    "  AND qn_status "
                    +"like 'A' ) ";

            Cursor c = db.rawQuery(strRecordCountQuery, new String[]{String.valueOf(strEmailId)});
            if(c.moveToFirst()){
                nCount = c.getInt(0);
            }
            c.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return nCount;
    }

    public int getTotQuestions(int nLessonTabId) {
        int nCount=0;
        try{
            // count(*) yields a single row, so the ORDER BY and LIMIT 1 do not reduce the count.
            String strTotalQuesQuery    = "SELECT count(*)" +
                    " FROM exercise_question " +
                    " WHERE lesson_tab_id="+nLessonTabId +
                    " AND qn_status"
                    +" like 'A' ORDER BY "+
                    " qn_order LIMIT 1 ";
            Cursor c = db.rawQuery(strTotalQuesQuery,null);
            if(c.moveToFirst()){
                nCount = c.getInt(0);
            }
            c.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return nCount;
    }

    public int getCorrectAnswers(String strEmailId,int nAttemptCount,int nLessonTabId) {
        int nCount=0;
        try{
            // Counts distinct active questions of the tab with at least one 'Y' answer in this
            // attempt; a question answered wrong then right counts once.
            String strCorrectAnsRecordCountQuery    = "SELECT  count(distinct qn_id) FROM "+
                    "user_question_log "+
                    " WHERE user_id = ?" +
                    "  AND ans_correct like 'Y' " +
                    " AND "+
                    "attempt_count"+
                    "="+nAttemptCount+
                    " AND "+
                    " qn_id IN ( SELECT _id " +
                    " FROM exercise_question " +
                    " WHERE  lesson_tab_id= "+nLessonTabId+
                    " AND qn_status like 'A' )";
            Cursor c = db.rawQuery(strCorrectAnsRecordCountQuery, new String[]{String.valueOf(strEmailId)});
            if(c.moveToFirst()){
                nCount = c.getInt(0);
            }
            c.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return nCount;
    }
    //Insert Current Tab Status with Attempt Count - Lesson Tab Record in DB
    public void insertTo_user_tab_pass_log(String strUserEmailId, int nTabId, char nTabPassStatus,int nAttemptCount){
        try {
            // Appends a row to the tab pass log; each call inserts and nothing is updated.
            ContentValues cv = new ContentValues();
            cv.put("user_id", strUserEmailId);
            cv.put("lesson_tab_id", nTabId);
            // The date is stored as Date.toString text, not as epoch milliseconds.
            cv.put("status_change_date", String.valueOf(new Date()));
            // Concatenation with an empty string turns the status char into a one-character
            // string.
            cv.put("tab_usage_status","" + nTabPassStatus);
            cv.put("attempt_count", nAttemptCount);
            mContext.getContentResolver().insert(DataProvider.USER_TAB_PASS_LOG_URI, cv);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Records a level status with its score for one attempt.
     */
    public void insertToLevelPassLog(String strUserEmailId, int nLevelId, char nLevelPassStatus, int nAttemptCount, double nLevelScore){
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", strUserEmailId);
            cv.put("level_id", nLevelId);
            cv.put("status_change_date", String.valueOf(new Date()));
            cv.put("level_pass_status","" + nLevelPassStatus);
            cv.put("attempt_count", nAttemptCount);
            cv.put("level_score",nLevelScore);
            mContext.getContentResolver().insert(DataProvider.USER_LEVEL_PASS_LOG_URI, cv);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Opens a level attempt: this overload always writes status 'O' and no score, which is the row
     * getLevelAttemptCount looks for.
     */
    public void insertToLevelPassLog(String strUserEmailId, int nLevelId, int nAttemptCount){
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", strUserEmailId);
            cv.put("level_id", nLevelId);
            cv.put("status_change_date", String.valueOf(new Date()));
            cv.put("attempt_count", nAttemptCount);
            cv.put("level_pass_status","" + 'O');
            mContext.getContentResolver().insert(DataProvider.USER_LEVEL_PASS_LOG_URI, cv);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Each answer adds a new row, so repeated answers to one question build up rows that
     * getWrongQues counts with COUNT(*).
     */
    public void insertToUsrQnLog(String strUserEmailId,
                                 String strUserCorrectAnswerStatus,
                                 int nQuestionId,
                                 int nAttemptCount,
                                 String strHintUsed,
                                 int nSessionCount) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", strUserEmailId);
            cv.put("qn_id", nQuestionId);
            cv.put("date_time", new Date().toString());
            cv.put("attempt_count", nAttemptCount);
            cv.put("hint_used", strHintUsed);
            cv.put("ans_correct",""+strUserCorrectAnswerStatus);
            // session_count is written as text; getSessionCount reads it back with getInt.
            cv.put("session_count",""+nSessionCount);
            mContext.getContentResolver().insert(DataProvider.USER_QNS_LOG_URI, cv);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the next session number: the user's highest logged session_count plus one, so a user
     * with no rows gets 1 and one whose maximum is 4 gets 5.
     */
    public int getSessionCount(String strUserEmailId) {

        int nSessionCnt=0;
        try{
            Cursor c = db.query("user_question_log",
                    new String[]{"session_count"},
                    "user_id=?",
                    new String[]{strUserEmailId},
                    null,
                    null,
                    "session_count DESC",
                    "1");
            // The try-with-resources block closes the cursor when it ends.
            try(Cursor cursor = c) {
                if (cursor.moveToFirst()) {
                    nSessionCnt = cursor.getInt(0);
                }
            }
            // If anything above throws, this increment is skipped and 0 is returned instead of 1.
            nSessionCnt++;

            if (c!=null)
                c.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return nSessionCnt;
    }

    /**
     * Reads the lesson's pass percentage as a float, or 0 when the lesson row is missing.
     */
    public float getLessonPassPer(int nCurrLesson) {
        float nPassPer=0f;
        try{
            Cursor c = db.query("lesson_master",
                    new String[]{"lesson_pass_percentage"},
                    "_id=?",
                    new String[]{String.valueOf(nCurrLesson)},
                    null,
                    null,
                    null);
            if(c.moveToFirst()){
                nPassPer = c.getFloat(0);
            }
            c.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return nPassPer;
    }

    /**
     * Loads all choices of a question in choice_order; the list is empty when there are none or a
     * read fails, and rows read before a failure stay in it.
     */
    public ArrayList<ChoiceData> getChoices(int nQuestionId){
        ArrayList<ChoiceData> arrChoices = new ArrayList<>();

        try{
            Cursor c = db.query("question_choice",
                    new String[]{},
                    "qn_id=?",
                    new String[]{String.valueOf(nQuestionId)},
                    null,
                    null,
                    "choice_order");
            try(Cursor cursor = c) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            ChoiceData choice_data = new ChoiceData();
                            choice_data.setChoice(cursor.getString(cursor.getColumnIndex("choice_data")));
                            choice_data.setChoiceId(cursor.getInt(cursor.getColumnIndex("_id")));
                            // choice_correct is read as an int flag rather than a boolean.
                            choice_data.setChoice_correct(cursor.getInt(cursor.getColumnIndex("choice_correct")));
                            arrChoices.add(choice_data);
                        } while (cursor.moveToNext());
                    }
                }
            }
            if (c!=null) c.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return arrChoices;
    }

    /**
     * Changes status, date and score on every lesson pass-log row matching the user, lesson and
     * attempt; once the status leaves 'O', getAttemptCount no longer returns that attempt and
     * lessonTabPassRecordExists counts it.
     */
    public void updateUserLessonPassLog(char lesson_pass_status, double score, String strUserName,
                                        int nLessonId, int nAttemptCount) {
        try{
            ContentValues cv = new ContentValues();
            cv.put("lesson_pass_status",""+lesson_pass_status);
            cv.put("status_change_date", new Date().toString());
            cv.put("lesson_score", score);
            mContext.getContentResolver().update(DataProvider.USER_LESSON_PASS_LOG_URI,
                    cv,
                    "user_id = ?"+"  AND "
                            +"lesson_id="+nLessonId+" " +
                            "AND attempt_count="+nAttemptCount,
                    new String[]{strUserName.trim()});
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Level counterpart of updateUserLessonPassLog, with the same matching and trimming.
     */
    public void updateUserLevelPassLog(char level_pass_status, double score, String strUserName,
                                        int nLevelId, int nAttemptCount) {
        try{
            ContentValues cv = new ContentValues();
            cv.put("level_pass_status",""+level_pass_status);
            cv.put("status_change_date", new Date().toString());
            cv.put("level_score", score);
            mContext.getContentResolver().update(DataProvider.USER_LEVEL_PASS_LOG_URI,
                    cv,
                    "user_id = ?"+"  AND "
                            +"level_id="+nLevelId+" " +
                            "AND attempt_count="+nAttemptCount,
                    new String[]{strUserName.trim()});
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Takes the highest attempt_count among this user's open ('O') rows for the level, or 0 when
     * there is none.
     */
    public int getLevelAttemptCount(String strUserEmailId, int nLevelId) {
        int nAttemptCount = 0;
        try {
            Cursor c = mContext.getContentResolver().query(DataProvider.USER_LEVEL_PASS_LOG_URI,
                    new String[]{"attempt_count"},
                    "user_id = ? AND level_id" +
                            "=" + nLevelId +
                            " AND level_pass_status='O'",
                    new String[]{String.valueOf(strUserEmailId)},
                    "attempt_count DESC " + " LIMIT 1");

            if (c != null) {
                if (c.moveToFirst()) nAttemptCount = c.getInt(0);//attempt count
            }
            if (c != null) c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return nAttemptCount;
    }

    public LevelData getCurrentLessonLevel(int nLessonId, int nLocaleId) {
        LevelData levelData = null;
        // Walks lesson to term through lesson_term_rel, then term to level_master for the locale,
        // and takes the first active level row returned.
        String strCurrentLevelQuery    =
                "SELECT " +
                        "lm.* "+
                        "FROM "+
                        "lesson_term_rel ltr, "+
                        "term_master tm,"+
                        "level_master lm  "+
                        "where "+
                        "tm._id=ltr.term_id AND "+
                        "ltr.lesson_id="+nLessonId+" AND "+
                        "lm.locale_id="+nLocaleId+" AND "+
                        "tm._id=lm.term_id AND "+
                        "lm.level_status='A' "+
                        "LIMIT 1;";

        try{
            Cursor cur = db.rawQuery(strCurrentLevelQuery,null);

            if(cur.moveToFirst()){
                levelData = new LevelData();
                levelData.setLevel_id(cur.getInt(cur.getColumnIndex("_id")));
                levelData.setLevel_order(cur.getInt(cur.getColumnIndex("level_order")));
                levelData.setLevel_name(cur.getString(cur.getColumnIndex("level_name")));
                levelData.setTerm_id(cur.getInt(cur.getColumnIndex("term_id")));
                // lm.* carries both _id and level_id; _id fills the id and level_id is read as a
                // float into the level value.
                levelData.setLevel(cur.getFloat(cur.getColumnIndex("level_id")));
            }
            cur.close();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return levelData;
    }

    /**
     * Gets the level_id of the first active level in the locale whose level_order is above the
     * current one, sorted ascending; -1 means no later level was found.
     */
    public float getNextLevelId(int nCurrentLevelOrder, int nLocaleId) {
        float nLevel = -1;
        try {
            Cursor c = mContext.getContentResolver().query(DataProvider.LEVEL_MASTER_URI,
                    new String[]{"level_id"},
                    "level_order > '"+nCurrentLevelOrder+"' AND " +
                            "locale_id = "+nLocaleId+" AND " +
                            "level_status = 'A'",
                    null,
                    "level_order" );

            if (c != null) {
                if (c.moveToFirst())
                    nLevel = c.getFloat(0);
            }
            if (c != null) c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return nLevel;
    }

    public String getLevelvideo(int nLevelId, int nLocaleId) {
        String column="";
        // PreAssessmentTestA.SP_LOCALE_ID selects level_sp_video; any other locale id selects
        // level_en_video.
        if(nLocaleId== PreAssessmentTestA.SP_LOCALE_ID){
            column="level_sp_video";
        }
        else{
            column="level_en_video";
        }

        String video = null;
        try {
            Cursor c = mContext.getContentResolver().query(DataProvider.LEVEL_MASTER_URI,
                    new String[]{column},
                    "_id = '"+nLevelId+"' AND " +
                            "level_status = 'A'",
                    null,
                    "level_order" );

            if (c != null) {
                if (c.moveToFirst())
                    video = c.getString(0);
            }
            if (c != null) c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Null when no active level row has this id or the read failed.
        return video;
    }
    /**
     * Builds the level menu for a locale, highest level_order first; each LevelData gets only id,
     * name and term id.
     */
    public ArrayList<LevelData> getLevelMenu(int nLocaleId) {
        ArrayList<LevelData> levels = new ArrayList<>();
        try {
            Cursor c = mContext.getContentResolver().query(DataProvider.LEVEL_MASTER_URI,
                    new String[]{"_id", "level_name", "term_id"},
                    "locale_id = "+nLocaleId+" AND " +
                            "level_status = 'A' ",
                    null,
                    "level_order DESC");

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        LevelData levelData = new LevelData();
                        levelData.setLevel_id(c.getInt(c.getColumnIndex("_id")));
                        levelData.setLevel_name(c.getString(c.getColumnIndex("level_name")));
                        levelData.setTerm_id(c.getInt(c.getColumnIndex("term_id")));
                        levels.add(levelData);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return levels;
    }
}
