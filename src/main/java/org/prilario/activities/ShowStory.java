/*
 * Shows one lesson's screen: it reads the lesson name and id from the "Lesson" preferences, lists
 * that lesson's active non-video tabs, and, when the lesson has a video tab with content, shows a
 * banner for it. Tapping a list row opens that tab's activity only when LockTab reports the tab
 * open; otherwise it shows a toast. Tapping the video view (attached only when the content row
 * names a video) opens one of two players, chosen by whether an mp4 was found in the lesson zip.
 * Both launch paths first write the tab id and name into the Lesson preferences and record a
 * TinCan statement. onCreate fills the shared fields (prefs, lesson_id, lesson_tab_id,
 * lesson_tab_name, video_id, fileDescriptor) that the two listeners later read.
 */
package org.prilario.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.InputStream;

import org.prilario.activities.tabtypes.StoryMediaPlayer;
import org.prilario.activities.tabtypes.StoryVideo;
import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.LessonType;
import org.prilario.utils.db.LockTab;
import org.prilario.zip.ZipFileReader;

public class ShowStory extends BaseActivity {
    Activity _activity;
    Cursor cursor, cursorTabContent;
    int lesson_tab_id;
    String lesson_tab_name;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    FrameLayout videoFrame;
    VideoView storyVideoView;
    ImageView videoBanner, videoPlay;
    LockTab lockTab;
    int lesson_id;
    String lesson_name;
    /**
     * Public and static, so the value set at the end of onCreate is kept at class level rather
     * than per instance; playVideo reads it to choose between the two players.
     */
    public static FileDescriptor fileDescriptor;
    String video_id;
    SharedPreferences sharedpreferences;
    String usrName = "";
    ListView lessonListView;
    /**
     * Only ever true in this class, so the zip lookup at the end of onCreate runs on every
     * creation.
     */
    Boolean offlineVideo = true;
    /**
     * Keys in the Lesson preferences file; TabId and TabName are written just before any tab or
     * video activity is started.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonName = "lesson_name";
    public static final String LessonId = "lesson_id";
    public static final String TabName = "tab_name";
    public static final String TabId = "tab_id";
    SharedPreferences prefs;
    TinCanLrsSaveStatements tincan;
    /**
     * Maps a tab_icon key to one entry of array_tab_background; index 6 is read before the switch
     * and kept for unknown keys and "story_book". Several keys share an entry, e.g.
     * "ld_resources", "bingo" and "word_works" all give index 3. The array needs at least ten
     * entries because "reading" uses index 9, and a null key throws in the string switch.
     */
    private int iconBackgroundColor(String tab_icon) {
        int mIconBackground;
        int[] mListBackground = getResources().getIntArray(R.array.array_tab_background);
        mIconBackground = mListBackground[6];
        switch (tab_icon) {
            case "ld_intro":
                mIconBackground = mListBackground[5];
                break;
            case "ld_activitytab":
                mIconBackground = mListBackground[4];
                break;
            case "ld_resources":
                mIconBackground = mListBackground[3];
                break;
            case "Intro":
                mIconBackground = mListBackground[2];
                break;
            case "ld_howtousetab":
                mIconBackground = mListBackground[1];
                break;
            case "l_assessment":
                mIconBackground = mListBackground[8];
                break;
            case "dragdrop":
                mIconBackground = mListBackground[7];
                break;
            case "bingo":
                mIconBackground = mListBackground[3];
                break;
            case "story_book":
                mIconBackground = mListBackground[6];
                break;
            case "bedtime_story":
                mIconBackground = mListBackground[5];
                break;
            case "life_skills":
                mIconBackground = mListBackground[4];
                break;
            case "word_works":
                mIconBackground = mListBackground[3];
                break;
            case "reading":
                mIconBackground = mListBackground[9];
                break;
            case "story_question":
                mIconBackground = mListBackground[2];
                break;
            case "story":
                mIconBackground = mListBackground[1];
                break;
            case "vocabulary":
                mIconBackground =  mListBackground[0];
                break;
            default:
                break;
        }
        return mIconBackground;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_story);
        // Missing values fall back to an empty title and lesson id 0.
        prefs = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        lesson_name = prefs.getString(LessonName, "");
        lesson_id = prefs.getInt(LessonId, 0);

        sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        usrName = sharedpreferences.getString("loginId", "");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(lesson_name);
        toolbar.setBackgroundColor(getResources().getColor(R.color.violet));
        setSupportActionBar(toolbar);
        tincan = new TinCanLrsSaveStatements(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(ShowStory.this,navigationView, drawer);

        videoFrame = findViewById(R.id.storyVideoViewFrame);
        videoFrame.setVisibility(View.GONE);

        storyVideoView = findViewById(R.id.storyVideoView);
        lessonListView = findViewById(R.id.lessonItems);

        // If opening the database throws, db stays null and the tab query below fails inside its
        // own try, leaving the list without an adapter.
        dbHelper = new DatabaseHelper(getApplicationContext());
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        lockTab = new LockTab(getApplicationContext());

        try {

            // The "_id" column is required by CursorAdapter to identify rows.
            String[] column = {"_id",
                    "lesson_id",
                    "tab_name",
                    "tab_description",
                    "tab_icon",
                    "content_type",
                    "tab_order",
                    "tab_status"};

            String sort = "tab_order" + " ASC";
            // Selects this lesson's tabs whose content_type is not "video" and whose tab_status is
            // "A", ordered by tab_order ascending. The video tab is left out here because it is
            // shown in the banner instead.
            cursor = db.query(
                    "lesson_tab_details",
                    column,
                    "lesson_id" + "=? AND " + "content_type" + "!=? AND " + "tab_status" + "=?",
                    new String[]{String.valueOf(lesson_id), "video", "A"},
                    null,
                    null,
                    sort
            );
            if(cursor !=null) {
                // Flags 0 registers no content observer, so the list does not refresh by itself
                // when the table changes; this cursor stays open as the adapter's data until
                // onDestroy.
                CursorAdapter tabCursorAdapter =new CursorAdapter(ShowStory.this, cursor, 0) {

                    @Override
                    public View newView(Context context, Cursor cursor, ViewGroup parent) {
                        return LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_items, parent, false);
                    }

                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        ImageView mImageView = view.findViewById(R.id.storyItemIcon);
                        mImageView.setBackgroundColor(iconBackgroundColor(cursor.getString(cursor.getColumnIndex("tab_icon"))));
                        TextView mTitleTextView = view.findViewById(R.id.itemTitle);
                        mTitleTextView.setText(cursor.getString(cursor.getColumnIndex("tab_name")));
                        TextView mSubTitleTextView = view.findViewById(R.id.itemsubTitle);
                        mSubTitleTextView.setText(cursor.getString(cursor.getColumnIndex("tab_description")));
                        // The icon is found by name, e.g. tab_icon "story" looks up the drawable
                        // "story_48dp"; getIdentifier returns 0 when no drawable has that name.
                        String iconName=cursor.getString(cursor.getColumnIndex("tab_icon"))+"_48dp";
                        mImageView.setImageResource(getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
                        // The row's views carry content_type and the tab _id as tags, so startTab
                        // can read them back without the cursor.
                        mTitleTextView.setTag(cursor.getString(cursor.getColumnIndex("content_type")));
                        int tabId=cursor.getInt(cursor.getColumnIndex("_id"));
                        mSubTitleTextView.setTag(tabId);
                        ImageView tabLockImageView = view.findViewById(R.id.tab_lock);
                        // A locked tab (getTabLock false) shows the lock icon at full opacity and
                        // dims the whole row to 0.65; an open tab keeps the row opaque and makes
                        // the lock nearly invisible at 0.01.
                        if (!lockTab.getTabLock(tabId)) {
                            tabLockImageView.setAlpha((float) 1.0);
                            view.setAlpha((float) 0.65);
                        }
                        else {
                            tabLockImageView.setAlpha((float) 0.01);
                            view.setAlpha((float) 1.0);
                        }
                    }
                };
                lessonListView.setAdapter(tabCursorAdapter);
                lessonListView.setOnItemClickListener(startTab);
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Showstory", String.valueOf(e));
        }


        try {
            // This local cursor shadows the field, so the adapter's cursor is not replaced. Only
            // the first video tab of the lesson is used, and lesson_tab_id stays 0 when there is
            // none.
            Cursor cursor = getContentResolver().query(DataProvider.LESSON_TAB_DETAILS_URI, new String[]{}, "lesson_id" + "=" + lesson_id + " AND " + "content_type" + "= 'video'", null, null);
            lesson_tab_id = 0;
            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    lesson_tab_id = cursor.getInt(cursor.getColumnIndex("_id"));
                    lesson_tab_name = cursor.getString(cursor.getColumnIndex("tab_name"));
                }
                cursor.close();
            }

            try{
                // With SQLiteDatabase.query an empty column array selects all columns. When no
                // video tab was found this looks up tab id 0.
                cursorTabContent = db.query(
                        "lesson_tab_content",
                        new String[]{},
                        "lesson_tab_id" + "=?",
                        new String[]{String.valueOf(lesson_tab_id)},
                        null,
                        null,
                        null
                );
                if (cursorTabContent != null) {
                    Log.d("video----", String.valueOf(cursorTabContent.getCount()));
                    // Only the first content row is used, and the video frame becomes visible only
                    // when such a row exists.
                    if (cursorTabContent.moveToFirst()) {

                        videoFrame.setVisibility(View.VISIBLE);

                        videoBanner = findViewById(R.id.videoBanner);
                        String imageName = cursorTabContent.getString(cursorTabContent.getColumnIndex("tab_image"));
                        try {

                                    // The zip path is built from the app's external files
                                    // directory and lesson_id; the entry path is built from
                                    // lesson_id, lesson_tab_id and the tab_image value. Any
                                    // failure here, including a missing directory or entry, is
                                    // logged and the banner keeps its layout image.
                                    InputStream is = ZipFileReader.getImageFromZip(getString(R.string.download_lesson_zip_file_path, getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), lesson_id), getString(R.string.download_story_image_file_path, lesson_id,lesson_tab_id, imageName));
                                    Drawable drawable = Drawable.createFromStream(is, null);

                                    // createFromStream returns null when the stream cannot be
                                    // decoded, so the banner is only replaced by a real image.
                                    if (drawable != null)
                                        videoBanner.setImageDrawable(drawable);


                        } catch (Exception e) {
                            Log.e("Exc:onCreate", "" + e);
                            Crashlytics.logException(e);
                        }


                        video_id = cursorTabContent.getString(cursorTabContent.getColumnIndex("tab_video"));

                        // A non-empty tab_video tints the banner and makes the video view
                        // tappable; otherwise the play icon is hidden and no touch listener is
                        // set.
                        if (video_id != null && !video_id.equalsIgnoreCase("")) {
                            videoBanner.setColorFilter(getResources().getColor(R.color.COLOR_YOUR_COLOR));
                            try {

                               storyVideoView.setOnTouchListener(playVideo);


                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        } else {
                            videoPlay = findViewById(R.id.videoPlay);
                            videoPlay.setVisibility(View.GONE);
                        }

                        TextView lessonNameTextView = findViewById(R.id.intro_video_txt);
                        lessonNameTextView.setText(lesson_name);
                    }
                    cursorTabContent.close();
                }

            } catch (Exception e) {
                try {

                    Crashlytics.logException(e);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        } catch (Exception e) {
            Log.e("error",""+e);
            Crashlytics.logException(e);
        }


        // fileDescriptor decides which player opens in playVideo: null (no mp4 in the zip) opens
        // the online one.
        if (offlineVideo) {
            // Runs after lesson_tab_id is known, because the mp4 entry path uses it; with no video
            // tab the lookup uses tab id 0. lesson_id is read again from the same Lesson
            // preferences key as at the start of onCreate.
            try {
                _activity = this;
                lesson_id = _activity.getApplicationContext().getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE).getInt(LessonId,0);
                    fileDescriptor= ZipFileReader.getVideoFromZip(_activity.getString(R.string.download_lesson_zip_file_path, getExternalFilesDir(null).getAbsolutePath(), lesson_id), _activity.getString(R.string.download_video_mp4_file_path, lesson_id,lesson_tab_id));

            }
            catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }


/**
 * Is attached only when video_id is non-empty. It saves the video tab's id and name, picks
 * StoryVideo when fileDescriptor is null and StoryMediaPlayer otherwise, records the TinCan
 * statement, then starts the chosen activity. It returns false, so the touch is not consumed.
 */
View.OnTouchListener playVideo = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        String videoLink = getString(R.string.youtube_link, video_id);
        Log.d("youtubelink",videoLink);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(TabId, lesson_tab_id);
        editor.putString(TabName, lesson_tab_name);
        // apply updates the in-memory preferences at once, so the activity started below already
        // reads the new TabId and TabName.
        editor.apply();

            Intent videoIntent;
            if (fileDescriptor == null)
                videoIntent = new Intent(ShowStory.this, StoryVideo.class);
            else
            videoIntent = new Intent(ShowStory.this,  StoryMediaPlayer.class);
        
        // A failed TinCan statement is only logged and does not stop the video from opening.
        try{
            tincan.saveStatementsTab(
                    lesson_tab_name,getString(R.string.tincan_activity_tab_video),getString(R.string.tincan_verb_selected), lesson_tab_id,lesson_id,lesson_name);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        startActivity(videoIntent);

        return false;
    }
};



    // starting the tabs
    AdapterView.OnItemClickListener startTab = new AdapterView.OnItemClickListener() {

        // Reads everything from the tapped row's views: the title text gives the tab name, the
        // subtitle tag gives the tab id and the title tag gives the content_type set in bindView.
        // LessonType turns the content_type into the Intent to start. Any exception, such as a
        // missing tag, is logged and nothing is started.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                TextView lessontextView = view.findViewById(R.id.itemTitle);
                String name=lessontextView.getText().toString();
                TextView idTextView = view.findViewById(R.id.itemsubTitle);
                // The tag was stored as an Integer, so it is turned back into an int through its
                // string form.
                int tabID=Integer.parseInt(idTextView.getTag().toString());
                // Uses the same lock check as bindView, so dimmed rows show the prerequisite toast
                // instead of opening.
                if (lockTab.getTabLock(tabID)) {
                    LessonType lessonType = new LessonType(getApplicationContext(), lessontextView.getTag().toString());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(TabId, tabID);
                    editor.putString(TabName, name);
                    editor.apply();

                    Intent lesson = lessonType.getLessonType();
                    // As in playVideo, a failed statement does not block the launch.
                    try{
                        tincan.saveStatementsTab(name,lessontextView.getTag().toString(),
                                getString(R.string.tincan_verb_selected), tabID, lesson_id,lesson_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    startActivity(lesson);
                } else {
                    Toast toast = Toast.makeText(ShowStory.this, R.string.toast_tab_prerequiste, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            catch(Exception e){
                Crashlytics.logException(e);
            }

        }

    };

    // Back button press
    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the default back handling runs and
        // MainActivity is then started explicitly.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.picture_menu_icon) {
            startActivity(new Intent(this, PictureMenuActivity.class));
            return true;
        }
        // Records a back event, then behaves exactly like the hardware back key.
        if (id == R.id.back_menu_icon) {
            try{
                tincan.saveStatementsEvent(
                        getString(R.string.tincan_verb_selected),getString(R.string.tincan_activity_back));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            onBackPressed();
            return true;
        }

        if (id == R.id.ic_action_help) {
            startActivity(new Intent(this, HelpMenuActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the power key
        if (KeyEvent.KEYCODE_POWER == event.getKeyCode()) {
            Log.d("KeyEvent", "keypress" );
            return true;
        }
        Log.d("KeyEvent", "keypressw44" );
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the tab-list cursor held by the adapter; cursorTabContent and the provider cursor
        // were already closed in onCreate.
        if(cursor !=null){
            cursor.close();
        }
    }

}
