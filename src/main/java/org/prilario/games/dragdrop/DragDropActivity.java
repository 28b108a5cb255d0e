/*
 * Runs a drag-and-drop word game. Each round shows a word picture and a vertical list of choices
 * loaded from the database for the current user and lesson. When lesson_id is 0, the picture and
 * audio come from bundled assets; otherwise they come from the downloaded lesson zip. The activity
 * passes itself as the Listener to the DragListener on the drop frame. setNextWord takes each
 * result, updates attemptcount and sc, logs the attempt, shows a gif dialog and then loads the
 * next word or shows the choices again. onCreate must read the preferences before loadWord,
 * because username and lesson_id drive every query.
 */
package org.prilario.games.dragdrop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.utils.Utils;
import org.prilario.view.GifImageView;
import org.prilario.zip.ZipFileReader;

/**
 * Implements Listener so the drag handler can hide or show the choice list and the board, and
 * report each drop through setNextWord.
 */
public class DragDropActivity extends BaseActivity implements Listener{

    /**
     * Name of the SharedPreferences file holding the lesson context; its keys are the LessonId,
     * LessonName, TabId and TabName constants below.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    /**
     * Set to this in onCreate. Until then getDragInstance returns null.
     */
    private Listener listener;
    @BindView(R.id.rvTop)
    RecyclerView rvTop;
    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;
    @BindView(R.id.dd_textscore)
    TextView scoreText;

    /**
     * Static, so each new activity instance overwrites it with the full display width in pixels.
     */
    public static float screen_width;

    /**
     * The most recent gif dialog. showGifDialog replaces it, and loadWord, onPause and the
     * wrong-answer callback dismiss it.
     */
    Dialog dialog;
    /**
     * Result of the last drop, read by recordLogDetails and onStop.
     */
    boolean success;
    Context mcontext;
    String username = "anonymous";
    /**
     * Drops made on the current word. loadWord resets it and setNextWord increments it, so it
     * selects the scoring tier.
     */
    int attemptcount = 0;
    /**
     * Running score. It starts from the stored total for the user and setCurrentScore adds to it.
     */
    int sc = 0;
    private String lesson_name;
    TinCanLrsSaveStatements tincan;
    private String tabName;
    /**
     * 0 selects menu mode with bundled assets; any other value selects story mode with the
     * downloaded lesson zip.
     */
    int lesson_id;
    /**
     * Audio file name of the current word; null until initWord finds a word.
     */
    String word_audio = null;
    String word_name;
    public static final String LessonId = "lesson_id";
    public static final String LessonName = "lesson_name";
    public static final String TabId = "tab_id";
    public static final String TabName="tab_name";
    int lesson_tab_id;

    @BindView(R.id.word_img)
    ImageView word_img;
    @BindView(R.id.dd_sound_image)
    ImageView playSound;
    /**
     * Word and choice of the last drop, kept so onStop can log an unsolved word.
     */
    int choice_id, word_id;
    /**
     * windowWidth is reduced to 68% in onCreate and then used as both the picture width and the
     * adapter's width.
     */
    int windowWidth,windowHeight;
    /**
     * Delay before the next word after a correct answer. onPause sets it to 0, and onResume and
     * loadWord set it back to 3560.
     */
    int FRAME_DUR=  3560;   // Congrats frame
    int FRAME_WRONG_DUR= 3600; // Tryagain Frame

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before scoreText or word_img is touched. listener and mcontext are
        // set before loadWord because initWord uses both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_drop);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen_width = metrics.widthPixels;
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        tincan = new TinCanLrsSaveStatements(getApplicationContext());
        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(this, navigationView, drawer);

        listener = this;

        mcontext = this;

        // fetch data from sharedpreference
        SharedPreferences loginPrefs = mcontext.getSharedPreferences(mcontext.getResources().getString(R.string.sharedPreferenceLogin), MODE_PRIVATE);
        SharedPreferences prefs = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);

        // If no loginId is stored, the stored default replaces the "anonymous" initializer.
        username = loginPrefs.getString("loginId", "");
        // A missing lesson id reads as 0, so the game falls back to menu mode.
        lesson_id = prefs.getInt(LessonId, 0);
        lesson_name = prefs.getString(LessonName, "");
        lesson_tab_id = prefs.getInt(TabId, 0);
        tabName = prefs.getString(TabName, "");

        //screen dimensions that we have to grab
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        windowWidth = size.x;
        windowHeight = size.y;
        // Example: a width of 1080 gives 1080 * 0.68 = 734.4, which truncates to 734.
        windowWidth=(int)((double)windowWidth*0.68) ;   // frame image width is 68 percent of device width
        Log.d("device width " ,windowWidth+" height "+windowHeight);

        // Any failure in font, score or first-word loading is logged, and the screen keeps
        // whatever was set before the failure.
        try{
                Typeface custom_font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/comicsans.ttf");
                if ( custom_font != null)
                scoreText.setTypeface(custom_font);

                // The stored score must be read into sc before setScore shows it.
                sc = getScore();
                setScore();
            loadWord();
            }catch(Exception e)
            {
                Log.e("MainExceptionDragDrop", e.toString());
                Crashlytics.logException(e);
            }
        // Same view as playSound. Pressing scales it to 1.2 and plays the word audio; releasing
        // restores the scale.
        final ImageView imageView = findViewById(R.id.dd_sound_image);
        imageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i("IMAGE", "motion event: " + event.toString());
                // Returning true on ACTION_DOWN is needed to receive the ACTION_UP that restores
                // the scale.
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        imageView.setScaleY((float) 1.2);
                        imageView.setScaleX((float) 1.2);
                        playAudioFile();

                        return true;
                    case MotionEvent.ACTION_UP:
                        imageView.setScaleY((float) 1.0);
                        imageView.setScaleX((float) 1.0);

                        return true;
                }
                return false;
            }
        });

    }

    private void setScore() {
        scoreText.setText(getString(R.string.game_score_dragdrop, sc));
    }

    /**
     * Opens and closes the database for a single query. Any exception is logged and the score is
     * 0.
     */
    private int getScore() {

            int score = 0;
            try {
                DatabaseOperations.initDB(getApplicationContext());
                score = DatabaseOperations.getScoreDetails(username);
                DatabaseOperations.closeDB();
            }
            catch(Exception e)
            {
                Crashlytics.logException(e);
            }

        return score;
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the activity is left, the shared player is
        // paused, and menu mode returns to GameActivity while story mode returns to ShowStory.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
            try {
                if(MediaPlayerHandler.mp!=null && MediaPlayerHandler.mp.isPlaying())
                MediaPlayerHandler.mp.pause();
            }
            catch(Exception e)
            {
                Crashlytics.logException(e);
            }
            if (lesson_id == 0) {
                startActivity(new Intent(getApplicationContext(), GameActivity.class));
                return;
            }
            else

            {
                startActivity(new Intent(getApplicationContext(), ShowStory.class));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Picture menu and help open their activities. Back records a tracking event and then
        // reuses onBackPressed, so the drawer and navigation rules apply.
        int id = item.getItemId();

        if (id == R.id.picture_menu_icon) {
            startActivity(new Intent(this, PictureMenuActivity.class));
            return true;
        }

        if (id == R.id.back_menu_icon) {
            try {
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
            }catch(Exception e)
            {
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



    /**
     * Story mode reads the audio from the lesson zip and menu mode reads it from assets. In both
     * cases word_audio must already be set by initWord.
     */
    private void playAudioFile() { //play sound

        try {
            if (lesson_id != 0){// playing for Story lessons
            try {
                DatabaseOperations.initDB(mcontext);
                // The audio folder is keyed by the vocabulary tab id. When that lookup gives 0,
                // the word drag game tab id is used instead.
                int voctabid = DatabaseOperations.getVocTabId(lesson_id);
                if (voctabid == 0)
                    voctabid = DatabaseOperations.getWordDraggameTabId(lesson_id);
                DatabaseOperations.closeDB();
                java.io.FileDescriptor audio = ZipFileReader.getAudioFromZip(
                        mcontext.getString(R.string.download_lesson_zip_file_path,
                                mcontext.getExternalFilesDir(null).getAbsolutePath(), lesson_id),
                        mcontext.getString(R.string.download_story_audio_file_path, lesson_id, voctabid, word_audio));

                // Story-mode failures are caught by the inner handler. In menu mode, openFd throws
                // IOException for a missing asset, and the outer handler catches it.
                MediaPlayerHandler.playFromNoMedia(audio);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        else {//playing for Menu based Lessons
                AssetFileDescriptor afd = mcontext.getAssets().openFd("game/dragdrop/audio/" + word_audio);
                if (afd != null)
                    MediaPlayerHandler.playFromAssets(afd);
            }
        }catch(IOException e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Prepares a fresh round: restores the congrats delay, clears attempts, closes any dialog and
     * stops audio before initWord fetches the next word.
     */
    private void  loadWord(){  //clear other word details, stop player and get next word
        try {
            FRAME_DUR= 3560;
            attemptcount = 0;
            if (dialog != null)
                dialog.dismiss();
            MediaPlayerHandler.stop();
            Log.d("mediaplayer" , " stop");
            initWord();
        }catch(Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the list with a vertical layout and a fall-down animation, then fills it with the
     * choices stored for word id id.
     */
    private void initChoiceRecyclerView(int id) {
        try {

        setEmptyListTop(false);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        rvTop.setLayoutManager(mLayoutManager);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.layout_animation_fall_down);
        rvTop.setLayoutAnimation(controller);

            DatabaseOperations.initDB(getApplicationContext());
            ArrayList<Choice> choice = DatabaseOperations.getDragDropChoice(id);
            DatabaseOperations.closeDB();

        // The adapter receives the lesson ids and the scaled width in addition to the choices.
        ListChoiceAdapter mListChoiceAdapter = new ListChoiceAdapter(getApplicationContext(), choice, lesson_tab_id,lesson_id,windowWidth);
        rvTop.setAdapter(mListChoiceAdapter);
    } catch (Exception e) {
          Crashlytics.logException(e);
    }
    }

    /**
     * Asks the database for the next word for this user and lesson. A null result means none is
     * left: the score, sound button and picture are hidden and a toast is shown.
     */
    private void initWord() {
        try {
            DatabaseOperations.initDB(getApplicationContext());
            Word word = DatabaseOperations.getDragDropWord(username, lesson_id);
            DatabaseOperations.closeDB();
            Utils utils = new Utils(getApplicationContext());
            Drawable d = null;
            if (word != null) {
                int id = word.getWord_id();
                try {
                    // split takes a regular expression, so the dot matches any character. Example:
                    // "apple.png" gives word_name "apple".
                    word_name = word.getWord_image().split(".png")[0];
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                word_audio = word.getWord_audio();
                // In story mode the picture is read from the zip, under the question folder of the
                // current lesson tab.
                if (lesson_id != 0)
                    d = Drawable.createFromStream(ZipFileReader.getImageFromZip(getString(R.string.download_lesson_zip_file_path,
                            getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), lesson_id),
                            getString(R.string.download_story_image_file_path, lesson_id, lesson_tab_id, "question/" + word.getWord_image())), null);
                else {
                    Log.d("DragDropAct_initWord" , "from menu");
                    d = utils.getDrawableFromAssets("game/dragdrop/words/" + word.getWord_image());
                }
                // The width is forced to windowWidth only when a drawable was loaded.
                if (d != null)
                    word_img.getLayoutParams().width = windowWidth;

                word_img.setImageDrawable(d);

                // Stores the current word id on the drop frame.
                frameLayout.setTag(id);

                // Each word gets a fresh DragListener bound to this activity, and the choice list
                // is rebuilt for the same id.
                frameLayout.setOnTouchListener(null);
                frameLayout.setOnDragListener(getDragInstance());
                initChoiceRecyclerView(id);
                Log.d("word_id", String.valueOf(word.getWord_image()+" word_audio "+word_audio));
            } else {
                Log.d("initWord", "no more words");
                scoreText.setVisibility(View.GONE);
                playSound.setVisibility(View.GONE);
                word_img.setVisibility(View.GONE);
                Toast.makeText(mcontext, "Congratz! You Played All Words", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Sends a tracking statement in the story or menu form, then inserts a database row. Both take
     * score and outcome from the sc and success fields rather than from the parameters.
     */
    private void recordLogDetails(int id, int choiceId, char status, String user, int attempt) {   //Record Details To SqLite Database
        if (lesson_id != 0) {
            try {
                tincan.saveStatementsGameDetails(String.valueOf(id), word_name, getString(R.string.tincan_verb_answered), (double) sc, success, String.valueOf(choiceId), tabName, lesson_tab_id, lesson_id, lesson_name);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            try {
                tincan.saveStatementsGameDetails(String.valueOf(id), word_name, getString(R.string.tincan_verb_answered), (double) sc, success, String.valueOf(choiceId), getString(R.string.tincan_activity_game_DragDrop));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        try {
            DatabaseOperations.initDB(getApplicationContext());
            DatabaseOperations.insertDragandDropLogDetails(id, choiceId, status, user, sc, attempt, lesson_id);
            DatabaseOperations.closeDB();
            Log.d("recordLogDetails", "successfully");

        } catch (Exception e) {
            Log.e("err:recordLogDetails", "" + e.toString());
            Crashlytics.logException(e);
        }

    }

    /**
     * Returns null with an error log when listener has not been set yet.
     */
    DragListener getDragInstance() { //get Drag Listener instance
        if (listener != null) {
            return new DragListener(listener,getApplicationContext());
        } else {
            Log.e("ListAdapter", "Listener wasn't initialized!");
            return null;
        }
    }

    @Override
    public void setEmptyListTop(boolean state) {  // used to show/hide recycler View element
        if (state)
            rvTop.setVisibility(View.GONE);
        else
            rvTop.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEmptyListBottom(boolean state) {  //used for show/hide the board Frame element
        if (state)
            frameLayout.setVisibility(View.GONE);
        else
            frameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNextWord(boolean flag, int wordId, int choiceId) {
        try{
        attemptcount++;
        success = flag;
        word_id = wordId;
        choice_id = choiceId;

        Log.d("attemptcount", String.valueOf(attemptcount));
        char status = flag ? 'Y' : 'N';
        if (flag) {
            // The score is updated before logging, so the logged value includes this word's
            // points.
            setCurrentScore();
        }
        recordLogDetails(wordId, choiceId, status, username, attemptcount);
        setEmptyListTop(true);
        if (flag) {
            showGifDialog(getGifImageRandom());
            // FRAME_DUR is read when this is posted, so later changes do not affect a callback
            // already queued.
            new Handler().postDelayed(() -> {
                loadWord();
                Log.d("mediaplayer" , " stop");
            }, FRAME_DUR);
        } else {
            showGifDialog(R.drawable.tryagain);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The choices come back only if a dialog reference exists.
                    if (dialog != null) {
                        dialog.dismiss();
                        setEmptyListTop(false);
                        MediaPlayerHandler.stop();
                        Log.d("mediaplayer" , "run");
                    }
                }
            }, FRAME_WRONG_DUR);
        }
        }catch(Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    private void setCurrentScore() {
        // Points by attempt: first 10, second 5, third 3, fourth or later 2. setNextWord
        // increments before calling, so attemptcount is at least 1 here.
        switch (attemptcount) {
            case 1:
                sc = sc + 10;
                break;
            case 2:
                sc = sc + 5;
                break;
            case 3:
                sc = sc + 3;
                break;
            default:
                sc = sc + 2;
                break;
        }

        setScore();
    }

    /**
     * Shows a title-less, transparent, centered dialog playing the given gif. A resource id of 0
     * shows nothing.
     */
    public void showGifDialog(int resourceId) {

        try {
            if (resourceId != 0) {
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);
                // Touching outside the dialog does not close it, so only the timed callbacks,
                // lifecycle methods or the back key close it.
                dialog.setCanceledOnTouchOutside(false);
                Window window = dialog.getWindow();

                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setGravity(Gravity.CENTER);
                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                GifImageView gifView = dialog.findViewById(R.id.GifImageView);
                gifView.setGifImageResource(resourceId);
                gifView.setBackgroundColor(Color.alpha(0));
                gifView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                dialog.show();
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back while the dialog is up finishes the whole activity and pauses
                            // the shared player.
                            finish();
                            DragDropActivity.this.dialog.dismiss();
                            try {
                                if (MediaPlayerHandler.mp != null && MediaPlayerHandler.mp.isPlaying())
                                    MediaPlayerHandler.mp.pause();
                            }catch(Exception e)
                            {
                                Crashlytics.logException(e);
                                Log.e("DragDropActivity" , "showGifDialog()" +e.toString());
                            }
                        }
                        // Every key is consumed, so no key reaches the dialog's default handling.
                        return true;
                    }
                });
            }
        }catch(Exception e)
        {
            Crashlytics.logException(e);
            Log.e("DragDropActivity:"," fn:showGifDialog"+e.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Status comes from the last drop's result.
            char status = success ? 'Y' : 'N';
            // A solved word was logged when it was dropped; only a word left unsolved is logged here.
            if (attemptcount > 0 && !success)
                recordLogDetails(word_id, choice_id, status, username, attemptcount);
            Log.d("values", word_id + ""+" "+choice_id + " "+username+" "+attemptcount+" "+status);
            // Pauses rather than stops, so the same player can resume.
            if (MediaPlayerHandler.mp != null)
                MediaPlayerHandler.mp.pause();
        }catch(Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // reset returns the shared MediaPlayer to its idle state, ready to be given a new
            // source.
            if (MediaPlayerHandler.mp != null)
                MediaPlayerHandler.mp.reset();
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Sets the delay to 0 while paused. onResume restores 3560 before further drops can
            // schedule a next word.
            FRAME_DUR=0;
            if (MediaPlayerHandler.mp != null)
                MediaPlayerHandler.mp.pause();

            // A showing gif dialog is closed when the activity pauses.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch(Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            FRAME_DUR=3560;   // Congrats frame
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * nextInt(2) gives 0 or 1, so pick is 1 or 2 and each congrats gif is equally likely. The
     * default branch is a fallback only.
     */
    public int getGifImageRandom() {
        int imgId = 0;
        Random random = new Random();
        int pick = random.nextInt(2) + 1;
        switch (pick) {
            case 1:
                imgId = R.drawable.congratulations;
                break;
            case 2:
                imgId = R.drawable.congratulations1;
                break;
            default:
                imgId = R.drawable.congratulations;
                break;
        }
        return imgId;
    }
}
