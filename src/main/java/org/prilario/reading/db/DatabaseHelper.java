/*
 * Opens the app's SQLite database through SQLiteOpenHelper. Instead of building tables in
 * onCreate, it replaces a newly created file with a prebuilt copy from the assets, and it runs
 * numbered raw-resource SQL scripts when the stored schema version is older than the current one.
 * The constructor drives all of this: it opens the database once so the helper's callbacks record
 * which case applies in instance flags, closes that handle, and then acts on those flags. The
 * public string constants name the tables and columns. Open handles are counted in onOpen, and the
 * helper is only really closed when that count returns to zero.
 */
package org.prilario.reading.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * onCreate and onUpgrade here only set flags, so neither callback runs schema SQL; the
 * create-or-migrate work happens in the constructor after getReadableDatabase has returned.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Used both as the database file name and as the asset name that copyDatabase opens, so the
	 * bundled asset must carry exactly this name.
	 */
	private static final String DATABASE_NAME = "amritalearning_mobile";
	private static final int DATABASE_VERSION = 88;
	/**
	 * Static and reassigned by every constructor call from Context.getDatabasePath, so
	 * copyDatabase and setDatabaseVersion write to and reopen the same path the helper opens.
	 */
	private static File DATABASE_FILE;

	public static final String TABLE_LOCALE_MASTER = "locale_master";
	public static final String TABLE_LESSON_MASTER = "lesson_master";
	public static final String TABLE_LESSON_TAB_DETAILS = "lesson_tab_details";
	public static final String TABLE_LESSON_TAB_CONTENT = "lesson_tab_content";
	public static final String TABLE_VOCABULARY_TYPE_MASTER = "vocabulary_type_master";
	public static final String TABLE_VOCABULARY_MASTER = "vocabulary_master";
	public static final String TABLE_LOCALE_LEVEL_REL = "lesson_locale_level_rel";
	public static final String TABLE_LEVEL_MASTER = "level_master";
	public static final String TABLE_LESSON_VOCABULARY_REL = "lesson_vocabulary_rel";
	public static final String TABLE_PROFILE = "profile";
	public static final String TABLE_EXERCISE_QUESTION = "exercise_question";
	public static final String TABLE_QUESTION_CHOICE = "question_choice";
	public static final String TABLE_DRAGDROP_USERLOG = "drag_drop_userlog";
	public static final String TABLE_USER_QUESTION_LOG = "user_question_log";
	public static final String TABLE_USER_TAB_PASS_LOG = "user_tab_pass_log";
	public static final String TABLE_USER_LESSON_PASS_LOG = "user_lesson_pass_log";
	public static final String TABLE_USER_LEVEL_PASS_LOG = "user_level_pass_log";
	public static final String TABLE_QUESTION_ANSWER_STATUS = "question_answered_status";
	public static final String TABLE_GAME_MASTER = "GameMaster";
	public static final String TABLE_VOCAB_MASTER = "vocab_master";
	public static final String TABLE_TERM_MASTER = "term_master";
	public static final String TABLE_VOCAB_TERM_REL = "vocab_term_rel";
	public static final String TABLE_LESSON_TERM_REL = "lesson_term_rel";
	public static final String TABLE_LESSON_PRE_REQUISITE_ID = "lesson_pre_requisite_id";
	public static final String TABLE_TAB_PRE_REQUISITE_ID = "tab_pre_requisite_id";
	public static final String TABLE_LESSON_DOWNLOAD_LOG = "lesson_download_log";
	public static final String TABLE_SI_WORD_MASTER = "si_word_master";
	public static final String TABLE_SI_WORD_FEATURE_MASTER = "si_word_feature_master";
	public static final String TABLE_SI_USR_TEST_DTL = "si_user_test_dtl";
	public static final String TABLE_USER_SPELLING_INVENTORY_DTL="user_spelling_inventory_dtl";
	
	// si_word_feature_master, si_word_master, si_user_test_dtl
	public static final String SI_WORD_FEATURE_MASTER_ID = "_id";
	public static final String SI_WORD_FEATURE_MASTER_NAME = "feature_name";
	
	/**
	 * word_id is the column name in si_word_master, si_user_test_dtl and the spelling inventory
	 * table, as their CREATE statements below declare.
	 */
	public static final String SI_WORD_ID = "word_id";
	public static final String SI_WORD_NAME = "word_name";
	public static final String SI_TEST_ID = "test_id";
	/**
	 * si_user_test_dtl has no _id column; transaction_id is its autoincrement primary key, per
	 * CREATE_TABLE_SI_USR_TEST_DTL.
	 */
	public static final String SI_USR_DTL_TRANS_ID = "transaction_id";
	public static final String SI_USR_DTL_TEST_ID = "test_id";
	public static final String SI_USR_DTL_WORD_ID = "word_id";
	public static final String SI_USR_DTL_USR_ID = "user_id";
	public static final String SI_USR_DTL_TEST_ATTMPT_COUNT = "test_attempt_count";
	public static final String SI_USR_DTL_FEATURE_DTL = "feature_id";
	public static final String SI_USR_DTL_USD_CORRECTLY = "used_correctly";
	public static final String SI_USR_DTL_RESET_FLG = "reset_flag";
	
	
	// User Spelling Inventory
	public static final String U_SPELLING_INVENTORY_DTL_ID = "_id";
	public static final String U_SPELLING_INVENTORY_DTL_USER_ID = "user_name";
	public static final String U_SPELLING_INVENTORY_DTL_WORD_ID = "word_id";
	public static final String U_SPELLING_INVENTORY_DTL_WORD = "word";
	public static final String U_SPELLING_INVENTORY_DTL_INITIAL = "initial";
	public static final String U_SPELLING_INVENTORY_DTL_FINAL = "final";
	public static final String U_SPELLING_INVENTORY_DTL_S_VOWELS = "s_vowels";
	public static final String U_SPELLING_INVENTORY_DTL_DIAGRAPHS = "diagraphs";
	public static final String U_SPELLING_INVENTORY_DTL_BLENDS = "blends";
	public static final String U_SPELLING_INVENTORY_DTL_L_VOWELS = "l_vowels";
	public static final String U_SPELLING_INVENTORY_DTL_O_VOWELS = "o_vowels";
	public static final String U_SPELLING_INVENTORY_DTL_WORD_SPELLD_CORRTLY = "word_spelled_correctly";
	
	
	// Profile
	public static final String PROFILE_ID = "_id";
	/**
	 * user_id is declared VARCHAR(10) in profile, while question_answered_status and
	 * si_user_test_dtl declare their user_id as INTEGER.
	 */
	public static final String PROFILE_USER_ID = "user_id";
	public static final String PROFILE_FULL_EN_ALBT_KNOWN = "full_en_alphabet_known";
	public static final String PROFILE_LOCALE = "locale_id";
	public static final String PROFILE_GRADE = "grade";
	public static final String PROFILE_GRADED_COUNTRY = "graded_country";
	public static final String PROFILE_LEVEL = "level";

	// Locale
	public static final String LOCALE_ID = "_id";
	public static final String LOCALE_NAME = "locale_name";
	/**
	 * CREATE_LOCALE_MASTER limits this column to 'A' or 'D' through a check constraint and makes
	 * it NOT NULL.
	 */
	public static final String LOCALE_STATUS = "locale_status";

	// Level
	public static final String LEVEL_ID = "_id";
	public static final String LEVEL_LOCALE_ID = "locale_id";
	public static final String LEVEL_NAME = "level_name";
	public static final String LEVEL_STATUS = "level_status";
	public static final String LEVEL_DESCRIPTION = "level_description";
	public static final String LEVEL_ORDER = "level_order";
	/**
	 * level_master keeps both its own _id and a separate level_id column, and CREATE_LEVEL_MASTER
	 * declares level_id as REAL rather than INTEGER.
	 */
	public static final String LEVEL_LEVEL_ID = "level_id";
	public static final String LEVEL_TERM_ID = "term_id";
	public static final String LEVEL_EN_VIDEO = "level_en_video";
	public static final String LEVEL_SP_VIDEO = "level_sp_video";

	// Question Master
	public static final String EXERCISE_QUESTION_ID = "_id";
	public static final String EXERCISE_QUESTION_lESSON_TAB_ID = "lesson_tab_id";
	public static final String EXERCISE_QUESTION_TEXT = "qn_text";
	public static final String EXERCISE_QUESTION_IMAGE = "qn_image";
	public static final String EXERCISE_QUESTION_HINT = "qn_hint";
	public static final String EXERCISE_QUESTION_LAYOUT = "qn_layout";
	public static final String EXERCISE_QUESTION_TYPE = "qn_type";
	public static final String EXERCISE_QUESTION_AUDIO = "qn_audio";
	public static final String EXERCISE_QUESTION_ANS_TYPE = "ans_type";
	public static final String EXERCISE_QUESTION_ORDER = "qn_order";
	public static final String EXERCISE_QUESTION_STATUS = "qn_status";

	// Question Answer Status
	public static final String QUESTION_ANSWER_STATUS_ID="_id";
	public static final String QUESTION_ANSWER_STATUS_USER_ID="user_id";
	public static final String QUESTION_ANSWER_STATUS_QUESTION_ID="qn_id";
	public static final String QUESTION_ANSWER_STATUS_ANS_CORRECT="ans_correct";
	// Question Choice
	public static final String QUESTION_CHOICE_ID = "_id";
	public static final String QUESTION_CHOICE_QUESTION_ID = "qn_id";
	public static final String QUESTION_CHOICE_DATA = "choice_data";
	public static final String QUESTION_CHOICE_CORRECT = "choice_correct";
	public static final String QUESTION_CHOICE_ORDER = "choice_order";
	public static final String QUESTION_CHOICE_STATUS = "choice_status";

	// Lesson Locale Level Relation
	public static final String LOCALE_LEVEL_REL_LESSON_ID = "locale_id";
	public static final String LOCALE_LEVEL_REL_LOCALE_ID = "locale_id";

	// Lesson Master
	public static final String LESSON_ID = "_id";
	public static final String LESSON_NAME = "lesson_name";
	public static final String LESSON_DESCRIPTION = "lesson_description";
	public static final String PASS_PERCENTAGE = "lesson_pass_percentage";
	public static final String LESSON_ICON = "lesson_icon";
	public static final String LESSON_STORY_TAB = "lesson_story_tab";
	public static final String LESSON_STATUS = "lesson_status";

	// Lesson Tab Relation
	public static final String LESSON_TAB_ID = "_id";
	public static final String LESSON_TAB_LESSON_ID = "lesson_id";
	public static final String LESSON_TAB_STATUS = "tab_status";
	public static final String LESSON_TAB_NAME = "tab_name";
	public static final String LESSON_TAB_DESCRIPTION = "tab_description";
	public static final String LESSON_TAB_ICON = "tab_icon";
	public static final String LESSON_TAB_TYPE = "content_type";
	public static final String LESSON_TAB_ORDER = "tab_order";

	// Lesson Content Tab
	public static final String LESSON_TAB_CONTENT_ID = "_id";
	public static final String LESSON_TAB_CONTENT_LESSON_TAB_ID = "lesson_tab_id";
	public static final String LESSON_TAB_CONTENT_TAB_CONTENT = "tab_content";
	public static final String LESSON_TAB_CONTENT_TAB_IMAGE = "tab_image";
	public static final String LESSON_TAB_CONTENT_TAB_VIDEO = "tab_video";
	public static final String LESSON_TAB_CONTENT_TAB_AUDIO = "tab_audio";
	public static final String LESSON_TAB_CONTENT_ORDER = "content_order";
	public static final String LESSON_TAB_CONTENT_STATUS = "content_status";

	// Vocab Master
	public static final String VOCAB_ID = "_id";
	public static final String VOCAB_NAME = "vocab_name";
	public static final String VOCAB_STATUS = "vocab_status";
	public static final String VOCAB_DESCRIPTION = "vocab_description";
	public static final String VOCAB_WEIGHT = "vocab_weight";

	public static final String VOCAB_TERM_REL_ID = "_id";
	public static final String VOCAB_TERM_REL_TERM_ID = "term_id";
	public static final String VOCAB_TERM_REL_VOCAB_ID = "vocab_id";
	public static final String VOCAB_TERM_REL_WEIGHT = "weight";
	public static final String VOCAB_TERM_REL_DISPLAY = "display";

	public static final String TERM_ID = "_id";
	public static final String TERM_NAME = "term_name";
	public static final String TERM_WEIGHT = "term_weight";
	public static final String TERM_DESCRIPTION = "term_description";
	public static final String TERM_STATUS = "term_status";

	public static final String LESSON_TERM_REL_ID = "_id";
	public static final String LESSON_TERM_REL_LESSON_ID = "lesson_id";
	public static final String LESSON_TERM_REL_TERM_ID = "term_id";
	public static final String LESSON_TERM_REL_WEIGHT = "weight";

	public static final String LESSON_PRE_REQUISITE_ID_ID = "_id";
	public static final String LESSON_PRE_REQUISITE_ID_LESSON_ID = "lesson_id";
	public static final String LESSON_PRE_REQUISITE_ID_PRE_REQUSITE_LESSON_ID = "pre_requsite_lesson_id";
	public static final String LESSON_PRE_REQUISITE_ID_PRE_REQUSITE_LESSON_CONDITION = "pre_requsite_lesson_condition";

	public static final String TAB_PRE_REQUISITE_ID_ID = "_id";
	public static final String TAB_PRE_REQUISITE_ID_LESSON_TAB_ID = "lesson_tab_id";
	public static final String TAB_PRE_REQUISITE_ID_PRE_REQUSITE_TAB_ID = "pre_requsite_tab_id";

	// Vocabulary Master
	public static final String VOC_TYPE_ID = "vocab_type_id";
	public static final String VOC_WORD = "voc_word";
	public static final String VOC_DESCRIPTION = "voc_description";
	public static final String VOC_IMAGE = "voc_image";
	public static final String VOC_WORD_AUDIO = "voc_word_audio";
	public static final String VOC_DESC_AUDIO = "voc_desc_audio";
	public static final String VOC_STATUS = "voc_status";

	// Lesson Download Log
	public static final String LESSON_DOWNLOAD_LOG_ID = "_id";
	public static final String LESSON_DOWNLOAD_LOG_LESSON_ID = "lesson_id";
	public static final String LESSON_DOWNLOAD_LOG_USER_ID = "user_id";
	public static final String LESSON_DOWNLOAD_LOG_DATE_TIME = "date_time";
	public static final String LESSON_DOWNLOAD_LOG_STATUS = "status";
	public static final String LESSON_DOWNLOAD_LOG_VERSION_ID = "version_id";

	// GameMaster
	public static final String GAME_MASTER_NAME = "game_name";
	public static final String GAME_MASTER_TYPE = "game_type";
	public static final String GAME_MASTER_LEVEL = "game_level";
	public static final String GAME_MASTER_ORDER = "game_order";
	public static final String GAME_MASTER_ICON = "game_icon";
	public static final String GAME_MASTER_STATUS = "game_status";
	public static final String GAME_MASTER_DESC = "game_desc";

	// Drag Drop Userlog
	public static final String DRAGDROP_USERLOG_USERID = "user_id";
	public static final String DRAGDROP_USERLOG_GAMELESSON_ID = "lesson_id";
	public static final String DRAGDROP_USERLOG_GAMEATTEMPTCOUNT = "score";
	public static final String DRAGDROP_USERLOG_WORD_ID = "word_id";
	public static final String DRAGDROP_USERLOG_CHOICEID = "choice_id";
	public static final String DRAGDROP_USERLOG_WORD_IMAGE = "word_image";
	public static final String DRAGDROP_USERLOG_ANSWERSTATUS = "correct_answer";
	public static final String DRAGDROP_USERLOG_ATTEMPTCOUNT = "attempt_count";
	public static final String DRAGDROP_USERLOG_SCORE = "score";

	// User Question Log
	public static final String USER_QUESTION_LOG_ID = "_id";
	public static final String USER_QUESTION_LOG_QN_ID = "qn_id";
	public static final String USER_QUESTION_LOG_DATE_TIME = "date_time";
	public static final String USER_QUESTION_LOG_ATTEMPT_COUNT = "attempt_count";
	public static final String USER_QUESTION_LOG_SESSION_COUNT = "session_count";
	public static final String USER_QUESTION_LOG_HINT_USED = "hint_used";
	public static final String TUSER_QUESTION_LOG_USER_ID = "user_id";
	public static final String TUSER_QUESTION_LOG_ANS_CORRECT = "ans_correct";

	// User Tab Pass Log
	public static final String USER_TAB_PASS_LOG_ID = "_id";
	public static final String USER_TAB_PASS_LOG_USER_ID = "user_id";
	public static final String USER_TAB_PASS_LOG_LESSON_TAB_ID = "lesson_tab_id";
	public static final String USER_TAB_PASS_LOG_STATUS_CHANGE_TIME = "status_change_date";
	public static final String USER_TAB_PASS_LOG_TAB_USAGE_STATUS = "tab_usage_status";
	public static final String USER_TAB_PASS_LOG_ATTEMPT_COUNT = "attempt_count";

	// User lesson Pass Log
	public static final String USER_LESSON_PASS_LOG_ID = "_id";
	public static final String USER_LESSON_PASS_LOG_USER_ID = "user_id";
	public static final String USER_LESSON_PASS_LOG_LESSON_ID = "lesson_id";
	public static final String USER_LESSON_PASS_LOG_STATUS_CHANGE_TIME = "status_change_date";
	public static final String USER_LESSON_PASS_LOG_LESSON_PASS_STATUS = "lesson_pass_status";
	public static final String USER_LESSON_PASS_LOG_ATTEMPT_COUNT = "attempt_count";
	public static final String USER_LESSON_PASS_LOG_LESSON_SCORE = "lesson_score";

	// User Level Pass Log
	public static final String USER_LEVEL_PASS_LOG_ID = "_id";
	public static final String USER_LEVEL_PASS_LOG_USER_ID = "user_id";
	public static final String USER_LEVEL_PASS_LOG_LEVEL_ID = "level_id";
	public static final String USER_LEVEL_PASS_LOG_STATUS_CHANGE_TIME = "status_change_date";
	public static final String USER_LEVEL_PASS_LOG_PASS_USAGE_STATUS = "level_pass_status";
	public static final String USER_LEVEL_PASS_LOG_ATTEMPT_COUNT = "attempt_count";
	public static final String USER_LEVEL_PASS_LOG_LEVEL_SCORE = "level_score";

	private Context context;
	/**
	 * Both are copied from onUpgrade's arguments so that doUpgrade, which runs after the callback
	 * has returned, knows the version range to walk.
	 */
	private int oldVersionC;
	private int newVersionC;
	/**
	 * Set by onCreate when the helper has just made a new, empty file; the constructor then
	 * overwrites that file from the assets, and copyDatabase clears the flag.
	 */
	private boolean mInvalidDatabaseFile = false;
	/**
	 * Set by onUpgrade and not cleared anywhere in this class; the constructor reads it once to
	 * decide whether to run doUpgrade.
	 */
	private boolean mIsUpgraded = false;
	/**
	 * Incremented in onOpen and decremented in close; close only passes through to
	 * SQLiteOpenHelper.close when the count reaches 0.
	 */
	private int mOpenConnections = 0;

	/**
	 * SQLite ignores the sizes in types such as INTEGER(2) and VARCHAR(100), so only the check
	 * constraints, NOT NULL and primary keys in these statements actually restrict stored values.
	 */
	private static final String CREATE_LOCALE_MASTER = "CREATE TABLE IF NOT  EXISTS  locale_master"
			+ " ( _id INTEGER(2) PRIMARY KEY, " + " locale_name VARCHAR(100) NOT NULL, "
			+ " locale_status VARCHAR(2) check(locale_status = 'A' or locale_status = 'D') NOT NULL);";

	private static final String CREATE_LESSON_MASTER = " CREATE TABLE IF NOT  EXISTS  lesson_master"
			+ " ( _id INTEGER(5) PRIMARY KEY, " + " lesson_name VARCHAR(100) NOT NULL, "
			+ " lesson_description VARCHAR(200) , " + " lesson_icon VARCHAR(200) , "
			+ " lesson_pass_percentage INTEGER , "
			+ " lesson_status VARCHAR(2) check(lesson_status = 'A' or lesson_status = 'D') NOT NULL);";

	private static final String CREATE_LESSON_TAB_DETAILS = "CREATE TABLE IF NOT  EXISTS  lesson_tab_details"
			+ " ( _id INTEGER PRIMARY KEY, " + " lesson_id INTEGER(5) NOT NULL, "
			+ " tab_name VARCHAR(100) NOT NULL, " + " tab_description VARCHAR(200), "
			+ " tab_icon VARCHAR(50), " + " content_type VARCHAR(50) NOT NULL, " + " tab_order INTEGER(5), "
			+ " tab_status VARCHAR(2) check(tab_status = 'A' or tab_status = 'D') NOT NULL );";

	private static final String CREATE_LESSON_TAB_CONTENT = "CREATE TABLE IF NOT  EXISTS  lesson_tab_content"
			+ " ( _id INTEGER PRIMARY KEY, " + " lesson_tab_id INTEGER NOT NULL, " + " tab_content TEXT, "
			+ " tab_image VARCHAR(100), " + " tab_audio VARCHAR(100), " + " tab_video VARCHAR(100) );";

	private static final String CREATE_VOCABULARY_TYPE_MASTER = "CREATE TABLE IF NOT  EXISTS  vocabulary_type_master"
			+ " ( _id INTEGER PRIMARY KEY, " + " vocab_type_name VARCHAR(100) NOT NULL, "
			+ " vocab_type_description VARCHAR(300), "
			+ " vocab_type_status VARCHAR(2) check(vocab_type_status = 'A' or vocab_type_status = 'D') NOT NULL );";

	private static final String CREATE_VOCABULARY_MASTER = "CREATE TABLE IF NOT  EXISTS  vocabulary_master"
			+ " ( _id INTEGER PRIMARY KEY, " + " voc_word VARCHAR(500) NOT NULL, "
			+ " voc_description VARCHAR(500), " + " vocab_type_id INTEGER(2), " + " voc_image VARCHAR(100), "
			+ " voc_word_audio VARCHAR(100), " + " voc_desc_audio VARCHAR(100), "
			+ " voc_status VARCHAR(2) check(voc_status = 'A' or voc_status = 'D') NOT NULL );";

	private static final String CREATE_LOCALE_LEVEL_REL = "CREATE TABLE IF NOT  EXISTS  lesson_locale_level_rel"
			+ " ( _id INTEGER PRIMARY KEY, " + " lesson_id INTEGER(5) NOT NULL, "
			+ " locale_id INTEGER(2) NOT NULL, " + " level_id INTEGER(2) NOT NULL, "
			+ " lesson_order INTEGER(5) );";

	/**
	 * Here _id is AUTOINCREMENT, so SQLite never reuses the id of a deleted row. level_status has
	 * no check constraint, unlike the status columns in the locale, lesson, tab, vocabulary,
	 * question and choice tables.
	 */
	private static final String CREATE_LEVEL_MASTER = "CREATE TABLE IF NOT  EXISTS  level_master"
			+ "( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + " level_name VARCHAR ( 100 ) NOT NULL,"
			+ " level_description VARCHAR ( 200 )," + " level_order INTEGER," + " level_id REAL,"
			+ " term_id INTEGER," + " level_en_video VARCHAR ( 10 ),"
			+ " level_sp_video VARCHAR ( 10 )," + " level_status VARCHAR ( 1 ) )";

	private static final String CREATE_LESSON_VOCABULARY_REL = "CREATE TABLE IF NOT  EXISTS  lesson_vocabulary_rel"
			+ " ( _id INTEGER PRIMARY KEY, " + " lesson_id INTEGER(5) NOT NULL, " + " voc_id INTEGER NOT NULL );";

	/**
	 * level is REAL and defaults to 10000 when an insert omits it. graded_country accepts only
	 * 'US' or 'Other', but NULL still passes because a check that evaluates to NULL does not fail,
	 * and the same applies to full_en_alphabet_known.
	 */
	private static final String CREATE_PROFILE = " CREATE TABLE IF NOT  EXISTS  profile"
			+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + " user_id VARCHAR(10) NOT NULL, "
			+ " locale_id INTEGER , "
			+ " full_en_alphabet_known VARCHAR(2) check(full_en_alphabet_known = 'Y' or full_en_alphabet_known = 'N') ,"
			+ " grade INTEGER," + " graded_country VARCHAR "
			+ " check(graded_country = 'US' or graded_country = 'Other' )," + " level REAL DEFAULT 10000 );";

	private static final String CREATE_EXERCISE_QUESTION = "CREATE TABLE IF NOT  EXISTS  exercise_question"
			+ " ( _id INTEGER PRIMARY KEY, " + " lesson_tab_id INTEGER NOT NULL, " + " qn_text VARCHAR(500), "
			+ " qn_image VARCHAR(100), " + " qn_hint VARCHAR(500), " + " qn_layout VARCHAR(10), "
			+ " qn_type VARCHAR(10), " + " qn_audio VARCHAR(100), " + " ans_type VARCHAR(10), "
			+ " qn_order INTEGER, "
			+ " qn_status VARCHAR(2) check(qn_status = 'A' or qn_status = 'D') NOT NULL );";

	private static final String CREATE_QUESTION_CHOICE = "CREATE TABLE IF NOT  EXISTS  question_choice"
			+ " ( _id INTEGER PRIMARY KEY, " + " qn_id INTEGER NOT NULL, " + " choice_data VARCHAR(500), "
			+ " choice_correct INTEGER(1), " + " choice_order INTEGER(10), "
			+ " choice_status VARCHAR(2) check(choice_status = 'A' or choice_status = 'D') NOT NULL );";

	private static final String CREATE_SI_WORD_MASTER = " CREATE TABLE IF NOT  EXISTS  si_word_master"
			+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + " word_id INTEGER NOT NULL, "
			+ " word_name VARCHAR , " + " test_id INTEGER NOT NULL);";
	private static final String CREATE_SI_WORD_FEATURE_MASTER = " CREATE TABLE IF NOT  EXISTS  si_word_feature_master"
			+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " feature_name VARCHAR(10) NOT NULL );";
	/**
	 * Every column except the key is NOT NULL, so an insert must supply user, test, word, attempt
	 * count, feature, used_correctly and reset_flag values.
	 */
	private static final String CREATE_TABLE_SI_USR_TEST_DTL = " CREATE TABLE IF NOT  EXISTS  si_user_test_dtl"
			+ " ( transaction_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " user_id INTEGER NOT NULL, "
			+ " test_id INTEGER NOT NULL, "
			+ " word_id INTEGER NOT NULL, "
			+ " test_attempt_count INTEGER NOT NULL, "
			+ " feature_id INTEGER NOT NULL, "
			+ " used_correctly INTEGER NOT NULL, "
			+ " reset_flag INTEGER NOT NULL );";
	
	/**
	 * ans_correct is the only nullable column; user_id and qn_id must always be given.
	 */
	private static final String CREATE_QUESTION_ANSWER_STATUS = "CREATE TABLE IF NOT  EXISTS  question_answered_status"
			+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " user_id INTEGER NOT NULL, "
			+ " qn_id INTEGER NOT NULL, " + " ans_correct INTEGER);";

	private static final String CREATE_USER_SPELLING_INVENTORY_DTL=" CREATE TABLE IF NOT  EXISTS  user_spelling_inventory_dtl"
			+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " user_name VARCHAR(10) NOT NULL, "
			+ " word_id INTEGER NOT NULL, "
			+ " word VARCHAR NOT NULL, "
			+ " initial INTEGER , "
			+ " final INTEGER , "
			+ " s_vowels INTEGER, " 
			+ " diagraphs INTEGER  "  
	 		+ " blends INTEGER  " 
			+ " l_vowels INTEGER  "  
			+ " o_vowels INTEGER  "  		 
			+ " word_spelled_correctly INTEGER  "  
			+");";

	
	/**
	 * Opens the database once only to trigger the helper's callbacks, then acts on the flags they
	 * set: it copies the asset file if onCreate ran, or runs migration scripts if onUpgrade ran.
	 * Only SQLiteException is caught; a RuntimeException thrown by readAndExecuteSQLScript leaves
	 * the constructor.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Resolved before the first open so that copyDatabase and setDatabaseVersion, called later
		// in this constructor, already have the path.
		DATABASE_FILE = this.context.getDatabasePath(DATABASE_NAME);

		SQLiteDatabase db = null;
		try {
			// For a missing file the helper calls onCreate and then stores version 88. For a
			// stored version below 88 it calls onUpgrade and stores 88. At 88 neither callback
			// runs. In every case onOpen runs and increments mOpenConnections.
			db = this.getReadableDatabase();
			if (db != null) {
				// This closes the SQLiteDatabase handle itself rather than calling the helper's
				// close(), so the mOpenConnections increment from onOpen is not undone here.
				db.close();
			}

			// Runs only after the handle above is closed, so the file onCreate left empty is
			// replaced while this code holds no open handle to it.
			if (mInvalidDatabaseFile) {
				copyDatabase();
			}

			// The statements in the scripts run on the database that executeSQLScript obtains
			// itself from getReadableDatabase, not on the handle passed here.
			if (mIsUpgraded) {
				// Perform upgrading tasks
				doUpgrade(db);
			}
		} catch (SQLiteException e) {
			// An SQLiteException from opening or from a migration statement is reported here and
			// the constructor returns normally; any migration scripts after the failing one are
			// not run.
			Crashlytics.logException(e);
		} finally {
			// The isOpen check keeps the handle from being closed twice, since the try block
			// normally closes it right after opening.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No tables are built here; the flag tells the constructor to overwrite this new, empty
		// file with the asset copy once getReadableDatabase returns.
		mInvalidDatabaseFile = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rules out the asset copy, so the existing file's contents are kept, and saves the
		// version pair because the scripts only run later, from the constructor.
		mInvalidDatabaseFile = false;
		mIsUpgraded = true;

		oldVersionC = oldVersion;
		newVersionC = newVersion;
	}

	private void doUpgrade(SQLiteDatabase db) {
		// Steps one version at a time. For example, with old 85 and new 88 it looks up
		// from_85_to_86, from_86_to_87 and from_87_to_88 and runs them in that order.
		for (int i = oldVersionC; i < newVersionC; i++) {
			String script_file = String.format("from_%d_to_%d", i, i + 1);
			Log.d("migration", "Looking for migration file: " + script_file);
			// getIdentifier returns 0 when no raw resource has that name, so a version step with
			// no script is logged and skipped rather than failing.
			int id = context.getResources().getIdentifier(script_file, "raw", context.getPackageName());
			if (id != 0) {
				Log.d("migration", "Found, executing");
				readAndExecuteSQLScript(db, context, id);
			} else {
				Log.d("migration", "Not found!");
			}
		}
	}

	/**
	 * Reads the raw resource as text in the platform default charset and hands the reader to
	 * executeSQLScript. An IOException is rethrown unchecked, and the constructor's
	 * SQLiteException catch does not intercept it.
	 */
	private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, Integer id) {
		Resources resources = ctx.getResources();
		try {
			InputStream inputStream = resources.openRawResource(id);
			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			executeSQLScript(db, buffreader);
			buffreader.close();
			inputStream.close();
		} catch (IOException e) {
			throw new RuntimeException("Unable to read SQL script", e);
		}
	}

	/**
	 * Builds each statement from consecutive lines, keeping the newline after each one. For
	 * example, 'ALTER TABLE t' followed by 'ADD COLUMN c INTEGER;' runs as one execSQL call. A
	 * line with spaces after its ';' does not end a statement, and text after the last ';' in the
	 * file is never run.
	 */
	public void executeSQLScript(SQLiteDatabase db, BufferedReader buffreader) throws IOException {
		String line = null;
		StringBuilder statement = new StringBuilder();
		SQLiteDatabase mDb = getReadableDatabase();
		while ((line = buffreader.readLine()) != null) {
			statement.append(line).append("\n");
			// A line ending with ';' completes the current statement
			if (line.endsWith(";")) {
				String stmt = new String(statement);
				Log.d("TAGE " + "migration", "Executing script: " + stmt);
				// An SQLiteException here stops the rest of the script and propagates through
				// doUpgrade up to the constructor's catch.
				mDb.execSQL(stmt);
				// A fresh builder starts the next statement, so text that has already run is not
				// sent again.
				statement = new StringBuilder();
			}
		}
		// Closes the handle obtained at the start of this method, so each script gets its own open
		// and close.
		mDb.close();
	}

	@Override
	public synchronized void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		mOpenConnections++;
		// Foreign key enforcement is a per-connection setting in SQLite, so it has to be set on
		// every open; read-only handles skip it.
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public synchronized void close() {
		// Each close call undoes one counted open, and the helper releases its cached database
		// only once every counted open has been matched.
		mOpenConnections--;
		if (mOpenConnections == 0) {
			super.close();
		}
	}

	/**
	 * Copy the Database from the application's assets folder to a new location
	 */
	public void copyDatabase() {
		AssetManager assets = context.getResources().getAssets();
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			inputStream = assets.open(DATABASE_NAME);
			// FileOutputStream truncates DATABASE_FILE, so the empty file the helper created is
			// replaced rather than appended to.
			outputStream = new FileOutputStream(DATABASE_FILE);
			// Copies in 1024-byte chunks and writes only the length actually read, so a final
			// partial read of, say, 300 bytes writes exactly 300; read returns -1 at the end of
			// the asset.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// A failed copy is only reported; the method still goes on to setDatabaseVersion and
			// clears mInvalidDatabaseFile.
			Crashlytics.logException(e);
		} finally {
			// Each stream is closed in its own try block, so a failure while closing the input
			// still lets the output be closed.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Crashlytics.logException(e);
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Crashlytics.logException(e);
				}
			}
		}

		// Since the database file has just been copied from the assets,
		// we'll set the database version
		setDatabaseVersion();
		mInvalidDatabaseFile = false;
	}

	/**
	 * Opens the copied file directly, outside the helper, and stamps it with version 88. The
	 * helper compares this stored value on the next open, so it calls neither onCreate nor
	 * onUpgrade for this file. If the asset carried version 0 instead, a later constructor would
	 * see onCreate again and copy once more.
	 */
	private void setDatabaseVersion() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(DATABASE_FILE.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL("PRAGMA user_version = " + DATABASE_VERSION);
		} catch (SQLiteException e) {
			// A failure here is only reported, which leaves the file's previous user_version in
			// place.
			Crashlytics.logException(e);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
}
