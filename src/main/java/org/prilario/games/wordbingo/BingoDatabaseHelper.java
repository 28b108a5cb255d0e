/*
 * Keeps word bingo scores and bonus counts in SQLite through DatabaseHelper, and turns a level's
 * prize percentages into an array of drawable ids. Each public method stores its own readable or
 * writable handle in the shared db field; some close it afterwards and others leave it open. Prize
 * names such as "gold" map to ids b_1 to b_6, which createBonusTable seeds with a count of zero
 * and updateBonusDetails increments. getImageArray loads unlock flags from SharedPreferences into
 * fields before arrangePrizeItems reads them.
 */
package org.prilario.games.wordbingo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.prilario.games.wordwheel.DatabaseConnectionHelper;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;

public class BingoDatabaseHelper {
    /**
     * Each insertScoreDetails call adds one score row, and the bonus table holds one bonus_count
     * per bonusid.
     */
    private static final String TABLE_BingoScoreBoard = "BingoScoreBoard";
    private static final String TABLE_BingoBonusTable = "BingoBonusTable";
    /**
     * getImageArray copies these unlock flags from SharedPreferences, and arrangePrizeItems reads
     * them but never changes them. Within one call, a false flag therefore stays false for every
     * icon of that kind.
     */
    private boolean coinBagFlag, silver_flag, gold_flag, platinum_flag;
    private boolean diamond_flag, magic_chest_flag;
    private Context context;
    private DatabaseHelper databaseHelper;
    /**
     * Each method that opens the database reassigns this handle. A method that closes it leaves a
     * closed handle for whichever method uses the field next.
     */
    private SQLiteDatabase db;

    public BingoDatabaseHelper(Context context) {

        this.context = context;
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Appends one score row with the eight values bound in column order. Any failure is logged and
     * sent to Crashlytics instead of thrown, and the handle stays open for later calls that use
     * db.
     */
    public void insertScoreDetails(String usernamedb, int scoredb, String timestampdb, String deviceiddb, String bonusiddb, int current_level, String wordid, String word_ansstatus) {
        String sql;
        try {
            db = databaseHelper.getWritableDatabase();
            sql = "INSERT INTO " + TABLE_BingoScoreBoard + " (user_name, score, TimeStamp, device_id, " +
                    "bonus_id, current_level, word_id, word_answer_status) values " +
                    "(?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{usernamedb, scoredb, timestampdb, deviceiddb,
                    bonusiddb, current_level, wordid, word_ansstatus});
        } catch (Exception e) {
            Log.e("err:insertScoreDetails", e.toString());
            Crashlytics.logException(e);
        }
    }

    // For select prize display image based on bonus_id (passed as string)
    private String getbonusdescription(String bindesign) {
        // Maps a prize name to its bonus id in the same way as getbonus_id and returns null for
        // any other name. A null name makes the switch throw NullPointerException.
        String bindesc = null;
        // "dummy" word to store bonus_id in db[bonus table] instead of real bonus image name
        switch (bindesign) {
            case "coin_bag":
                bindesc = "b_1";
                break;
            case "silver":
                bindesc = "b_2";
                break;
            case "gold":
                bindesc = "b_3";
                break;
            case "platinum":
                bindesc = "b_4";
                break;
            case "diamond":
                bindesc = "b_5";
                break;
            case "magic_chest":
                bindesc = "b_6";
                break;
        }
        return bindesc;
    }

    /**
     * Reads every score row for the user into BingoValues objects, then closes db and the cursor.
     * It uses the db field as it stands, so a handle must already be open. rawQuery runs before
     * the try, so an error there reaches the caller instead of being logged.
     */
    private void showLogvalues(String usernm) {
        String selectQuery = "select _id," + "user_name," + " score," + " TimeStamp," + "current_level," + "word_id," + "word_answer_status from " + TABLE_BingoScoreBoard + " where user_name=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(usernm)});
        List<BingoValues> rows = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                do {
                    BingoValues row = new BingoValues();
                    row.set_id(c.getString(0));
                    row.setUser_name(c.getString(1));
                    row.setScore(c.getString(2));
                    row.setTimeStamp(c.getString(3));
                    row.setLevel(c.getString(4));
                    row.setWord_id(c.getString(5));
                    row.setWord_ans_status(c.getString(6));
                    rows.add(row);
                } while (c.moveToNext());
            }
            for (BingoValues row : rows) {
                String logLine = "LOGId: " + row.get_id() + " ,username: " + row.getUser_name() + " ,score: "
                        + row.getScore() + " ,timestamp: " + row.getTimeStamp() + " ,level: " + row.getLevel()
                        + " ,word_id: " + row.getWord_id() + " ,word_ansstatus: " + row.getWord_ans_status();
            }
            // closing connection
            db.close();
            c.close();

        } catch (Exception e) {
            Log.e("err:showLogvalues", e.toString());
        }
    }

    /**
     * Returns the score from the last row the cursor yields for the user. It returns 0 when the
     * user has no rows and -1 when the query fails; rows with scores 10 and 25, returned in that
     * order, give 25. The handle is left open.
     */
    public int getCurrentScore(String lognameCurr) {
        db = databaseHelper.getReadableDatabase();
        int getvalue = -1;
        String query = "SELECT score FROM " + TABLE_BingoScoreBoard + " where user_name=?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lognameCurr)});
            if (cursor != null) {
                cursor.moveToLast();
                if (cursor.getCount() == 0)
                    getvalue = 0;//UPDATE for current challenge while starting also.first time updation.
                else {
                    if (cursor.moveToLast())
                        getvalue = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("err:getCurrentScore", e.toString());
            Crashlytics.logException(e);
        }
        return getvalue;
    }

    public void updateTableScoredetails(int scoredis, String usernamedb, String timestamp, String word_id, String deviceid, String wordanswer_status) {
        String updatewordid = "";
        // A null word_id throws at equalsIgnoreCase before the try is reached. Only SQLException
        // is caught, so other runtime errors propagate to the caller.
        if (!word_id.equalsIgnoreCase("")) {
            updatewordid = word_id;
        }
        String sql;
        try {
            db = databaseHelper.getWritableDatabase();
            // Updates the user's latest row for the word; execSQL runs the statement at once.
            sql = "UPDATE " + TABLE_BingoScoreBoard + " SET score=? WHERE _id = (" +
                    "SELECT MAX(_id)" +
                    " FROM " + TABLE_BingoScoreBoard + " WHERE word_id=? and user_name=?)";
            // If rows with _id 3 and 7 match the word and user, only row 7 gets the new score.
            // With no match the subquery gives NULL, _id = NULL is never true, and no row changes.
            db.execSQL(sql, new Object[]{scoredis, updatewordid, usernamedb});
            // The handle is closed on success, so later methods must fetch a new one before they
            // use db.
            if (db.isOpen()) {
                db.close();
            }
        } catch (SQLException exc) {
            Crashlytics.logException(exc);
            Log.e("err:updatebingoscore", exc.toString());
        }
    }

    //data of db[bonus_db]
    public void createBonusTable() {
        // Seeds the six bonus rows only when the table is empty, so repeated calls add no
        // duplicates. The handle is closed at the end whether or not the seeding failed.
        String boncreate;
        db = databaseHelper.getWritableDatabase();
        try {
            Cursor cur = db.rawQuery("SELECT * FROM BingoBonusTable", null);
            //	        Crete any Bonus to constant value of zero in b_tble.
            if (cur != null) {
                if (cur.getCount() == 0) {
                    // The ids inserted here are those getbonus_id maps the prize names to, because
                    // bonus rows are looked up by the mapped id.
                    boncreate = "INSERT INTO BingoBonusTable values('b_1',0)";
                    db.execSQL(boncreate);
                    boncreate = "INSERT INTO BingoBonusTable values('b_2',0)";
                    db.execSQL(boncreate);
                    boncreate = "INSERT INTO BingoBonusTable values('b_3',0)";
                    db.execSQL(boncreate);
                    boncreate = "INSERT INTO BingoBonusTable values('b_4',0)";
                    db.execSQL(boncreate);
                    boncreate = "INSERT INTO BingoBonusTable values('b_5',0)";
                    db.execSQL(boncreate);
                    boncreate = "INSERT INTO BingoBonusTable values('b_6',0)";
                    db.execSQL(boncreate);
                }
                cur.close();
            }
        } catch (Exception e) {
            Log.e("exc:tablebingo", e.toString());
            Crashlytics.logException(e);
        }
        if (db.isOpen()) {
            db.close();
        }
    }

    // Get bonus details count based on bonusid
    public int getBonusDetails(String str) {
        // Returns bonus_count for one bonus id. When no row matches, getInt on the empty cursor
        // throws, and the catch leaves the default of 0.
        db = databaseHelper.getReadableDatabase();
        String query;
        int getcount = 0;
        try {
            query = "SELECT bonus_count FROM " + TABLE_BingoBonusTable + " WHERE bonusid=?";
            Cursor cur = db.rawQuery(query, new String[]{str});
            if (cur != null) {
                cur.moveToFirst();
                getcount = cur.getInt(0);
                cur.close();
            }
        } catch (Exception e) {
            Log.e("retrievedb_getcountb", e.toString());
            Crashlytics.logException(e);
        }
        return getcount;
    }

    // To Update Bonus details table count based on bonusid
    public void updateBonusDetails(String bonus_id) {
        // Reads one bonus count, adds one and writes it back: "gold" maps to b_3, a stored count
        // of 2 is read, and 3 is written. An unknown name maps to null, and any failure is logged
        // and ignored.
        String setbonus_id;
        String viewbonus_id = "";
        try {
            setbonus_id = getbonus_id(bonus_id); //get bonusid
            viewbonus_id = setbonus_id;//set bonus view id value for viewbonus_id value

            db = databaseHelper.getWritableDatabase();
            int avlcnt;
            avlcnt = getBonusDetails(viewbonus_id);// get current bonus count in db
            ContentValues contentValues = new ContentValues();
            ++avlcnt;
            contentValues.put("bonus_count", avlcnt);
            db.update(
                    //NameOfTable
                    TABLE_BingoBonusTable,
                    //ContentValues
                    contentValues,
                    //Column for where clause
                    "bonusid " + " = ?",
                    //Value for where clause
                    new String[]{viewbonus_id}
            );
        } catch (Exception e) {
            Log.e("updatebingobonus", e.toString());
            Crashlytics.logException(e);
        }
    }

    // To get current max level score value
    public int getMaxScoreValue(int value) {
        // Finds the highest max_score threshold not above value among rows whose lock_status is
        // 'L'. For example, thresholds 20, 50 and 80 with value 60 give 50. When no threshold
        // qualifies, MAX yields NULL, which is read here as 0. The handle is left open.
        db = databaseHelper.getWritableDatabase();
        int max_score_value = 0;
        try {
            String query = "select max(max_score) from " + DatabaseConnectionHelper.TABLE_game_score_prizedisplay_relation + " where max_score <=" + value + " and lock_status='L'";
            Cursor c = db.rawQuery(query, null);
            if (c != null) {
                if (c.moveToNext()) {
                    max_score_value = c.getInt(0);
                }
                c.close();
            } else
                Log.d("no cursor value", " c=null");
        } catch (Exception e) {
            Log.e("err:BingogetMaxScoreVal", e.getMessage());
            Crashlytics.logException(e);
        }
        return max_score_value;
    }

    // To get image array based on level score value
    public Integer[] getImageArray(int max_score, int totalizedsize, int Extra, SharedPreferences prizeSharedPre) {
        // Loads the six unlock flags into fields first, because arrangePrizeItems decides from
        // them whether to show a toast. If anything in the try throws, the caller gets the initial
        // array, with all totalizedsize slots null.
        coinBagFlag = prizeSharedPre.getBoolean("bingo_coin_bag_flag", false);
        silver_flag = prizeSharedPre.getBoolean("bingo_silver_flag", false);
        gold_flag = prizeSharedPre.getBoolean("bingo_gold_flag", false);
        platinum_flag = prizeSharedPre.getBoolean("bingo_platinum_flag", false);
        diamond_flag = prizeSharedPre.getBoolean("bingo_diamond_flag", false);
        magic_chest_flag = prizeSharedPre.getBoolean("bingo_magic_chest_flag", false);

        Integer[] thumbIds = new Integer[totalizedsize];
        Cursor c;
        db = databaseHelper.getWritableDatabase();

        int coin_bag;
        int silver;
        int gold;
        int platinum;
        int diamond;
        int magic_chest;

        try {
            String query = "select coin_bag, silver, gold, platinum, diamond, magic_chest from "
                    + DatabaseConnectionHelper.TABLE_game_score_prizedisplay_relation +
                    " where max_score =" + max_score;
            c = db.rawQuery(query, null);
            // If several rows match, each pass overwrites the values, so the last row's
            // percentages are used.
            if (c.moveToFirst()) {
                do {
                    coin_bag = c.getInt(c.getColumnIndex("coin_bag"));
                    silver = c.getInt(c.getColumnIndex("silver"));
                    gold = c.getInt(c.getColumnIndex("gold"));
                    platinum = c.getInt(c.getColumnIndex("platinum"));
                    diamond = c.getInt(c.getColumnIndex("diamond"));
                    magic_chest = c.getInt(c.getColumnIndex("magic_chest"));
                } while (c.moveToNext());
            } else {
                // With no matching row every share is 0, which arrangePrizeItems turns into a grid
                // of only coin bags.
                coin_bag = silver = gold = platinum = diamond = magic_chest = 0;
            }
            c.close();

            thumbIds = arrangePrizeItems(totalizedsize, coin_bag, silver, gold, platinum, diamond, magic_chest, prizeSharedPre);

        } catch (Exception e) {
            Log.e("err:/Dbhelp/getMaxScore", e.getMessage());
        }
        return thumbIds;
    }

    // To arrange prize items based on max level score value
    private Integer[] arrangePrizeItems(int totalizedsize, int coin_bag, int silver,
                                        int gold, int platinum, int diamond, int magic_chest, SharedPreferences prizeSharedPre) {
        // The percentages are assumed to total no more than 100. The fill loops stop when the
        // slots are full, since rounding up small shares can give more icons than slots.
        Integer[] thumbIds = new Integer[totalizedsize];

        // converting percentage value to number of icons Examples: for 2 we set the max level
        //to 20 and for score value 80% icons,overall size =10 ,so it shows 8 what about the 2 value
        // so we change the pecentage level to values that means 20 becomes the 2(that is number of icons)
        // it is same for each images.


        float cbag = (float) (coin_bag * totalizedsize) / 100;
        // Each share is percent × slots ÷ 100. With 10 slots, 50% coin bags, 30% silver and 20%
        // gold give 5.0, 3.0 and 2.0, which fill 5, 3 and 2 slots.
        float ag = (float) (silver * totalizedsize) / 100;
        float gld = (float) (gold * totalizedsize) / 100;
        float pltm = (float) (platinum * totalizedsize) / 100;
        float dmnd = (float) (diamond * totalizedsize) / 100;
        float mchest = (float) (magic_chest * totalizedsize) / 100;

        //checking for if the percentage value is minimum -- so we want to show atleast
        // one icon for the image.

        if (cbag < 2) {
            // Counts below 2 are rounded up, so any non-zero share shows at least one icon. For
            // example, 5% of 10 slots is 0.5, which becomes 1. This rounding can make the total
            // slightly more than the number of slots; the last icons then find no slot.
            cbag = (float) Math.ceil(cbag);
        }
        // Only counts under 2 are rounded up. From 2 upward, the (int) casts in the fill loops
        // truncate, so 1.5 becomes 2 slots but 2.5 fills only 2.
        if (ag < 2) {
            ag = (float) Math.ceil(ag);
        }
        if (gld < 2) {
            gld = (float) Math.ceil(gld);
        }
        if (pltm < 2) {
            pltm = (float) Math.ceil(pltm);
        }
        if (dmnd < 2) {
            dmnd = (float) Math.ceil(dmnd);
        }
        if (mchest < 2) {
            mchest = (float) Math.ceil(mchest);
        }

        //when no image has any share, fill all slots with coin bags
        if (cbag == 0 && ag == 0 && gld == 0 && pltm == 0 && dmnd == 0 && mchest == 0) {
            // The fill loops below then add nothing, since every count is 0, so the array stays
            // all coin bags. getImageArray reaches this case when no prize row matches max_score.
            for (int i = 0; i < totalizedsize; i++) {
                thumbIds[i] = R.drawable.coin_bag;
            }
        }

        // Index of the next free slot, shared by the fill loops so that each prize kind starts
        // where the previous one stopped. Coin bags go first, from index 0.
        int limit = 0;

        //Shows all items with amount in according to % in max_levle_value

        for (int i = 0; i < (int) cbag; i++) {
            thumbIds[i] = R.drawable.coin_bag;
            limit++;
        }
        for (int i = 0; i < (int) ag && limit < totalizedsize; i++) {
            // The toast is shown and the flag is saved with apply, which writes in the background.
            // The field stays false, so this repeats for each silver icon placed in this call.
            if (!silver_flag) {
                Toast.makeText(context, R.string.toast_silver_unlocked, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = prizeSharedPre.edit();
                editor.putBoolean("bingo_silver_flag", true);
                editor.apply();
            }
            thumbIds[limit] = R.drawable.silver;
            limit++;
        }
        for (int i = 0; i < (int) gld && limit < totalizedsize; i++) {
            if (!gold_flag) {
                Toast.makeText(context, R.string.toast_gold_unlocked, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = prizeSharedPre.edit();
                editor.putBoolean("bingo_gold_flag", true);
                editor.apply();
            }
            thumbIds[limit] = R.drawable.gold;
            limit++;
        }
        for (int i = 0; i < (int) pltm && limit < totalizedsize; i++) {
            if (!platinum_flag) {
                Toast.makeText(context, R.string.toast_platinum_unlocked, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = prizeSharedPre.edit();
                editor.putBoolean("bingo_platinum_flag", true);
                editor.apply();
            }
            thumbIds[limit] = R.drawable.platinum;
            limit++;
        }
        for (int i = 0; i < (int) dmnd && limit < totalizedsize; i++) {
            if (!diamond_flag) {
                Toast.makeText(context, R.string.toast_diamond_unlocked, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = prizeSharedPre.edit();
                editor.putBoolean("bingo_diamond_flag", true);
                editor.apply();
            }
            thumbIds[limit] = R.drawable.diamond;
            limit++;
        }
        for (int i = 0; i < (int) mchest && limit < totalizedsize; i++) {
            if (!magic_chest_flag) {
                Toast.makeText(context, R.string.toast_chest_unlocked, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = prizeSharedPre.edit();
                editor.putBoolean("bingo_magic_chest_flag", true);
                editor.apply();
            }
            thumbIds[limit] = R.drawable.magic_chest;
            limit++;
        }
        // Slots that no loop reaches stay null. For example, 10 slots with only 30% silver give 3
        // silver icons followed by 7 nulls.
        return thumbIds;
    }

    // To Get Bonus Rate value based on bonus_id
    public int getBonusRate(String bon) {
        // Looks up the rate for the mapped bonus id in BonusDetails and returns 0 when no row
        // matches or the query fails. It runs on the db field without fetching a handle, so an
        // earlier call must have left db open. A null name throws at getbonus_id, before the try.
        String c;
        Cursor cursor;
        c = getbonus_id(bon);
        String query;
        int rate = 0;
        try {
            query = "SELECT rate from BonusDetails where bonus_id='" + c + "'";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToNext()) {
                rate = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("err:getBonusRate", e.getMessage());
        }
        return rate;
    }

    // Get bonus id based on bonus_design
    private String getbonus_id(String tbdes) {
        // createBonusTable and updateBonusDetails rely on this mapping: coin_bag through
        // magic_chest become b_1 through b_6 in that order, and any other name gives null.
        String bdes = null;
        switch (tbdes) {
            case "coin_bag":
                bdes = "b_1";
                break;
            case "silver":
                bdes = "b_2";
                break;
            case "gold":
                bdes = "b_3";
                break;
            case "platinum":
                bdes = "b_4";
                break;
            case "diamond":
                bdes = "b_5";
                break;
            case "magic_chest":
                bdes = "b_6";
                break;
        }
        return bdes;
    }
}
