/*
 * Reads and writes one user's word wheel data in SQLite: candidate words for a lesson, a word's
 * question text and shuffled answer options, score, level, attempt and bonus counts, and the log
 * row for each spin. Prize display takes two calls. getMaxScoreValue picks the highest locked
 * score band at or below a score. getImageArray then turns that band's percentages into image
 * names, records the last placed kind in unlocked_prize_item and sets unlock flags in the
 * unlock_state preferences. Most methods share the db handle opened in the constructor.
 */
package org.prilario.games.wordwheel;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.prilario.reading.db.DatabaseHelper;

public class RetrieveDataFromdb {
	/**
	 * Loaded from the unlock_state preferences at the start of getImageArray and read by
	 * arrangePrizeItems; writing a preference does not change these fields.
	 */
	boolean coinBagFlag, silver_flag, gold_flag, platinum_flag, diamond_flag,
			magic_chest_flag;
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private DatabaseConnectionHelper dbHelper;
	Activity activity;
	private Context context;
	/**
	 * Comma-split correct and wrong answers from the latest getOptionswords call; that call resets
	 * both to null first.
	 */
	private String[] answer, wrongarray;
	/**
	 * Kind of prize placed last by arrangePrizeItems; it stays empty until a prize array has been
	 * built.
	 */
	private String unlocked_prize_item = "";

	public String getUnlocked_prize_item() {
		return unlocked_prize_item;
	}

	String usrName;

	/**
	 * Opens the writable handle that most queries share; usrName is the user id that getWords
	 * filters on.
	 */
	public RetrieveDataFromdb(Context con, String u_name) {
		databaseHelper = new DatabaseHelper(con);
		db = databaseHelper.getWritableDatabase();
		dbHelper = new DatabaseConnectionHelper();
		context = con;
		usrName = u_name;
	}

	/**
	 * Closes the shared handle. getMaxScoreValue, getImageArray and updatePrizeItemsToUnlock
	 * reassign it through the helper, which reopens a closed database; the other methods use the
	 * field as it stands.
	 */
	public void dbclosefunction() {

		db.close();

	}

	/**
	 * Finds the correct answers and the wrong answers linked through the word's category, each
	 * stored as one comma-separated string. It splits both and returns them merged in random
	 * order. If any step throws, it returns null.
	 */
	public String[] getOptionswords(String word_id) {
		Cursor ca, wn;
		String answerstore = "", wrongstore = "";
		String[] shufflearray = null;
		answer = null;
		wrongarray = null;

		String sql_query_ca = "SELECT am.correct_answer FROM "
				+ DatabaseConnectionHelper.TABLE_Category_master + " cm, "
				+ DatabaseConnectionHelper.TABLE_WC_Relation + " wcr, "
				+ DatabaseConnectionHelper.TABLE__AnswerMaster 
				+ " am WHERE  cm.cat_id= wcr.cat_id and cm.ans_id= am.id and wcr.word_id=?";
		String sql_query_wa = "SELECT wam.wrongans FROM "
				+ DatabaseConnectionHelper.TABLE_Category_master
				+ " cm, "
				+ DatabaseConnectionHelper.TABLE_WC_Relation
				+ " wcr, "
				+ DatabaseConnectionHelper.TABLE__WrongAnswerSet
				+ " wam WHERE  cm.cat_id= wcr.cat_id and cm.wrong_id= wam.wrongans_id and wcr.word_id=?";

		try {
			ca = db.rawQuery(sql_query_ca, new String[] { String.valueOf(word_id) });
			wn = db.rawQuery(sql_query_wa, new String[] { String.valueOf(word_id) });
			// When several rows match, each one overwrites the last, so only the final row's
			// answers are used; the same holds for the wrong answers below.
			if (ca.moveToFirst()) {
				do {
					answerstore = ca.getString(ca
							.getColumnIndex("correct_answer"));
				} while (ca.moveToNext());

			}
			if (wn.moveToFirst()) {
				do {
					wrongstore = wn.getString(wn.getColumnIndex("wrongans"));
				} while (wn.moveToNext());
			}
			if (answerstore.trim().equals(null)
					|| wrongstore.trim().equals(null))
				Toast.makeText(
						context,
						"Error:null value passed from database when read the answers from table\n"
								+"1. check out the values in correct_answer field and wrongans field of\n Answertable and WrongAnwer table ", Toast.LENGTH_LONG)
						.show();

			else {
				ca.close();
				wn.close();
				// Example: "cat,hat" splits into two answers and "dog" into one, giving three
				// options in random order; split keeps any spaces after a comma.
				answer = answerstore.split(",");
				wrongarray = wrongstore.split(",");
				ArrayShuffle shuffler = new ArrayShuffle(answer, wrongarray);

				shufflearray = shuffler.getShuffledArray();

			}
		} catch (Exception e) {
			Log.d("error/getOptionswords()", e.getMessage());

		}

		return shufflearray;

	}

	/**
	 * Returns the description of the word's category, used as the question text. It gives the last
	 * row when several match, and an empty string when none match or the query throws.
	 */
	public String Get_Question(String wrd) {
		String txt = "";
		Cursor c1;
		String sql_query1 = "SELECT cm.cat_description FROM "
				+ DatabaseConnectionHelper.TABLE_Category_master + " cm, "
				+ DatabaseConnectionHelper.TABLE_WC_Relation 
				+ " wcr WHERE  cm.cat_id=wcr.cat_id and wcr.word_id=?";
		try {
			c1 = db.rawQuery(sql_query1, new String[] { String.valueOf(wrd) });

			if (c1.moveToFirst()) {
				do {
					txt = c1.getString(c1.getColumnIndex("cat_description"));
				} while (c1.moveToNext());

			}
			c1.close();
		} catch (Exception e) {

			Log.d("error/Get_Qestion()", e.getMessage());

		}
		return txt;

	}

	/**
	 * Sums the bonus rate of every logged spin that the user answered 'Y'. The user comes from the
	 * static WordWheelActivity.username, not from usrName. It returns 0 if the query throws.
	 */
	public int getCurrentScore() {
		int score = 0;
		Cursor scores_cursor;
		try {

			String scoresql = "select sum(bd.rate) FROM "
					+ "word_wheel_log" + " lm, " + "BonusDetails"
					+ " bd WHERE lm.bonus_id=bd.bonus_id and user_id = ? and lm.answer_status='Y'";
			scores_cursor = db.rawQuery(scoresql, new String[] { String.valueOf(WordWheelActivity.username) });
			if (scores_cursor.moveToFirst()) {
				do {
					score = scores_cursor.getInt(0);
				} while (scores_cursor.moveToNext());
			}
			scores_cursor.close();

		} catch (Exception e) {
			Log.d("errordb/getScorefunct", e.getMessage());

		}
		return score;
	}

	/**
	 * Picks up to eight words shorter than seven characters from the lesson that the user has not
	 * yet answered correctly. It never returns null: the list is empty when fewer than eight words
	 * qualify or the query throws.
	 */
	public List<WordListCache> getWords(int lesson_id) {
		List<WordListCache> word_list = null;
		try {
			Cursor cur;

			word_list = new ArrayList<WordListCache>();
			// lesson_id is joined into the SQL text as a number, while the user id is bound as a
			// parameter.
			String word_id1 = "select wm.word,wm.word_id from Word_Master wm,Word_Category_Relation wcr where wm.word_id=wcr.word_id and "
					+ " NOT EXISTS (select word_wheel_log.selected_word from word_wheel_log where word_wheel_log.selected_word=wm.word_id and word_wheel_log.user_id=?"
					+ " and word_wheel_log.answer_status='Y') and wcr.lesson_id="
					+ lesson_id + " and LENGTH(wm.word)<7 limit 8";

			cur = db.rawQuery(word_id1, new String[] { String.valueOf(usrName) });

			// With limit 8, a count above seven means exactly eight rows, so a part-filled wheel
			// is never returned.
			if (cur.getCount() > 7) {

				if (cur.moveToFirst()) {
					do {
						WordListCache word = new WordListCache();
						word.word = cur.getString(cur.getColumnIndex("word"));
						word.word_id = cur.getString(cur
								.getColumnIndex("word_id"));
						word_list.add(word);

					} while (cur.moveToNext());

				}
			}
			cur.close();
		} catch (Exception e) {
			Log.d("error_DatabaseHelper", e.getMessage());
		}

		return word_list;
	}

	/**
	 * This function selects the max score the user needs to go to the next level
	 */
	public int getMaxScoretoLevelUp(int level_no) {
		// Opened apart from the shared handle, because this method closes the database after
		// reading and the other methods go on using theirs.
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		Cursor cursor = null;
		int score = 0;

		// Returns the level's max_score_to_levelup, or 0 when the level has no row or the query
		// throws.
		try {
			cursor = db.rawQuery(
					"SELECT max_score_to_levelup FROM "
							+ DatabaseConnectionHelper.TABLE__ScorelevelRelationTable
							+ " WHERE " + "level_no=? ",
							new String[] { String.valueOf(level_no) });
			if (cursor.moveToNext()) {
				score = cursor.getInt(0);
			}

			if (cursor != null) {

				cursor.close();
				// Only this method's own handle is closed here.
				db.close();
			}

			return score;
		} catch (Exception e) {
			Log.d("err:/Dbhelp/getMaxScore", e.getMessage());
		}
		return score;

	}

	/**
	 * Both getters return arrays from the latest getOptionswords call, so call that first; they
	 * are null before it and after a failed read.
	 */
	public String[] getAnswer() {
		return answer;
	}

	public String[] getWrong() {
		return wrongarray;
	}

	/*
	 * it enters the details of user log 1.the bonus type, 2.time 3.user id
	 * 4.attempt 5.gamelevel that he played
	 */
	public void insertLogMasterDetails(String accnt_id, String word_id,
			String tim, String crwords, String wrngwords, int wrgsel,
			int rightsel, int level_no, String bonus_id, int attempt,
			char status, int lesson_id) {
		// Passes this class's shared handle to DatabaseConnectionHelper, which holds the INSERT
		// and its column order.
		dbHelper.insertLogMasterTable(db, accnt_id, word_id, tim, crwords,
				wrngwords, wrgsel, rightsel, level_no, bonus_id, attempt,
				status, lesson_id);// refer the dbconnection helper for sql
	}

	// Update Bonus Count when user selects bonus letter
	public void updatebonuscountDetails(String bonus_id) {

		// The count is read, raised by one and written back. If the bonus id has no row, the read
		// gives 0 and the update then changes no rows.
		int count = getcount_bonus(bonus_id);

		count++;
		ContentValues values = new ContentValues();
		values.put("bonus_count", count);

		// updating row
		db.update(DatabaseConnectionHelper.TABLE_BonusCount, values,
				"bonusid" + "  = ?", new String[] { bonus_id });
	}

	/**
	 * Reads bonus_count from the first matching row. With no match, reading the empty cursor
	 * throws; the catch logs it and 0 is returned.
	 */
	public int getcount_bonus(String bonus_id) {
		int count = 0;
		try {
			Cursor cur = db.rawQuery("SELECT bonus_count FROM "
					+ DatabaseConnectionHelper.TABLE_BonusCount + " WHERE "
					+ "bonusid" + "=? ", new String[] { bonus_id });
			// moveToFirst() returns true if the cursor is not before the first
			// record, else returns false
			if (cur != null) {
				cur.moveToFirst();
			}
			count = cur.getInt(0);
			return count;
		} catch (Exception e) {
			Log.d("retrievedb_getcountb", e.toString());
		}
		return count;
	}

	/**
	 * @param user_name
	 *            this function gets the level no of the user from db
	 */
	public int getLevel_noFromdb(String user_name) {
		Cursor cur;
		int level_no = 0;
		try {
			String user_levelsql = "SELECT MAX(levelno) FROM word_wheel_log WHERE user_id=?";
			System.out.println(user_levelsql);

			cur = db.rawQuery(user_levelsql, new String[] { user_name });
			if (cur.moveToFirst()) {
				do {
					// A level read as 0 is raised to 1, so a user with no log rows starts at level
					// 1; 0 is returned only if the query throws.
					level_no = cur.getInt(0);
					if (level_no == 0) {
						level_no = 1;
					}
				} while (cur.moveToNext());

			}

		} catch (Exception e) {
			Log.d("DbhelpgetLevel_noFromdb", e.getMessage());
		}

		return level_no;

	}

	// returns the total count of attempts of the word by the user in the
	// log_master table
	public int AddAttemptCountonLogMasterDeatils(String word_id, String userid) {
		// Only reads: it counts the log rows for this word and user, one per logged spin, and
		// gives 0 on error.
		int count = 0;
		String sql = "select count(selected_word) FROM "
				+ DatabaseConnectionHelper.TABLE__Logmaster
				+ " WHERE selected_word = ? and user_id = ?";
		Cursor cur;
		try {
			cur = db.rawQuery(sql, new String[] { String.valueOf(word_id), String.valueOf(userid) });

			if (cur.moveToFirst()) {
				do {
					count = cur.getInt(0);
				} while (cur.moveToNext());
			}

			cur.close();
		} catch (Exception e) {
			Log.d("AddAttemptCountonLog", e.getMessage());
		}
		return count;
	}

	/**
	 * Picks the highest band still locked ('L') whose max_score does not exceed the score.
	 * Example: with locked bands 10, 20 and 50 and a score of 35, it returns 20. It gives 0 when
	 * no band qualifies.
	 */
	public int getMaxScoreValue(int user_score) {
		Cursor cursor = null;
		db = databaseHelper.getWritableDatabase();
		int maxscore = 0;
		try {
			String sql_max_score = "select max(max_score) from "
					+ DatabaseConnectionHelper.TABLE_game_score_prizedisplay_relation
					+ " where max_score <=" + user_score
					+ " and lock_status='L'";
			cursor = db.rawQuery(sql_max_score, null);
			if (cursor.moveToNext()) {
				maxscore = cursor.getInt(0);
			}
			cursor.close();
			return maxscore;
		} catch (Exception e) {
			Log.d("err:/Dbhelp/getMaxScore", e.getMessage());
		}
		return maxscore;

	}

	/**
	 * Reads the six prize percentages of the band whose max_score equals maxscorevalue and passes
	 * them to arrangePrizeItems for i slots. With no matching band, every percentage stays 0 and
	 * the array is all coin_bag. If anything throws, an array of i nulls comes back.
	 */
	public String[] getImageArray(int maxscorevalue, int i, int user_score) {
		SharedPreferences pref = context.getSharedPreferences("unlock_state",
				Activity.MODE_PRIVATE);
		int coinbag_prize = 0, silver_prize = 0, gold_prize = 0, platinum_prize = 0, diamond_prize = 0, magic_chest_prize = 0;
		String img_array[] = new String[i];
		coinBagFlag = pref.getBoolean("coin_bag_flag", false);
		silver_flag = pref.getBoolean("silver_flag", false);
		gold_flag = pref.getBoolean("gold_flag", false);
		platinum_flag = pref.getBoolean("platinum_flag", false);
		diamond_flag = pref.getBoolean("diamond_flag", false);
		magic_chest_flag = pref.getBoolean("magic_chest_flag", false);
		db = databaseHelper.getWritableDatabase();
		Cursor prize_cursor = null;
		try {
			String prize_selectsql = "select coin_bag, silver, gold, platinum, diamond, magic_chest from "
					+ DatabaseConnectionHelper.TABLE_game_score_prizedisplay_relation
					+ " where max_score =" + maxscorevalue;
			prize_cursor = db.rawQuery(prize_selectsql, null);
			if (prize_cursor.moveToFirst()) {
				do {
					coinbag_prize = prize_cursor.getInt(prize_cursor.getColumnIndex("coin_bag"));
					silver_prize=prize_cursor.getInt(prize_cursor.getColumnIndex("silver"));
					gold_prize=prize_cursor.getInt(prize_cursor.getColumnIndex("gold"));
					platinum_prize=prize_cursor.getInt(prize_cursor.getColumnIndex("platinum"));
					diamond_prize = prize_cursor.getInt(prize_cursor.getColumnIndex("diamond"));
					magic_chest_prize = prize_cursor.getInt(prize_cursor.getColumnIndex("magic_chest"));
				} while (prize_cursor.moveToNext());
			}
			prize_cursor.close();

			img_array = arrangePrizeItems(i, coinbag_prize, silver_prize,
					gold_prize, platinum_prize, diamond_prize, magic_chest_prize, pref);

		} catch (Exception e) {
			Log.d("err:/Dbhelp/getMaxScore", e.getMessage());
		}
		return img_array;

	}

	/**
	 * Marks the band whose max_score equals user_score as unlocked ('U'), so getMaxScoreValue
	 * stops choosing it; a score that matches no band exactly changes no rows.
	 */
	public void updatePrizeItemsToUnlock(int user_score) {
		try {
			ContentValues values = new ContentValues();
			values.put("lock_status", "U");
			db = databaseHelper.getWritableDatabase();
			db.update(
					DatabaseConnectionHelper.TABLE_game_score_prizedisplay_relation,
					values, "max_score" + " = ?",
					new String[] { String.valueOf(user_score) });
		} catch (Exception e) {
			Log.d("updatePrizeItemsUnlock", "" + e);
		}
	}

	/**
	 * Each slot count is percentage times i over 100. Slots fill in a fixed order: coin bag,
	 * silver, gold, platinum, diamond, magic chest. Example: i = 6 with 50, 30 and 20 gives 3.0,
	 * 1.8 and 1.2, cut to 3, 1 and 1, so slots 0 to 4 are filled and slot 5 stays null. Counts
	 * that add up past i throw, and getImageArray catches that.
	 */
	private String[] arrangePrizeItems(int i, int coinbag_percentage,
			int silver_percentage, int gold_percentage,
			int platinum_percentage, int diamond_percentage,
			int magic_chest_percentage, SharedPreferences pref) {
		String img_array[] = new String[i];
		float coinbag_prize = (coinbag_percentage * i) / 100f;
		float silver_prize = (silver_percentage * i) / 100f;
		float gold_prize = (gold_percentage * i) / 100f;
		float platinum_prize = (platinum_percentage * i) / 100f;
		float diamond_prize = (diamond_percentage * i) / 100f;
		float magic_chest_prize = (magic_chest_percentage * i) / 100f;
		
		
		// A count between 0 and 1 is raised to 1, so every non-zero percentage gets at least one
		// slot; for example, 10 percent of 6 is 0.6, which becomes 1.
		if(coinbag_prize<1)
		{
			coinbag_prize= (int)Math.ceil(coinbag_prize);
		}
		if(silver_prize<1){
			
			silver_prize= (int)Math.ceil(silver_prize);
		}
		if(gold_prize<1){
			
			gold_prize= (int)Math.ceil(gold_prize);
		}
		if(platinum_prize<1){
			
			platinum_prize= (int)Math.ceil(platinum_prize);
		}
		if(diamond_prize<1){
			
			diamond_prize= (int)Math.ceil(diamond_prize);
		}
		if(magic_chest_prize<1){
			
			magic_chest_prize= (int)Math.ceil(magic_chest_prize);
		}
		
		// All six counts are zero only when all six percentages are 0; the loops below then place
		// nothing, and every slot holds coin_bag.
		if (coinbag_prize == 0 && silver_prize == 0 && gold_prize == 0
				&& platinum_prize == 0 && diamond_prize == 0
				&& magic_chest_prize == 0) {
			
			for(int j=0;j<i;j++)
			{
				img_array[j] = "coin_bag";
			}
		}

		int idx = 0;
		// Coin bags are written at index k and the other kinds at idx; both start at 0 and rise
		// together here, so their positions agree.
		for (int k = 0; k < (int) coinbag_prize; k++, idx++) {

			img_array[k] = "coin_bag";
			unlocked_prize_item = "coin_bag";

		}

		for (int k = 0; k < (int) silver_prize; k++, idx++) {
			// silver_flag keeps the value loaded in getImageArray, so while it is false the toast
			// and the preference write happen for every silver slot; the later kinds work the same
			// way.
			if (!silver_flag) {
				Toast.makeText(context, "Silver Unlocked", Toast.LENGTH_SHORT)
						.show();
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("silver_flag", true);
				edit.apply();
			}
			img_array[idx] = "silver";
			// After all loops, unlocked_prize_item holds the last kind in this order that got at
			// least one slot.
			unlocked_prize_item = "silver";
		}

		for (int k = 0; k < (int) gold_prize; k++, idx++) {
			if (!gold_flag) {
				Toast.makeText(context, "Gold Unlocked", Toast.LENGTH_SHORT)
						.show();
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("gold_flag", true);
				edit.apply();
			}

			img_array[idx] = "gold";
			unlocked_prize_item = "gold";
		}

		for (int k = 0; k < (int) platinum_prize; k++, idx++) {
			if (!platinum_flag) {
				Toast.makeText(context, "Platinum Unlocked",
						Toast.LENGTH_SHORT).show();
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("platinum_flag", true);
				edit.apply();
			}
			img_array[idx] = "platinum";
			unlocked_prize_item = "platinum";
		}

		for (int k = 0; k < (int) diamond_prize; k++, idx++) {
			if (!diamond_flag) {
				Toast.makeText(context, "Diamond Unlocked",
						Toast.LENGTH_SHORT).show();
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("diamond_flag", true);
				// Diamond and magic chest flags are saved with commit, which writes synchronously;
				// the earlier kinds use apply, which writes in the background.
				edit.commit();
			}

			img_array[idx] = "diamond";
			unlocked_prize_item = "diamond";
		}

		for (int k = 0; k < (int) magic_chest_prize; k++, idx++) {
			if (!magic_chest_flag) {
				Toast.makeText(context, "Magic Chest Unlocked", Toast.LENGTH_SHORT)
						.show();
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("magic_chest_flag", true);
				edit.commit();
			}

			img_array[idx] = "magic_chest";
			unlocked_prize_item = "magic_chest";
		}

		return img_array;

	}
}
