/*
 * Reads flashcard words and their answer options from the app's SQLite database, and records each
 * answer in a per-user log that decides which word comes next. The constructor opens a writable
 * database and reads the login id from shared preferences; the queries that don't take a name
 * argument filter by that id. getWord returns the first word, by word order, that the user has no
 * log row for, so an insertLogWordTable call for that word moves the game on to the next one; when
 * none remain it shows a blocking dialog. The correct, wrong and attempt counts all come from the
 * same log table. Query failures are logged and sent to Crashlytics, and the method then returns
 * its default result.
 */
package org.prilario.games.flashcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.games.wordwheel.DatabaseConnectionHelper;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;

public class Flashcard_Readdata_FromDbHelper {
    private final String FLASHCARD_WORD_RELATION_TABLE = "flash_card_word_relation";
    private final String WORD_MASTER = "Word_Master";
    private final String FLASH_LOG_MASTER = "flash_log_master";
    private final String Tag = "Flashcard_Err_db";
    private final String Tag_success = "Flashcard_Success";
    /**
     * Number of options the last getchoices call found; stays 0 until that is called.
     */
    private int choice_count = 0;
    /**
     * Attempt number given to the most recent answer logged through this instance; 0 before any
     * insert.
     */
    private int attempt_count = 0;
    /**
     * Static, so every instance shares the value last written by getWord.
     */
    private static String dbstatus;
    private String usrName;
    private Context context;
    private DatabaseHelper databaseHelper;
    private DatabaseConnectionHelper dbHelper;
    private SQLiteDatabase db;

    /***
     * constructor defines and create the reference of database helper
     *
     * @param context - context used for the database, preferences and dialogs
     */
    public Flashcard_Readdata_FromDbHelper(Context context) {
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
        dbHelper = new DatabaseConnectionHelper();
        SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        // Defaults to an empty string when the key is missing; the queries below that take no name
        // argument bind this value.
        usrName = sp.getString("loginId","");
        // Opened once here and reused by the queries below; setdbClose closes it.
        db = databaseHelper.getWritableDatabase();
    }

    public String getUsrName() {
        if (usrName.equalsIgnoreCase(null)) {
            usrName = "anonymous";
        }
        return usrName;
    }

    public String getDbstatus() {
        return dbstatus;
    }

    public int getAttempt_count() {
        return attempt_count;
    }

    /***
     * get the first word that the user has not yet logged an answer for;
     * shows a dialog when no words are left
     *
     * @return list of word value from database
     */
    public List<Flashcard_Worddetails_Cache> getWord() {
        List<Flashcard_Worddetails_Cache> worddetails = new ArrayList<Flashcard_Worddetails_Cache>();
        dbstatus = "non-empty";
        String query;


        try {
            // The join on word_id keeps only words placed in the flashcard relation, and NOT
            // EXISTS drops any word this user already has a log row for, whether the answer was
            // right or wrong. Example: words ordered A, B, C with a log row for A return B first.
            query = "SELECT * FROM Word_Master wm,flash_card_word_relation fcwr WHERE fcwr.word_id=wm.word_id and NOT EXISTS(SELECT word_id FROM flash_log_master flgm WHERE flgm.word_id =fcwr.word_id and flgm.username=?) order by wm.word_order";
            Cursor cursor = db.rawQuery(query, new String[]{usrName});

            // When no words remain, a dialog is shown instead.
            if (cursor.getCount() <= 0) {
                cursor.close();
                showMessageToOutofLesson();
            } else {
                Log.d("execution", " breakpoint 2");
                // Only the first row is read, so the list holds at most one word and callers read
                // index 0.
                if (cursor.moveToFirst()) {
                    Flashcard_Worddetails_Cache word = new Flashcard_Worddetails_Cache();
                    word.f_word = cursor.getString(cursor.getColumnIndex("word"));
                    word.word_id = cursor.getString(cursor.getColumnIndex("word_id"));
                    word.sentence = cursor.getString(cursor.getColumnIndex("sample_sentence"));
                    // temp_option_id is the key later passed to getchoices to load this word's
                    // options.
                    word.choice_id = cursor.getString(cursor.getColumnIndex("temp_option_id"));
                    word.pronounciation = cursor.getString(cursor.getColumnIndex("pronounciation"));
                    word.f_hint = cursor.getString(cursor.getColumnIndex("hint"));
                    word.word_en_mp3 = cursor.getString(cursor.getColumnIndex("word_audio"));
                    worddetails.add(word);
                    Log.d(Tag_success, "word " + worddetails.get(0).f_word + " id " + worddetails.get(0).sentence);
                }
                cursor.close();
            }
        } catch (Exception e) {

            Log.d(Tag, e.toString());
            Crashlytics.logException(e);
        }
        return worddetails;
    }

    private void showMessageToOutofLesson() {

        // Not cancelable, so the only way out is Ok, which starts the game activity from this
        // helper's context.
        new AlertDialog.Builder(context)
                .setTitle(R.string.Game_DialogAlertForNoWordsTitle)
                .setMessage(R.string.Game_DialogAlertForNoWordsMessage)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        context.startActivity(new Intent(context, GameActivity.class));
                    }
                })
                .setCancelable(false)
                .show();

    }

    /**
     * Same query as getWord, but returns the open cursor for the caller to read and close; null if
     * the query throws.
     */
    private Cursor readexecuteQuery() {
        String query;
        Cursor cursor = null;
        try {

            query = "SELECT * FROM Word_Master wm,flash_card_word_relation fcwr WHERE fcwr.word_id=wm.word_id and NOT EXISTS(SELECT word_id FROM flash_log_master flgm WHERE flgm.word_id =fcwr.word_id and flgm.username=?) order by wm.word_order";
            cursor = db.rawQuery(query, new String[]{usrName});
        } catch (Exception e) {
            Log.d(Tag, e.toString());
            Crashlytics.logException(e);
        }
        return cursor;
    }

    /***
     * Closes the database object and releases all its resources.
     */
    public void setdbClose() {
        db.close();
    }

    /***
     * Get the count of options found by the last getchoices call.
     *
     * @return - no of options
     */
    public int getChoice_count() {
        return choice_count;
    }

    /***
     * getting options for a choice id
     *
     * @param choiceId - id of choice ids
     * @return - string array of options
     */
    public String[] getchoices(String choiceId) {
        String query = "select option_list from flashcard_ans_choice_relation where choice_id=?";
        String choice[] = null;
        try {
            Cursor res = db.rawQuery(query, new String[]{String.valueOf(choiceId)});
            choice_count = res.getCount();
            Log.d("choice count", String.valueOf(res.getCount()));
            int i = 0;
            // Sized from the row count before reading, so it matches choice_count. Example: 4 rows
            // for the id give a 4-element array in row order. An id with no rows gives an empty
            // array, and a failed query returns null.
            choice = new String[res.getCount()];
            if (res.moveToFirst()) {
                do {
                    choice[i] = res.getString(res.getColumnIndex("option_list"));
                    i++;
                } while (res.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(Tag, ex.toString());
            Crashlytics.logException(ex);
        }
        return choice;
    }

    public void insertLogWordTable(String word_id, int status) {
        try {
            if (usrName.equalsIgnoreCase(null)) {
                usrName = "anonyms";
            }
            // Fetched again from the helper before counting and inserting, so both steps use this
            // handle.
            db = databaseHelper.getWritableDatabase();
            // Each answer is the user's next attempt, counted on from the highest one logged.
            attempt_count = attemptcountfromLog() + 1;
            // The status and the attempt count are ints spliced into the statement text, while the
            // username and word id are bound as parameters.
            db.execSQL("INSERT INTO " + FLASH_LOG_MASTER + " (username, word_id, chose_option_status, attempt_count) values (?,?," + status + "," + attempt_count + ")",
                    new Object[]{usrName, String.valueOf(word_id)});
            Log.d("Logdetails", "successfully inserted flashlogmaster");
            showlogmaster_values();
        } catch (Exception ex) {
            Log.d(Tag, ex.toString());
            Crashlytics.logException(ex);
        }

    }

    /**
     * Reads every log row for this user and writes each one to the debug log; it changes no data.
     */
    private void showlogmaster_values() {
        String query = "select log_id,username,word_id, attempt_count, chose_option_status from flash_log_master where username=?";
        Cursor res = db.rawQuery(query, new String[]{usrName});
        List<values> li = new ArrayList<>();
        if (res.moveToFirst()) {
            do {
                values temp = new values();
                temp.setLog_id(res.getString(0));
                temp.setUsername(res.getString(1));
                temp.setWord_id(res.getString(2));
                temp.setAttempt_count(res.getString(3));
                temp.setChose_option_status(res.getString(4));
                li.add(temp);
            } while (res.moveToNext());
        }
        for (values tem : li) {
            Log.d("value: ", "LOGId: " + tem.getLog_id() + " ,username: " + tem.getUsername() + " ,word_id: " + tem.getWord_id() + " ,attempt_count: " + tem.getAttempt_count() + " ,chose_option_status: " + tem.getChose_option_status());
        }
    }

    /***
     * get count of answer which is correct from the database
     *
     * @return int - correct count
     */
    public int getcorrect_count(String usrName) {
        int correct = 0;
        try {
            // Counts distinct words, not rows. Example: logs (w1 wrong), (w1 right), (w2 right)
            // give 2 here and 1 from getwrong_count, so a word answered both ways counts in both
            // totals. The query uses the name argument, not the stored login id.
            String query = "select count(distinct word_id) from flash_log_master where chose_option_status =1 and username=?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(usrName)});
            if (cursor != null)
                cursor.moveToFirst();
            if (cursor != null) {
                correct = cursor.getInt(0);
                Log.d(Tag_success, "successfully fetch correct count data " + correct + " attempt_count" + attempt_count);
                cursor.close();
            }
        } catch (Exception ex) {
            Log.d(Tag + "correct", ex.toString());
            Crashlytics.logException(ex);
        }
        return correct;
    }

    /***
     * get count of wrong answers from the database
     *
     * @return int
     */
    public int getwrong_count(String usrName) {
        int wrong = 0;
        try {
            // Same distinct-word count as getcorrect_count, but for rows whose status is 0.
            String query = "select count(distinct word_id) from flash_log_master where chose_option_status =0 and username=?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(usrName)});
            if (cursor != null)
                cursor.moveToFirst();
            if (cursor != null) {
                wrong = cursor.getInt(0);
                Log.d(Tag_success, "successfully fetch correct count data " + wrong);
                cursor.close();
            }
        } catch (Exception ex) {
            Log.d(Tag + "correct", ex.toString());
            Crashlytics.logException(ex);
        }
        return wrong;
    }


    /**
     * Returns the highest attempt number logged for the stored user, or 0 when the query fails. An
     * aggregate without GROUP BY always yields one row, so the count check passes even when the
     * user has no log rows.
     */
    public int attemptcountfromLog() {
        int attemptcount = 0;
        try {
            String query = "select MAX(attempt_count) from flash_log_master where username=? ";
            Cursor cursor = db.rawQuery(query, new String[]{usrName});
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    attemptcount = cursor.getInt(0);
                }
                Log.d(Tag_success, "successfully fetch attempt count " + attemptcount);
                cursor.close();
            }
        } catch (Exception ex) {
            Log.d(Tag + "correct", ex.toString());
            Crashlytics.logException(ex);
        }
        return attemptcount;
    }
}
