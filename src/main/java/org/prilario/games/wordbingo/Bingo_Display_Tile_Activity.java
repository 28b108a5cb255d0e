/*
 * Runs the word bingo screen. It reads the lesson, tab and fry-list ids from shared preferences,
 * records a "started" learning statement, and fills a three-column grid of word tiles through
 * BingoItemsAdapter, using words and colours from Color_Word_storage. Score and bonus counts come
 * from BingoDatabaseHelper. The play button starts or replays the current word; when its label
 * reads the "next" text, or the next button is pressed, a fresh instance of this activity is
 * started. Several widgets and flags are static, so their values outlive a single instance. Audio
 * is stopped on pause, stop, destroy and back, and back navigation goes to the fry-word list or
 * the story screen depending on the lesson number.
 */
package org.prilario.games.wordbingo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.PopUpVideoActivity;
import org.prilario.activities.ShowStory;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.MediaPlayerHandler;

/**
 * Static fields here keep their values between instances, so each new game started through an
 * Intent to this class sees the flags left by the previous one unless onCreate resets them.
 */
public class Bingo_Display_Tile_Activity extends BaseActivity {
    /**
     * Set true by the play button, and set false in onCreate and whenever a next game is started.
     */
    public static Boolean play_flag = false;
    /**
     * Only read in this file, to fill the level label.
     */
    public static int level = 1;
    /**
     * Set true when onCreate launches the intro video on first use.
     */
    public static boolean isVideoPlaying = false;
    /**
     * Assigned in onCreateOptionsMenu; the play listener calls setIcon on it without a null check,
     * so the menu must be created before play is tapped.
     */
    public static MenuItem audioMenuItem;

    /**
     * Set true by the play button; the speaker option reads it to decide whether a playing sound
     * is replaced by the instructions audio or simply stopped, and clears it after switching.
     */
    public static boolean bingoPlaying = false;

    /**
     * Passed with GAME_ID as the video_type and video_id extras whenever PopUpVideoActivity is
     * opened from this screen.
     */
    public static String  GAME_TYPE="Bingo";
    public static String  GAME_ID="KAY6xoLXR9Y";

    /**
     * Preference file and keys read in onCreate to learn which lesson and tab launched the game.
     */
    public  static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonId = "lesson_id";
    public static final String LessonName = "lesson_name";
    public static final String TabId = "tab_id";
    public static final String TabName = "tab_name";

    TinCanLrsSaveStatements tincan;
    public static final String FryId = "fry_words";
    /**
     * Preference file holding the selected fry word list under FryId.
     */
    public static final String GAME_BINGO_PREFERENCES = "Game_Bingo";
    /**
     * Separate preference file whose BingoIntro flag controls whether the intro video still has to
     * be shown.
     */
    public static final String GAME_BINGO_PREF = "Game_Bingo_video";
    public static final String BingoIntro = "bingo_intro";

    final String PREFS_NAME = "PrefsFile";
    Menu menu;
    public static ImageView bingotext;
    /**
     * Supplies the tile matrix size, user details and lesson number; a lesson number of 0 routes
     * exits to the fry-word or game screens, any other value to ShowStory.
     */
    GameCacheDetails dimen;
    public RecyclerView mRecyclerView;
    public int score;
    public TextView txt_score;
    public static TextView winmessagetxt;
    public static ScrollView sv;

    public static ImageView showprize;
    public static TextView coin_bag;
    public static TextView silver;
    public static TextView gold;
    public static TextView platinum;
    public static TextView diamond;
    public static TextView jackpot;
    RelativeLayout textscorelayout;
    RelativeLayout prixelayoutfooter;

    int fry_id;
    BingoItemsAdapter mAdapter;
    public static Button play;
    public static Button b_next;
    BingoDatabaseHelper bingodb;
    String currentDateandTime;
    Context context;
    public static FrameLayout bingoLayoutDimFrame;
    Color_Word_storage word_color_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bingo_game_title);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color4));
        setSupportActionBar(toolbar);

        //set Layout to dim under side navigation
        bingoLayoutDimFrame = findViewById(R.id.dim_frame);
        // The dim frame's foreground starts fully transparent; the video menu option raises it to
        // 220 and onResume lowers it back to 0.
        Drawable d = bingoLayoutDimFrame.getForeground();
        d.setAlpha(0);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        tincan= new TinCanLrsSaveStatements(getApplicationContext());
        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(this, navigationView,drawer);

        SharedPreferences sharedPref = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        // Missing keys give 0 and the empty string; lessonId 0 later selects the fry-word
        // statement instead of the tab statement.
        int lessonId= sharedPref.getInt(LessonId,0);
        String lessonName = sharedPref.getString(LessonName,"");
        int tab_id= sharedPref.getInt(TabId,0);
        String tabName = sharedPref.getString(TabName,"");

        sharedPref = getSharedPreferences(GAME_BINGO_PREFERENCES, Context.MODE_PRIVATE);
        fry_id = sharedPref.getInt(FryId, 0);

        SharedPreferences introPref=  getSharedPreferences(GAME_BINGO_PREF, Context.MODE_PRIVATE);
        // Defaults to true, so the intro is offered until it has been shown once.
        Boolean playIntro= introPref.getBoolean(BingoIntro,true);

        // Stays "false" when the activity is started without extras, as the next-game buttons do;
        // if extras exist but lack FROM_MAIN, getStringExtra returns null.
        String fromMapScreen="false";
        if(getIntent().getExtras()!=null) {
            fromMapScreen = getIntent().getStringExtra("FROM_MAIN");

            // The flag is cleared before the video starts, so the intro is launched at most once
            // per installation, and only when the activity was started with extras.
            if(playIntro)
            {
                SharedPreferences.Editor editor = introPref.edit();
                editor.putBoolean(BingoIntro,false);
                editor.apply();

                isVideoPlaying = true;
                Intent intent = new Intent(this, PopUpVideoActivity.class);
                intent.putExtra("video_id", GAME_ID);
                intent.putExtra("video_type", GAME_TYPE );
                startActivity(intent);
            }
        }

        // A non-zero lesson logs a tab-details statement; otherwise the activity id gets a fry
        // suffix, for example fry_id 2 gives the game id followed by "/Fry2".
        if(lessonId != 0){
            try {
                tincan.saveStatementsTabDetails( getString(R.string.tincan_activity_game_Bingo),getString(R.string.game_bingo),getString(R.string.tincan_verb_started), tabName, tab_id, lessonId, lessonName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Bingo_Displayy", "_TileActivity_tincan_if" + e.toString());
                Crashlytics.logException(e);
            }
        }else{
            try {
                tincan.saveStatementsGame(getString(R.string.tincan_activity_game_Bingo) + "/Fry" + fry_id, getString(R.string.tincan_activity_event_game), getString(R.string.tincan_verb_started));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Bingo_Displayy", "_TileActivity_tincan_elsepart" + e.toString());
                Crashlytics.logException(e);
            }
        }
        // Any exception during widget setup lands in the outer catch and is only logged, which can
        // leave the screen partly built.
        try {
            mRecyclerView = findViewById(R.id.word_bingo);
            context = Bingo_Display_Tile_Activity.this;
            // Reset because the static flag may still be true from the previous game instance.
            play_flag = false;

            // Tiles are laid out in three columns.
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            final SharedPreferences sharedPreferences = getSharedPreferences("unlock_state", Context.MODE_PRIVATE);
            coin_bag = findViewById(R.id.coin_bag);
            silver = findViewById(R.id.silver);
            gold = findViewById(R.id.gold);
            platinum = findViewById(R.id.platinum);
            diamond = findViewById(R.id.diamond);
            jackpot = findViewById(R.id.magic_chest);
            winmessagetxt = findViewById(R.id.wimMessageText);

            bingotext=findViewById(R.id.bINGOALERTiMAGE);
            showprize = findViewById(R.id.showprizeview);
            textscorelayout = findViewById(R.id.scoreandlevel);
            prixelayoutfooter = findViewById(R.id.footer);

            play = findViewById(R.id.play_button);
            b_next = findViewById(R.id.bingo_nextgame);
            txt_score = findViewById(R.id.bingotextScore);
            TextView txt_level=findViewById(R.id.bingotextLevel);
            sv = findViewById(R.id.scrollableContents);

            winmessagetxt.setVisibility(View.GONE);
            showprize.setVisibility(View.GONE);
            txt_score.setVisibility(View.VISIBLE);
            play.setVisibility(View.VISIBLE);
            b_next.setVisibility(View.GONE);
            b_next.setClickable(false);

            // Hides the win message and the prize image so that a new game starts without the
            // previous result showing.
            disablePrizeItems();

            try{
                // If the font asset cannot be loaded, the exception is logged and the widgets keep
                // their default typeface.
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/LithographBold.ttf");
                if(tf!=null) {
                    txt_score.setTypeface(tf);
                    winmessagetxt.setTypeface(tf);
                    txt_level.setTypeface(tf);
                    play.setTypeface(tf);
                    b_next.setTypeface(tf);
                }
            }catch (Exception e){
                Crashlytics.logException(e);
            }

            txt_level.setText(getString(R.string.bingo_level_text, String.valueOf(level)));

            dimen = new GameCacheDetails(this);

            // tile_size is the square of the matrix side, for example a side of 3 gives 9 tiles.
            int matrix_length = dimen.getMatrix_tile_dimension_value();
            int tile_size = matrix_length * matrix_length;

            bingodb = new BingoDatabaseHelper(this);
            // The stored score for the current user is shown before any tile is played.
            score = bingodb.getCurrentScore(dimen.getUserDetails());
            setScore(score);

            try {
                // Bonus keys b_1 to b_6 fill the six prize counters in order; if any lookup fails,
                // the remaining counters keep their layout text.
                coin_bag.setText(String.valueOf(bingodb.getBonusDetails("b_1")));
                silver.setText(String.valueOf(bingodb.getBonusDetails("b_2")));
                gold.setText(String.valueOf(bingodb.getBonusDetails("b_3")));
                platinum.setText(String.valueOf(bingodb.getBonusDetails("b_4")));
                diamond.setText(String.valueOf(bingodb.getBonusDetails("b_5")));
                jackpot.setText(String.valueOf(bingodb.getBonusDetails("b_6")));
            }catch (Exception e){
                Log.e("bonusdetails",e.toString());
                Crashlytics.logException(e);
            }

            currentDateandTime = getCuurentTime();


            // At least nine words are required to fill a game; with fewer, the score and play
            // button are hidden and a dialog leads the player away.
            word_color_list = new Color_Word_storage(this,tile_size,dimen.getLesson_no(),dimen.getUserDetails());
            wordaudioarray = word_color_list.getWordArray(dimen.getLesson_no(),fry_id);
            if(wordaudioarray.size() >= 9)
            {
                // Each word index takes the colour at the same index, so the colour array must be
                // at least as long as the word list, or the loop throws into the outer catch.
                int color[] = word_color_list.getColors();

                Integer[] img_array1 = Color_Word_storage.getImg_array1(tile_size, bingodb, score, sharedPreferences);

                bgArray = new ArrayList<Integer>();

                for (int i = 0;i<wordaudioarray.size();i++) {
                    bgArray.add(color[i]);
                }

                // The adapter receives the score view and the dimension details and then picks the
                // first word to be called via setselected_audio.
                mAdapter = new BingoItemsAdapter(this, wordaudioarray, bgArray, img_array1, txt_score,dimen,fromMapScreen);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setselected_audio();
            }else {
                showExceptionMessage();
            }

            // Stops any running audio, resets the speaker icon, and then either starts the next
            // game or, on the first or later taps, relabels the button Replay and plays the
            // current word again.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play_flag = true;
                    bingoPlaying = true;

                    audioMenuItem.setIcon(R.drawable.speaker_white);
                    MediaPlayerHandler.stop();

                    Boolean flag = caseforNextGameClick(play);
                    if(!flag){
                        play.setText(R.string.word_bingo_Replay_buttontext);
                        mAdapter.getCurrentselectedwordagain();

                    }
                }
            });
            // Starts a new instance of this activity on top of the current one; this instance is
            // not finished here.
            b_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play_flag = false;
                    disablePrizeItems();
                    context.startActivity(new Intent(context, Bingo_Display_Tile_Activity.class));
                }
            });
        }
        catch (Exception e){
            Log.e("err:inBingo_DisplayTile",e.toString());
            Crashlytics.logException(e);
        }
    }
    /**
     * Filled in onCreate: the words for the grid and one background colour per word.
     */
    public List<Word_audio_cache> wordaudioarray;
    public List<Integer> bgArray;

    /**
     * Hides the score and play controls and shows a dialog that cannot be dismissed; its OK button
     * opens GameActivity when the lesson number is 0, otherwise ShowStory.
     */
    private void showExceptionMessage() {
        txt_score.setVisibility(View.INVISIBLE);
        play.setVisibility(View.INVISIBLE);

        if(dimen.getLesson_no()==0)
        {
            new AlertDialog.Builder(Bingo_Display_Tile_Activity.this)
                    .setTitle(R.string.Game_DialogAlertForNoWordsTitle)
                    .setMessage(R.string.Game_DialogAlertForNoWordsMessage)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Bingo_Display_Tile_Activity.this, GameActivity.class));
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else {
            new AlertDialog.Builder(Bingo_Display_Tile_Activity.this)
                    .setTitle(R.string.Game_DialogAlertForNoWordsTitle)
                    .setMessage(R.string.Game_DialogAlertForNoWordsMessage)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Bingo_Display_Tile_Activity.this,  ShowStory.class));
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Formats the score through the bingo_score_text resource, for example 40 gives that text with
     * "40" filled in.
     */
    private void setScore(int score) {
        txt_score.setText(getString(R.string.bingo_score_text, String.valueOf(score)));
    }

    /**
     * Returns true only when the play button's label matches the "next" resource text, ignoring
     * case, so "Next" matches "NEXT"; in that case it clears play_flag, hides prize views and
     * starts a new game instead of replaying.
     */
    private Boolean caseforNextGameClick(Button play) {
        Boolean flag = false;
        String nexttext=getApplicationContext().getResources().getString(R.string.word_bingo_next_buttontext);

        if(play.getText().toString().equalsIgnoreCase(nexttext)){
            flag = true;
            play_flag = false;
            disablePrizeItems();
            context.startActivity(new Intent(context, Bingo_Display_Tile_Activity.class));
        }
        return flag;
    }
    /**
     * Hides the win message and the prize image.
     */
    private void disablePrizeItems() {
        winmessagetxt.setVisibility(View.GONE);
        showprize.setVisibility(View.GONE);
        showprize.setVisibility(View.GONE);
    }

    /**
     * Formats the current time with the pattern from the word_bingo_date_time_format resource in
     * the default locale.
     */
    public String getCuurentTime(){
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.word_bingo_date_time_format));
        return sdf.format(new Date());
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second back press leaves the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // After the default back handling, audio is stopped and, when dimen was created, the
            // fry-word list or the story screen is opened according to the lesson number.
            super.onBackPressed();
            MediaPlayerHandler.stop();

            // dimen stays null if onCreate failed before creating it; in that case only the
            // default back behaviour runs.
            if(dimen!=null){

                if(dimen.getLesson_no()==0) {
                    Intent goBackToFryWords = new Intent(getApplicationContext(), BingoFryWordsActivity.class);
                    finish();
                    startActivity(goBackToFryWords);
                }
                else {
                    Intent goBacktostories = new Intent(getApplicationContext(), ShowStory.class);
                    finish();
                    startActivity(goBacktostories);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Audio is stopped in onDestroy, onPause and onStop so that word sounds do not continue
        // after the screen is left.
        MediaPlayerHandler.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaPlayerHandler.stop();
        // Guarded because onPause can run before the options menu has been created.
        if(audioMenuItem !=null)
            audioMenuItem.setIcon(R.drawable.speaker_white);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayerHandler.stop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Clears the dim layer when returning from the video screen; a failure is only logged.
            Drawable d = bingoLayoutDimFrame.getForeground();
            d.setAlpha(0);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bingointrovideo, menu);
        this.menu = menu;
        // Keeps the speaker item in the static field so that the play button and lifecycle
        // callbacks can reset its icon.
        audioMenuItem = menu.findItem(R.id.action_speaker);
        audioMenuItem.setIcon(R.drawable.speaker_white);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_speaker) {

            // While audio is playing during a game, the current sound is replaced by the
            // instructions and the icon shows stop; while audio is playing outside a game, it is
            // stopped; when nothing is playing, the instructions start.
            if(MediaPlayerHandler.mp.isPlaying()) {
                if (bingoPlaying) {
                    MediaPlayerHandler.stop();
                    BingoItemsAdapter.playIntroAudio(this, getApplicationContext().getResources().getString(R.string.bingo_sound_pathfrom_asset_gameinstruction));
                    audioMenuItem.setIcon(R.drawable.ic_stop_white_24dp);
                    bingoPlaying = false;
                } else {
                    audioMenuItem.setIcon(R.drawable.speaker_white);
                    if (MediaPlayerHandler.mp != null) {
                        MediaPlayerHandler.stop();
                    }
                }
            }else {

                BingoItemsAdapter.playIntroAudio(this, getApplicationContext().getResources().getString(R.string.bingo_sound_pathfrom_asset_gameinstruction));
                audioMenuItem.setIcon(R.drawable.ic_stop_white_24dp);
            }
            return true;
        }

        // The picture, back and help options return true, so the default handling is skipped.
        if (id == R.id.picture_menu_icon) {
            startActivity(new Intent(this, PictureMenuActivity.class));
            return true;
        }
        if (id == R.id.back_menu_icon) {
            try {
                // The back selection is recorded before onBackPressed, and a failed record does
                // not block navigation.
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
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

        }else if (id == R.id.action_video) {
            // Dims the background before the video screen opens; onResume restores it.
            bingoLayoutDimFrame.getForeground().setAlpha(220); // dim the background

            try {
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected),getString(R.string.tincan_activity_type_video));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // Any playing audio is stopped and the speaker icon reset so that it does not overlap
            // the video.
            if (MediaPlayerHandler.mp.isPlaying()) {
                audioMenuItem.setIcon(R.drawable.speaker_white);
                if (MediaPlayerHandler.mp != null) {
                    MediaPlayerHandler.stop();
                }
            }
            Intent intent = new Intent(this, PopUpVideoActivity.class);
            intent.putExtra("video_id", GAME_ID);
            intent.putExtra("video_type", GAME_TYPE);
            startActivity(intent);
        }

        // Reached by the video option and by unhandled items, which then get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
