/*
 * Plays a lesson's MP4 video, read from the lesson's downloaded zip, on a SurfaceView with a
 * MediaController overlay. onCreate reads the lesson and tab ids from the "Lesson" preferences and
 * builds the zip path and entry name from them. It then asks ZipFileReader for a file descriptor.
 * The player is built only once the surface exists, in surfaceCreated, and playback starts in
 * onPrepared. The activity is the MediaPlayerControl that the controller drives, forwarding each
 * call to mMediaPlayer. Leaving through a toolbar menu item sets mPlayerResumed, which makes
 * onPause release the player and onResume relaunch the activity instead of just pausing.
 */
package org.prilario.activities.tabtypes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;

import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.BottomBarItems;
import org.prilario.ui.SetNavigationView;
import org.prilario.zip.ZipFileReader;

public class StoryMediaPlayer extends AppCompatActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {

	/**
	 * Created in surfaceCreated and set back to null by releaseMediaPlayer; the MediaPlayerControl
	 * methods below all forward to it.
	 */
	private MediaPlayer mMediaPlayer;
	private MediaController mediaController;
	public static final String LESSON_PREFERENCES = "Lesson";
	public static final String LessonId = "lesson_id";
	public static final String LessonName = "lesson_name";
	String lesson_name;
	private int lesson_id ;
    FileDescriptor fileDescriptor ;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
	/**
	 * Becomes true when the user leaves through one of the toolbar menu items, and is reset to
	 * false only in onCreate. While true, onPause releases the player and onResume restarts the
	 * activity.
	 */
	private boolean mPlayerResumed;
    Activity _activity ;
    private int tabId;
    private Context context ;
    TinCanLrsSaveStatements tincan;
    SharedPreferences prefs;
    LinearLayout linearLayout;
    private static final String TabId = "tab_id";
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread, so onPrepared can post controller work onto the UI thread.
     */
    private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_media_player);
        // Keeps the display from sleeping during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		prefs = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
		lesson_name = prefs.getString(LessonName, "");
		Toolbar mToolbar = findViewById(R.id.toolbar);
		mToolbar.setTitle(lesson_name);
		mToolbar.setBackgroundColor(getResources().getColor(R.color.violet));
		setSupportActionBar(mToolbar);
		final DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, mToolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close){
			public void onDrawerClosed(View view){
				super.onDrawerClosed(view);
				Log.d("drawe ev", "drawer open>>>>>: ");
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				Log.d("drawe ev", "drawer Close....: ");
				// Opening the drawer hides the controls and pauses playback, so the video does not
				// keep running behind the drawer.
				if(mediaController != null){
					mediaController.hide();
				}
				if (mMediaPlayer!= null){
					mMediaPlayer.pause();

				}
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
		mDrawerToggle.getDrawerArrowDrawable();

		final NavigationView mNavigationView = findViewById(R.id.nav_view);
		new SetNavigationView( this, mNavigationView, mDrawerLayout);
		tincan = new TinCanLrsSaveStatements(getApplicationContext());
		_activity = this;
		context = _activity.getApplicationContext() ;
		// Reads the same preferences file as the field prefs above, so the lesson id and tab id
		// come from the same store as the lesson name.
		SharedPreferences prefs = context.getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
		lesson_id = prefs.getInt(LessonId, 0); //0 is the default value.
		tabId = prefs.getInt(TabId, 0); //0 is the default value.
		// The zip path comes from the app's external files directory and the lesson id, and the
		// entry name inside it comes from the lesson id and tab id. Both are built through format
		// string resources.
		String filePath = _activity.getString(R.string.download_lesson_zip_file_path, this.getExternalFilesDir(null).getAbsolutePath(), lesson_id) ;
		String media_file = getString(R.string.download_video_mp4_file_path, lesson_id, tabId) ;
		// Kept so that each player built in surfaceCreated can read from the same source.
		fileDescriptor= ZipFileReader.getVideoFromZip(filePath, media_file) ;
        mSurfaceView = findViewById(R.id.surface_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering the callback defers player creation to surfaceCreated, because setDisplay
        // needs a live surface.
        mSurfaceHolder.addCallback(this);

        mPlayerResumed=false;
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mediaController != null){
					mediaController.show();
				}
				// Returning false leaves the touch unconsumed; the handler only brings the
				// controls back.
				return false;
			}
		});
		linearLayout = findViewById(R.id.timeline);
		ProgressBar mProgressBar = findViewById(R.id.progress);
		new BottomBarItems(this, linearLayout, mProgressBar);

	}
	@Override
	public void onBackPressed() {
		// super finishes this activity, then the player is released before ShowStory is opened.
		super.onBackPressed();
		Intent intent = new Intent(StoryMediaPlayer.this, ShowStory.class);
		releaseMediaPlayer();
		startActivity(intent);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.picture_menu_icon) {
			// Marks a menu exit so that onPause releases the player and a later onResume
			// relaunches the activity.
			mPlayerResumed= true;
			Intent intent = new Intent(StoryMediaPlayer.this, PictureMenuActivity.class);
			releaseMediaPlayer();
			startActivity(intent);
			return true;
		}
		if (id == R.id.back_menu_icon) {
			mPlayerResumed= true;
			try {
				tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			releaseMediaPlayer();
			// releaseMediaPlayer has already nulled the player, so the release inside
			// onBackPressed only hides the controller again.
			onBackPressed();
			return true;
		}
		if (id == R.id.ic_action_help) {
			mPlayerResumed= true;
			Intent intent = new Intent(StoryMediaPlayer.this, HelpMenuActivity.class);
			releaseMediaPlayer();
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
		// A new player is built each time the surface is created, so the video restarts from the
		// beginning whenever the surface is recreated. The previous player is released first.
		releaseMediaPlayer();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDisplay(mSurfaceHolder);

		try {
			mMediaPlayer.setDataSource(fileDescriptor);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaController = new MediaController(this);
			// Prepared last, once the listener and controller that onPrepared uses are set.
			mMediaPlayer.prepare();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// When the video ends, the activity finishes, releases the player and opens ShowStory. Any
		// exception is logged to Crashlytics.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			              @Override
			              public void onCompletion(MediaPlayer mp) {
							  try {

								  finish();
								  Intent intent = new Intent(StoryMediaPlayer.this, ShowStory.class);
								  releaseMediaPlayer() ;
								  startActivity(intent);
							  } catch (Exception e) {
								  Crashlytics.logException(e);
							  }
			              }
			          });


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
    }

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Playback starts first, then the controller is bound to this activity's control methods
		// and anchored over the surface.
		mMediaPlayer.start();
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(mSurfaceView);
		// Posting defers enabling and showing the controls to a later pass of the main message
		// loop.
		handler.post(new Runnable() {
			public void run() {
				mediaController.setEnabled(true);
				mediaController.show();
			}
		});
	}

	//--------MediaContoller

	@Override
	public void start() {
		Log.d("KeyEvent", "start..");
		mMediaPlayer.start();
	}

	@Override
	public void pause() {
		Log.d("KeyEvent", "pause");
		mMediaPlayer.pause();
	}

	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int i) {
		mMediaPlayer.seekTo(i);
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Always reports 0, so the controller shows no buffered progress.
		return 0;
	}

	@Override
	public boolean canPause() {
		// Returning true here and from both seek methods makes the controller offer pause, rewind
		// and fast-forward.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer.getAudioSessionId();
	}
	@Override
	protected void onPause() {
		Log.d("KeyEvent", "onpause..");

		super.onPause();
		// An ordinary pause, such as the screen turning off, only pauses so playback can continue.
		// After a menu exit the player is released, because onResume will relaunch the activity
		// anyway.
		if (!mPlayerResumed){
			if (mMediaPlayer != null){
				mMediaPlayer.pause();
			}
		}else{
			releaseMediaPlayer() ;
		}




	}
	@Override
	protected void onDestroy() {
		Log.d("KeyEvent", "ondestroy..");

		super.onDestroy();
		// Releases the player and hides the controls when the activity ends by a path that did not
		// release them already.
		releaseMediaPlayer() ;

	}
	/**
	 * Can be called repeatedly, because of the null checks and because mMediaPlayer is nulled
	 * after release.
	 */
	private void releaseMediaPlayer() {
		Log.d("KeyEvent", "release..");
		if (mediaController != null){
			mediaController.hide();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// Coming back from a menu screen finishes this instance and starts a new one with the same
		// intent. The new onCreate rebuilds everything from preferences, so the video starts from
		// the beginning.
		if (mPlayerResumed){
			finish();
			startActivity(getIntent());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The power key pauses playback and is consumed; every other key goes to the default
		// handling.
		if (KeyEvent.KEYCODE_POWER == event.getKeyCode())  {
			Log.d("KeyEvent", "keypress");
			mMediaPlayer.pause();
			return true;
		}else{
			Log.d("KeyEvent", "keypressw44");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
