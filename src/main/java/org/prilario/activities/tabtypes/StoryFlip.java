/*
 * Shows the pages of one lesson tab's story in a swipeable pager, each page with an optional
 * image, HTML text, and either recorded audio or text-to-speech. getData reads the tab's active
 * rows from lesson_tab_content, ordered by content_order, into parallel arrays where the array
 * index is the page position; it must run before the adapter is set, because the adapter's page
 * count and page views are read from those arrays. Each time a page is bound, the adapter points
 * the shared storyImg, storyText and html fields at that page and calls initViews, which loads the
 * image from the lesson zip, renders the text and chooses the audio source. The speaker menu item
 * starts and stops playback through the static playing and pause flags, which page changes, back
 * navigation, onPause and onResume also read and reset.
 */
package org.prilario.activities.tabtypes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.tts.TtsConvertor;
import org.prilario.tts.TtsPlayRecordedContent;
import org.prilario.ui.BottomBarItems;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.db.LockTab;
import org.prilario.zip.ZipFileReader;

import java.io.InputStream;

/**
 * Page views and page state are kept in fields shared by the activity, the pager adapter and the
 * page listener. storyImg, storyText and html refer to whichever page instantiateItem or
 * setPrimaryItem bound most recently.
 */
public class StoryFlip extends BaseActivity {

    String TAG = "StoryFlip";
    DatabaseHelper dbHelper;

    /**
     * Scratch holders that getData overwrites for each row and the adapter overwrites for each
     * page; after a call they hold only the latest value.
     */
    int content_id;
    String content;
    String audio;
    String img;
    /**
     * Parallel arrays, one entry per page and all the same length, with index i holding page i in
     * content_order. They stay null when the query returns no rows or fails before filling them.
     */
    String[] story_content;
    String[] story_audio;
    String[] story_img;
    ImageView storyImg;
    /**
     * Name of the lesson preferences file and its keys. TabContentOrder is written with the _id of
     * the page last shown.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonId = "lesson_id";
    public static final String LessonName = "lesson_name";
    public static final String TabId = "tab_id";
    public static final String TabName = "tab_name";
    public static final String TabContentOrder = "tab_content_order";
    /**
     * Filled from the lesson preferences in onCreate; a missing key gives 0 or "".
     */
    int lesson_id;
    String title;
    int tabId;
    String tabName;
    TextView storyText;

    private TtsConvertor ttsConvertor;
    private TtsPlayRecordedContent ttsPlayRecorded;
    /**
     * False only while the current page has a non-empty recorded audio name; initViews decides
     * this for every page.
     */
    Boolean use_tts = true;
    /**
     * HTML of the page bound into storyText. It is static, so its value outlives this activity
     * instance.
     */
    private static String html;
    /**
     * playing true means idle, so the speaker button will start audio; false means audio is
     * running. pause is true only between onPause and onResume while audio was running.
     */
    public static boolean playing = true;
    public static boolean pause;
    private LinearLayout dotsLayout;

    LockTab lockTab;
    String recordedAudio;
    private MenuItem audioMenuItem;
    Activity _activity;
    /**
     * The _id of each page's row, with the same index as story_content.
     */
    int[] tab_content_ids;
    //variable for usage - unique id for user
    String loginId;
    /**
     * The part of the stored login id before '@'.
     */
    String usrName;
    TinCanLrsSaveStatements tincan;
    /**
     * Kept as a field so that getData's finally block can close it.
     */
    SQLiteDatabase db;
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_flip);

        // lesson details
        SharedPreferences lessonDetails = getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE);
        lesson_id = lessonDetails.getInt(LessonId, 0);
        title = lessonDetails.getString(LessonName, "");
        tabId = lessonDetails.getInt(TabId, 0);
        tabName = lessonDetails.getString(TabName, "");

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(tabName);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color6));
        setSupportActionBar(toolbar);

        // drawer tab
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(this,navigationView, drawer);

        //usage
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), MODE_PRIVATE);
        loginId = preferences.getString("loginId", "");
        // Requires loginId to contain '@'. A value of the form name@domain yields name; without
        // '@', indexOf returns -1 and substring throws.
        usrName = loginId.substring(0, loginId.indexOf('@'));

        ttsConvertor = new TtsConvertor(this);
        ttsPlayRecorded= new TtsPlayRecordedContent(this);
        tincan=new TinCanLrsSaveStatements(this);

        // audio menu handling
        _activity = this;
        // The flags are static and may still hold a previous instance's values, so they are reset
        // to idle here.
        playing = true;
        pause = false;

        //log tabId
        lockTab = new LockTab(getApplicationContext());
        // Records that this tab was opened, inserting only when no row exists yet, so repeat
        // visits add no duplicates.
        if(!lockTab.user_tab_pass_logExists(tabId)) {
            lockTab.insertTo_user_tab_pass_log(tabId);
        }

        // get tab data from db
        getData();

        // slider data
        dotsLayout = findViewById(R.id.layoutDots);
        linearLayout = findViewById(R.id.timeline);
        ProgressBar progressBar = findViewById(R.id.progress);
        new BottomBarItems(StoryFlip.this, linearLayout, progressBar);

        // adding adapter
        ViewPager viewPager = findViewById(R.id.view_pager);
        // The adapter binds page 0 when the pager first lays out; setPrimaryItem then renders it
        // through initViews.
        viewPager.setAdapter(new StoryFlipAdapter());
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        viewPager.setCurrentItem(0);

        //Adding the bottom dots
        addBottomDots(0);
    }

    // bottom dots
    private void addBottomDots(int pos) {
        dotsLayout.setVisibility(View.VISIBLE);
        // No rows, or a failed query, leave story_content null: a book with no pages has no dots.
        if (story_content == null)
            return;
        // Every call rebuilds all dots and colours one. For example, with 4 pages and pos 2 there
        // are four grey dots and the third is recoloured.
        TextView[] dots = new TextView[story_content.length];
        int colorActive = getResources().getColor(R.color.color2);
        int colorInactive = getResources().getColor(R.color.lgrey);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(getResources().getDimension(R.dimen.dot_size));
            dots[i].setTextColor(colorInactive);
            dotsLayout.addView(dots[i]);
        }

        // A pos equal to the page count has no dot, so no dot is highlighted in that case.
        if (pos != story_content.length) {
            if (dots.length > 0)
                dots[pos].setTextColor(colorActive);
        }
    }

    private void getData() {
        Cursor contentCursor = null;
        dbHelper = new DatabaseHelper(getApplicationContext());
        try {
            db = dbHelper.getReadableDatabase();

            // An empty column array makes the query builder select every column, so getColumnIndex
            // can find tab_image, tab_content, tab_audio and _id. Only rows for this tab with
            // content_status "A" are returned, in ascending content_order, which sets the page
            // order.
            contentCursor = db.query("lesson_tab_content",
                    new String[]{
                    },
                    "lesson_tab_id=? AND content_status=?",
                    new String[]{
                            String.valueOf(tabId),
                            "A"
                    },
                    null,
                    null,
                    "content_order ASC"
            );
            // With zero rows the arrays stay null: getCount returns 0 and addBottomDots draws
            // nothing.
            if (contentCursor.getCount() > 0) {
                story_content = new String[contentCursor.getCount()];
                story_audio = new String[contentCursor.getCount()];
                story_img = new String[contentCursor.getCount()];
                tab_content_ids = new int[contentCursor.getCount()];
                int i = 0;
                // Each row fills the same index in all four arrays, so a page's text, audio, image
                // and id stay aligned.
                if (contentCursor.moveToFirst()) {
                    do {
                        img = contentCursor.getString(contentCursor.getColumnIndex("tab_image"));
                        content = contentCursor.getString(contentCursor.getColumnIndex("tab_content"));
                        audio = contentCursor.getString(contentCursor.getColumnIndex("tab_audio"));
                        content_id = contentCursor.getInt(contentCursor.getColumnIndex("_id"));

                        story_content[i] = content;
                        story_audio[i] = audio;
                        story_img[i] = img;
                        tab_content_ids[i] = content_id;
                        i++;
                    } while (contentCursor.moveToNext());
                }
                contentCursor.close();
            }
        }catch (Exception ex) {
            Crashlytics.logException(ex);
        } finally {
            if (contentCursor != null) {
                contentCursor.close();
                db.close();
            }
        }
    }

    // inflating audio button menu item
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // audioMenuItem stays null until the menu is built, which is why the TTS and reset paths
        // check for null before changing its icon.
        getMenuInflater().inflate(R.menu.story, menu);
        audioMenuItem = menu.findItem(R.id.action_speaker);
        return true;
    }

    /**
     * Renders the page at position into the views the caller has just pointed storyImg and
     * storyText at, with html already set to the same page's text. It also saves that page's row
     * _id to the lesson preferences and chooses the audio source.
     */
    private void initViews(final int position) {
        try{
            if (tab_content_ids != null) {
                content_id = tab_content_ids[position];
                SharedPreferences lessonTabPref = getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE);
                lessonTabPref.getInt(TabContentOrder, 0);
                SharedPreferences.Editor editor = lessonTabPref.edit();
                editor.putInt(TabContentOrder, content_id);
                editor.apply();
            }
            // If story_audio is null or too short, the exception leaves recordedAudio null, so the
            // page falls back to TTS.
            try {
                recordedAudio = story_audio[position];
            } catch (Exception e) {
                recordedAudio = null;
            }
            // A null or empty image name hides the image view. Otherwise the image is read from
            // the lesson zip under the app's external files dir, at an entry path built from
            // lesson_id, tabId and the image name.
            if (story_img[position] != null && !story_img[position].equalsIgnoreCase("")) {
                try {
                    //get image from zip
                    InputStream imageInputStream = ZipFileReader.getImageFromZip(
                            getString(R.string.download_lesson_zip_file_path,
                                    getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), lesson_id),
                            getString(R.string.download_story_image_file_path,
                                    lesson_id, tabId, story_img[position])
                    );
                    Drawable d = Drawable.createFromStream(imageInputStream, null);
                    // A null Drawable means the stream could not be decoded, so the view is hidden
                    // instead.
                    if (d != null) {
                        if (storyImg != null) {
                            storyImg.setImageDrawable(d);
                        }
                    } else {
                        storyImg.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    storyImg.setVisibility(View.GONE);
                    // An image failure only hides the image; this page's text, audio choice and
                    // TTS setup below still run.
                }
            } else {
                storyImg.setVisibility(View.GONE);
            }

            // Text is rendered only for a non-empty page. The ImageGetter resolves each image
            // source in the HTML to an entry in the lesson zip and sets its bounds to the
            // intrinsic size so it shows at natural size; on failure it returns null.
            if (story_content[position] != null && !story_content[position].equalsIgnoreCase("")) {
                if(storyText != null){
                    storyText.setText(Html.fromHtml(html, new Html.ImageGetter(){
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable d = null;
                            try {
                                InputStream imageInputStream = ZipFileReader.getImageFromZip(
                                        getString(R.string.download_lesson_zip_file_path,
                                                getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), lesson_id),
                                        getString(R.string.download_book_image_file_path,
                                                lesson_id, tabId, source)
                                );
                                d = Drawable.createFromStream(imageInputStream, null);
                                if (d != null) {
                                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                }
                            }catch (Exception e){
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            return d;
                        }
                    }, null));
                }
            }

            // The audio source is chosen here. For example, a recordedAudio of "p1.mp3" sets
            // use_tts false, while null or "" sets it true.
            if(recordedAudio != null && !recordedAudio.equalsIgnoreCase(""))
                use_tts = false;
            else
                use_tts = true;

            // The TTS engine is started only when TTS was chosen, so initialiseTTS's
            // recorded-audio branch is never reached from here.
            if(use_tts)
                initialiseTTS();

            // A freshly rendered page starts idle.
            playing = true;
        }catch (Exception e){
            Crashlytics.logException(e);
            Log.e("initViews",String.valueOf(e));
        }
    }

    /**
     * Puts playback into the idle state with the speaker icon shown, then starts the TTS engine
     * and marks bottom-bar audio as not stopped.
     */
    private void initialiseTTS(){
        playing = true;
        pause = false;
        if(audioMenuItem != null)
            audioMenuItem.setIcon(R.drawable.speaker_white);

        //if use_tts true then start the TTS engine, else mark bottom bar audio as stopped
        if(use_tts){
            ttsConvertor.ttsStart();
            BottomBarItems.stop = false;
        }else{
            try{
                BottomBarItems.stop = true;
            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The speaker item is a toggle. When idle, it logs two statements and starts audio; when
        // audio is running, it stops audio and re-renders the text.
        if (id == R.id.action_speaker) {
            if (playing) {
                // The plain text is captured from storyText before speaking; the TTS call receives
                // both this text and the page's html.
                final String speech_content = storyText.getText().toString();
                //change audio icon
                item.setIcon(R.drawable.ic_stop_white_24dp);

                //tin can
                try {
                    // Each statement is saved in its own try block, so a failure to save one skips
                    // neither the other nor playback.
                    tincan.saveStatementsTabDetails(getString(R.string.tincan_activity_tab_book),
                            getString(R.string.tincan_activity_tab_book_read),
                            getString(R.string.tincan_verb_read),
                            getString(R.string.tincan_activity_tab_book), tabId, lesson_id, title);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                try {
                    tincan.saveStatementsTabDetails(getString(R.string.tincan_activity_audio),
                            getString(R.string.tincan_audio_book_played),
                            getString(R.string.tincan_verb_played),
                            getString(R.string.tincan_activity_tab_book), tabId, lesson_id, title);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                // Set before playback starts so that onPause, onResume and setPrimaryItem treat
                // audio as running.
                playing = false;
                if(use_tts){
                    try{
                        // The menu item is passed along so the player can change the speaker icon
                        // itself.
                        ttsConvertor.speech(html,speech_content, storyText, audioMenuItem);
                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }

                }else{
                    //if use_tts false then play the recorded audio file
                    BottomBarItems.stop = false;
                    try{
                        ttsPlayRecorded.speech(html,storyText, audioMenuItem);
                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }
                }
            } else {
                //set icon of bottom audio tool
                item.setIcon(R.drawable.speaker_white);

                // Returns to the idle state, so the next press starts audio again.
                playing = true;
                pause = false;

                if(use_tts) {
                    // Shutting down and then restarting leaves a TTS engine ready for the next
                    // press.
                    ttsConvertor.shutdown();
                    ttsConvertor.ttsStart();
                }else {
                    try{
                        BottomBarItems.stop = true;
                        if (ttsPlayRecorded.mediaPlayer != null) {
                            if (ttsPlayRecorded.mediaPlayer.isPlaying())
                                ttsPlayRecorded.mediaPlayer.stop();
                        }
                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }
                }
                // Re-renders the page from html with the same zip-backed ImageGetter, so storyText
                // again shows the stored page HTML.
                storyText.setText(Html.fromHtml(html, new Html.ImageGetter(){
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable d = null;
                        try {
                            InputStream imageInputStream = ZipFileReader.getImageFromZip(
                                    getString(R.string.download_lesson_zip_file_path,
                                            getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), lesson_id),
                                    getString(R.string.download_book_image_file_path,
                                            lesson_id, tabId, source)
                            );
                            d = Drawable.createFromStream(imageInputStream, null);
                            if (d != null) {
                                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            }
                        }catch (Exception e){
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                        return d;
                    }
                }, null));
            }
            return true;
        } else if (id == R.id.picture_menu_icon) {
            startActivity(new Intent(this, PictureMenuActivity.class));
            return true;
        } else if (id == R.id.back_menu_icon) {
            //tin can
            try{
                // A failure to log the back event does not stop navigation.
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            onBackPressed();
            return true;
        } else if (id == R.id.ic_action_help) {
            startActivity(new Intent(this, HelpMenuActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Increments a counter in the session preferences. A missing value reads as 0, so the first
     * call stores 1.
     */
    public void setSessionId(){
        try{
            SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                    getApplicationContext().getResources().getString(R.string.sharedPreferenceFrameSessionUID), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int frameAppSessionID = preferences.getInt("frameAppSessionID", 0);
            frameAppSessionID += 1;
            editor.putInt("frameAppSessionID",frameAppSessionID);
            editor.apply();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    //close the drawer if open, otherwise return to the story list
    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press and the page stays open.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Stops any audio before leaving, then finishes this activity and opens the story
            // list.
            super.onBackPressed();
            resetTts();
            pause = false;
            Intent intent = new Intent(getApplicationContext(), ShowStory.class);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Stops whichever source use_tts currently names. Callers run it before initViews changes
     * use_tts for a new page; otherwise the old page's recorded audio could keep playing. It also
     * restores the speaker icon.
     */
    private void resetTts(){
        try{
            if(use_tts){
                if(ttsConvertor != null) {
                    ttsConvertor.shutdown();
                    ttsConvertor.ttsStart();
                }
            }else {
                if (ttsPlayRecorded.mediaPlayer != null) {
                    if (ttsPlayRecorded.mediaPlayer.isPlaying())
                        ttsPlayRecorded.mediaPlayer.stop();
                }
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        if(audioMenuItem != null)
            audioMenuItem.setIcon(R.drawable.speaker_white);
    }

    /**
     * One pager page per story_content entry. ViewPager also binds neighbouring pages off screen,
     * and each such bind moves the shared view fields to that neighbour.
     */
    public class StoryFlipAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        private View mCurrentView;

        StoryFlipAdapter() {}
        /**
         * Starting at -1 means the first setPrimaryItem call, for any position, is treated as a
         * change.
         */
        private int lastPosition = -1;

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // A position outside the arrays produces no view, and null is returned.
            if(position < story_content.length) {
                if (layoutInflater != null) {
                    view = layoutInflater.inflate(R.layout.story_flip_type1, container, false);
                    storyImg = view.findViewById(R.id.story_flip_image);
                    storyText = view.findViewById(R.id.content);
                    // html must be set before initViews, which renders it into storyText.
                    html = story_content[position];
                    content = story_content[position];

                    initViews(position);
                }
            }
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if(story_content != null){
                return story_content.length;
            }else{
                return 0;
            }
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // ViewPager calls this repeatedly for the same page, so work is done only when the
            // position changes. It re-points the shared fields at the visible page, undoing any
            // change made by off-screen binds.
            mCurrentView = (View) object;

            if(lastPosition != position) {
                lastPosition = position;
                storyImg = mCurrentView.findViewById(R.id.story_flip_image);
                storyText = mCurrentView.findViewById(R.id.content);
                html = story_content[position];
                content = story_content[position];
                Log.d("ghh","setPrimaryItem");
                // While audio is running (playing false), the fields are re-pointed but the page
                // is not reset or re-rendered.
                if(playing){
                    resetTts();
                    initViews(position);
                }

            }
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view as its key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Registered on the pager in onCreate; only page selection is acted on.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // A page change always ends playback: the dots move, state returns to idle, any audio
            // still running from the previous page is stopped while use_tts still names its
            // source, and then the new page renders.
            addBottomDots(position);
            playing = true;
            pause = false;
            resetTts();
            initViews(position);
        }

        // Scroll progress and scroll state changes are ignored.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onPause(){
        super.onPause();
        try{
            if (!playing) {
                pause = true;
                if(use_tts) {
                    ttsConvertor.shutdown();
                    ttsConvertor.ttsStart();
                }else {
                    if (ttsPlayRecorded.mediaPlayer != null) {
                        if (ttsPlayRecorded.mediaPlayer.isPlaying())
                            ttsPlayRecorded.mediaPlayer.pause();
                    }
                }
            }else{
                if(ttsPlayRecorded.mediaPlayer != null){
                    if(ttsPlayRecorded.mediaPlayer.isPlaying())
                        ttsPlayRecorded.mediaPlayer.stop();
                }
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }
    @Override
    protected void onResume() {
        // Also runs after onCreate, when playing is true, so nothing happens then. After a pause
        // with audio running, recorded audio resumes from its paused position, while TTS gets a
        // new converter and speaks the whole page text again from the start.
        super.onResume();
        try {
            if (!playing) {
                pause = false;
                if (!use_tts) {
                    if(ttsPlayRecorded.mediaPlayer !=null) {
                        ttsPlayRecorded.mediaPlayer.start();
                    }
                } else {
                    String speech_content = storyText.getText().toString();
                    try {
                        ttsConvertor = new TtsConvertor(this);
                        ttsConvertor.speech(html, speech_content, storyText, audioMenuItem);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("error:tts", String.valueOf(e));
                    }
                }
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }
}
