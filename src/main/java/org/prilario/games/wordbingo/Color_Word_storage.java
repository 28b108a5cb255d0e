/*
 * Supplies the data for one Bingo board: a tile colour array with a matching set of prize images,
 * the user's highest saved level, and up to nine lesson words with their ids and audio. The tile
 * count n given to the constructor picks the colour resource and the number of images in
 * getColors. The prize images go into a static array that getImg_array later returns, so getColors
 * or getImg_array1 has to run first. Words come from Word_Master, or from the vocabulary tables
 * when the lesson has no Bingo word links. Each database method opens a connection from
 * DatabaseHelper and closes it on the normal path.
 */
package org.prilario.games.wordbingo;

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
import java.util.Random;

import org.prilario.activities.ShowStory;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;

public class Color_Word_storage {

	/**
	 * Tile count for the board; 9 and 16 have their own cases in getColors.
	 */
	private int n;
	private int[] colors=null;
	private SQLiteDatabase db;
	/**
	 * Static, so every instance shares it and the last call to getColors or getImg_array1 decides
	 * its content; it stays null until one of them runs.
	 */
	private static Integer []img_array;
	/**
	 * The six prize drawables, in the order pickArrayvalue indexes them; with col 4 only the first
	 * four can be picked.
	 */
	private Integer [] img_arr={R.drawable.coin_bag,R.drawable.silver,R.drawable.gold,R.drawable.platinum,R.drawable.diamond,R.drawable.magic_chest};
	private Context bcontext;
	private String WORD_MASTER_TABLE="Word_Master";
	private String BINGO_LOG_TABLE="BingoScoreBoard";	
	private DatabaseHelper dbHelper; 
	private String uname;
	public int MAXIMUM_STRING_LENGTH = 18;
	int level=1;
	
	/**
	 * The level argument is not stored; the level field keeps its initial value of 1.
	 */
	public Color_Word_storage(Context context,int array_value,int level,String usrName) {
		
		this.n=array_value;
		bcontext=context;
		dbHelper=new DatabaseHelper(bcontext);
		this.uname=usrName;
		
	}
	
	
	public int check_current_level(String usrName)
	{
		int current_level=0;
		db=dbHelper.getWritableDatabase();
		// An aggregate with no GROUP BY gives one row even for a user with no saved rows, so most
		// results reach the inner branch, where a maximum of 0 is turned into level 1.
		String query="select MAX(current_level) from BingoScoreBoard where user_name=?";
		try{
			
				Cursor chklvl=db.rawQuery(query,new String[]{String.valueOf(usrName)});
				chklvl.moveToLast();
				if(chklvl.getCount()!=0)
				{
					if(chklvl.moveToLast())
					{
					  current_level=chklvl.getInt(0);
					  if(current_level==0)
					  {
							current_level=1;
					  }
					}
				
				}
				else
				{
					current_level=1;
					
				}
				
				if(chklvl!=null)
				{
					chklvl.close();
					db.close();
				}
				
			
		}
		catch(Exception err)
		{
			Log.d("check_currentlevel",err.toString());
			Crashlytics.logException(err);

		}
		// If an exception is thrown before a level is set, 0 is returned instead of 1.
		return current_level;
	}
	
	
	public void setStatus(int status)
	{
		
	}
	
	/**
	 * Returns the shared static array as stored, null until getColors (for n 9 or 16) or
	 * getImg_array1 has filled it.
	 */
	public static Integer[] getImg_array()
	{
		return img_array;
	}

	
	
	/**
	 * Looks up the lesson's highest score and hands it, with the board dimension and the
	 * preferences, to getImageArray; the result also becomes the shared array that getImg_array
	 * returns.
	 */
	public static Integer[] getImg_array1(int matrix_tile_dimension_value,BingoDatabaseHelper dbhelper,int LessonId,SharedPreferences sp)
	{
		int count=0;
		count=dbhelper.getMaxScoreValue(LessonId);
		img_array=dbhelper.getImageArray(count,matrix_tile_dimension_value,LessonId,sp);
		return img_array;
	}
	/**
	 * Only n == 9 and n == 16 set the prize images, with one entry per tile; other sizes keep the
	 * earlier images.
	 */
	public int[] getColors()
	{
		{
			switch(n)
			{
				case 9:
					colors=bcontext.getResources().getIntArray(R.array.bingo_tile_color);
					// 5 repeated plus 4 random entries give 9 images, one per tile.
					img_array=pickArrayvalue(img_arr,5,4);
					break;

				case 16:
					colors=bcontext.getResources().getIntArray(R.array.bingo_tile_color2);
					// 12 repeated plus 4 random entries give 16 images, one per tile.
					img_array=pickArrayvalue(img_arr,12,4);
					break;

				default:
					colors=bcontext.getResources().getIntArray(R.array.bingo_tile_color2);
					break;
					
			}
		}
		return colors;

	}
	
	/**
	 * Builds rw+col image ids and shuffles them, so the repeated image is spread over the board.
	 * col must be at least 2, because nextInt throws for a bound below 1. Example: rw 5 and col 4
	 * give art_pos 0 to 2, so five slots hold coin_bag, silver or gold, and four hold any of the
	 * first four drawables.
	 */
	private Integer[] pickArrayvalue(Integer[] img_arr2, int rw, int col)
	{
		int art_pos;
		int total_length;
		total_length=rw+col;
		int i;
		Integer[] img_arr=new Integer[total_length];
		
		//the first rw slots share one image, the rest are picked at random
		Random r=new Random();
		// nextInt(col-1) returns 0 to col-2, so the repeated image is never the one at index
		// col-1.
		art_pos=r.nextInt(col-1);
		for(i=0;i<rw;i++)
		{
			img_arr[i]=img_arr2[art_pos];
		}
		for(i=rw;i<total_length;i++)
		{
			img_arr[i]=img_arr2[r.nextInt(col)];
		}
		img_arr=shuffleArray(img_arr);//returned the shuffled array.
		return img_arr;
	}
	
	private Integer[] shuffleArray(Integer[] ar)
	{
		//shuffles the passed array in place by swapping each slot with a random earlier one
		int index,temp;
		Random r=new Random();
		for(int i=ar.length-1;i>=0;i--)
		{
			// Because index ranges over 0 to i inclusive, every order is equally likely; at i = 0
			// the slot swaps with itself.
			index=r.nextInt(i+1);
			temp=ar[index];
			ar[index]=ar[i];
			ar[i]=temp;
		}
		return ar;
	}

	//reads up to nine words for the lesson from the DB
	public List<Word_audio_cache> getWordArray(int lesson_id,int tabId)
	{
		String fry_type="";
		// For example, tabId 2 gives word_type 'fry_2'; tab 0 skips the word type filter.
		fry_type="fry_"+tabId;
		String word, word_id, audio;
		List<Word_audio_cache> storewordList=new ArrayList<Word_audio_cache>();
		try{
			
			db=dbHelper.getWritableDatabase(); 
			int numRows=0;
			// A non-zero count means the lesson has Bingo word links and Word_Master is used; zero
			// switches to the vocabulary tables.
			String checkvocab="select count(word_id) from bingo_word_lesson_relation bwlr where bwlr.lesson_id="+lesson_id+"";
			Cursor fcount=db.rawQuery(checkvocab, null);
			if(fcount.moveToFirst())
			{
				numRows=fcount.getInt(0);
			}
			String getword=null;
			// The user name is the only bound argument, and each first-pass query uses it in NOT
			// EXISTS to drop words this user already answered with status 'C'.
			String[] nameArgs=new String[]{String.valueOf(uname)};
			if(numRows>0)
			{
				if(!(tabId==0))
				{
			// Keeps words shorter than 10 characters with no spaces, limited to the tab's fry
			// type, nine at most.
			getword="select wm.word,wm.word_id,wm.word_audio from "+WORD_MASTER_TABLE+" wm,bingo_word_lesson_relation bwlr" +
					" where wm.word_id=bwlr.word_id and NOT EXISTS(select BingoScoreBoard.word_id from BingoScoreBoard where BingoScoreBoard .word_id=wm.word_id "
					+ "and  BingoScoreBoard.word_answer_status='C' and " +
					"BingoScoreBoard.user_name=?) " +
					" and bwlr.lesson_id="+lesson_id+"" +
					 " and wm.word_type='"+fry_type+"'" +
					" and LENGTH(wm.word)<10 and wm.word not like '% %' limit 9";
				}
				else
				{
							    getword="select wm.word,wm.word_id,wm.word_audio from "+WORD_MASTER_TABLE+" wm,bingo_word_lesson_relation bwlr" +
							" where wm.word_id=bwlr.word_id and NOT EXISTS(select BingoScoreBoard.word_id from BingoScoreBoard where BingoScoreBoard .word_id=wm.word_id "
							+ "and  BingoScoreBoard.word_answer_status='C' and " +
							"BingoScoreBoard.user_name=?) " +
							" and bwlr.lesson_id="+lesson_id+"" +
							" and LENGTH(wm.word)<10 and wm.word not like '% %' limit 9";
				}
			}
			else
			{
				// Aliases give the same column names, word_id, word and word_audio, so the read
				// loop handles both sources by name; rows also need status 'A', at most 9
				// characters, no space or slash, and a vocab type other than 2.
				getword="SELECT vm._id as word_id,vm.voc_word as word,vm.voc_word_audio as word_audio FROM vocabulary_master vm , lesson_vocabulary_rel lvrel where vm._id =  lvrel.voc_id" +
						" AND NOT EXISTS(select BingoScoreBoard.word_id from BingoScoreBoard where BingoScoreBoard .word_id=vm._id "
						+ "and BingoScoreBoard.word_answer_status='C' and " + "BingoScoreBoard.user_name=? )" +
					" and lvrel.lesson_id="+lesson_id+"" +
						" and LENGTH(vm.voc_word)<=9" + " " +
								" and vm.voc_status='A' and vm.voc_word not like '% %' and vm.voc_word not like '%/%' and vm.vocab_type_id !=2" +
								" ORDER BY RANDOM()"+" limit 9"+" ;";
				
			}
			
				
			Cursor data=db.rawQuery(getword,nameArgs);
			// With fewer than nine fresh words the board cannot be filled, so the query is rebuilt
			// without the answered-word filter and run again after the first cursor is closed.
			if(data.getCount()<9)
			{
				if(numRows>0)
				{
					if(!(tabId==0))
					{
				 // GROUP BY word keeps one row per spelling, and random order draws a different
				 // nine on each call; this pass has no length limit.
				 getword="select wm.word,wm.word_id,wm.word_audio from "+WORD_MASTER_TABLE+" wm,bingo_word_lesson_relation bwlr" +
					" where wm.word_id=bwlr.word_id and bwlr.lesson_id="+lesson_id+" and wm.word_type='"+fry_type+"'" +
					"and wm.word not like '% %' " +
					"  group by word order by RANDOM() limit 9";
					}
					else
					{
						getword="select wm.word,wm.word_id,wm.word_audio from "+WORD_MASTER_TABLE+" wm,bingo_word_lesson_relation bwlr" +
								" where wm.word_id=bwlr.word_id and bwlr.lesson_id="+lesson_id+"" +
								" and wm.word not like '% %' " +
								"  group by word order by RANDOM() limit 9";
					}
				}
				else
				{
				getword="SELECT vm._id as word_id,vm.voc_word as word,voc_word_audio as word_audio FROM vocabulary_master vm , lesson_vocabulary_rel lvrel" +
						"  where vm._id =  lvrel.voc_id AND lvrel.lesson_id="+lesson_id+"" +
								" and LENGTH(vm.voc_word)<=9" + " " +
								" and vm.voc_status='A' and vm.voc_word not like '% %' and vm.voc_word not like '%/%' and vm.vocab_type_id !=2" +
								" ORDER BY RANDOM()"+" limit 9";
				}
				data.close();
				// Null arguments, because none of the fallback queries has a placeholder.
				data=db.rawQuery(getword,null);
			}
				Log.v("Bingo_getwordQuery", getword);
				// Each row becomes a new Word_audio_cache in cursor order; an empty cursor leaves
				// the list empty.
				if(data.moveToFirst())
				{
					do
					{
						Word_audio_cache cacheWord=new Word_audio_cache();
						word=data.getString(data.getColumnIndex("word"));
						word_id=data.getString(data.getColumnIndex("word_id"));
						audio=data.getString(data.getColumnIndex("word_audio"));
						cacheWord.setWord(word);
						cacheWord.setWord_id(word_id);
						cacheWord.setAudio(audio);

						storewordList.add(cacheWord);
						

					}while(data.moveToNext());
				}
			if(data!=null || db.isOpen())
			{
				db.close();
				data.close();
			}
				fcount.close();
		}
		catch(Exception err)
		{
			Log.d("getword",err.toString());
			Crashlytics.logException(err);

		}
		// On an exception the error is logged and the words gathered so far, possibly none, are
		// returned.
		return storewordList;
	}


	/**
	 * Non-cancellable dialog whose OK button opens ShowStory.
	 */
	private void showMessageToOutofLesson()
	{
		new AlertDialog.Builder(bcontext).setTitle(R.string.Game_DialogAlertForNoWordsTitle)
		.setMessage(R.string.Game_DialogAlertForNoWordsMessage)
		.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				bcontext.startActivity(new Intent(bcontext,ShowStory.class));

			}
		
		}).setCancelable(false).show();
	
	}
	/**
	 * Non-cancellable dialog whose OK button, set as the negative button, opens GameActivity.
	 */
	private void showMessageLessonDownload()
	{
		new AlertDialog.Builder(bcontext).setTitle(R.string.Game_DialogAlertForNoWordsTitle)
		.setMessage(R.string.alert_error)
		.setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				bcontext.startActivity(new Intent(bcontext,GameActivity.class));

			}
		
	}).setCancelable(false).show();

	}
	
}
