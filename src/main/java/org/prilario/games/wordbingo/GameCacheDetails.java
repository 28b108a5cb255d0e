/*
 * Reads the logged-in user, lesson id and tab id from shared preferences once, at construction,
 * and exposes them with the board settings for that lesson. The lesson id picks a stopper count
 * and tile dimension, which getStoopercount writes into static fields shared by all instances.
 * getMatrix_tile_dimension_value calls it first so the dimension matches the lesson. Every lesson
 * gets dimension 3, and only lesson 2 gets a stopper count of 1.
 */
package org.prilario.games.wordbingo;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Random;

import org.prilario.reading.R;

public class GameCacheDetails {
	private static final String LESSON_PREFERENCES = "Lesson";
	private static final String LessonId = "lesson_id";
	public static final String TabId ="tab_id";
	public static Random rand;
	private int lesson_id=-1;
	private static int matrix_tile_dimension_value;
	private static int stoppercount;
	private String usrName;
	private int tabId=0;
	private Context context;
	
	public GameCacheDetails(Context context)
	{
		this.context = context;
		String preferenceName = context.getResources().getString(R.string.sharedPreferenceLogin);
		SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	    // An empty string if no login id has been saved.
	    this.usrName = pref.getString("loginId", "");
		SharedPreferences gamePref=context.getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
	    // Missing preferences give lesson 0 and tab 0, replacing the initial -1; lesson 0 falls to
	    // the default case.
	    lesson_id=gamePref.getInt(LessonId,0);
	    tabId=gamePref.getInt(TabId,0);
	}

	public int getTabId()
	{
		return tabId;
		
	}
	public String getUserDetails()
	{
		return usrName;
		
	}
	public int getLesson_no()
	{
		return lesson_id;
	}

	static int position;
	/**
	 * Both values are static and are set for every lesson before they are read.
	 */
	public int getStoopercount() {

		switch(lesson_id)
		{
			case 1:
				stoppercount=0;
				matrix_tile_dimension_value=3;
				break;
			case 2: 
				stoppercount=1;
				matrix_tile_dimension_value=3;
				break;
			case 3:
				stoppercount=0;
				matrix_tile_dimension_value=3;
				break;
			default:
				stoppercount=0;
				matrix_tile_dimension_value=3;
				break;

		}
		return stoppercount;
	}
	public int getMatrix_tile_dimension_value()
	{
		getStoopercount();
		return matrix_tile_dimension_value;
	}
	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}


	}
