package org.prilario.games.wordwheel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseConnectionHelper {
	/*
	 * Helper class holding the word wheel table names and writing to the word wheel log.
	 * It is referred by the RetrieveDataFromdb class (helper class for retrieving word wheel specific info from db)
	 */

	private Context context;


	//game level attributes
	public static final String  TABLE_GL_Master="Game_Level_Master";
	public static final String TABLE_WC_Relation="Word_category_Relation";
	public static final String TABLE_Category_master="Category_Master";
	public static final String TABLE_Word_master="Word_Master";
	public static final String TABLE_BonusCount="BingoBonusTable";
	public static final String TABLE_BonusCountDetails="BonusDetails";
	public static final String TABLE__AnswerMaster="Answer_Set"; 
	public static final String TABLE__WrongAnswerSet="WrongAnswerSet";
	public static final String  TABLE__Logmaster="word_wheel_log";//user log relation table to make entry
	public static final String  TABLE__BonusDetails="BonusDetails";
	public static final String TABLE__ScorelevelRelationTable="Score_Level_Relation";//Score_LEVEL_master table
	public static final String TABLE__WL_Relation="Wordlevel_Relation";//WordLevelRelation table
	public static final String TABLE__WCLesson_Relation="Word_category_Lesson_Relation";//WCL_Master table
	public static String TABLE_game_score_prizedisplay_relation="game_score_prizedisplay_relation";//prize display unlock details

	/**
	 * Writes one play record to the log table. The column list orders the wrong and right counts
	 * before the word lists, so the argument array follows that order rather than the parameter
	 * order.
	 */
	public void insertLogMasterTable(SQLiteDatabase db, String accnt_id,String word_id,String tim,String crwords,String wrngwords,int wrgsel,int rightsel,int level_no,String bonus_id,int attempt,char status,
			int lesson_id)
	{

		// Values go in as bound parameters; the status char becomes a one-letter string, and the
		// score query in RetrieveDataFromdb counts only rows whose status is 'Y'.
		db.execSQL("INSERT INTO "+TABLE__Logmaster+" (user_id, selected_word, spin_time, countof_wrongwordselected, countof_rightwordselected, levelno, bonus_id, no_of_attempts, answer_status,correct_word_list,wrong_word_list,lesson_id)" +
				"  values(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { accnt_id, word_id, tim, wrgsel, rightsel, level_no, bonus_id, attempt, String.valueOf(status), crwords, wrngwords, lesson_id });

		Log.d("insertintowordwheel ","Log success");

	}


}
