/*
 * Runs part B of a pre-assessment as a listen-and-spell test. A header clip plays first, then the
 * clip for the current word, and the learner types the word. Each answer is checked against the
 * word and its spelling-stage features from a JSON asset, and one row per feature is written
 * through a content provider. The ids left in wordIds drive the whole flow: its head is the
 * current word, and each answer removes it. The part ends by opening PreAssessmentTestD when no
 * ids remain, or, once 15 wrong words are recorded, by setting the user's level to 0 and showing a
 * completion message.
 */
package org.prilario.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.SetNavigationView;
import org.prilario.ui.ShareMessage;
import org.prilario.utils.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreAssessmentTestB extends BaseActivity implements MediaPlayer.OnPreparedListener{

    NavigationView navigationView;
    TinCanLrsSaveStatements tincan;
    ShareMessage sm;

    EditText editText;
    boolean showSoftInput;

    LinearLayout item;
    View child;

    Runnable seekBarUpdate;
    /**
     * Declared static, so the seek bar and handler are shared by every instance of this activity,
     * and each new onCreate overwrites them.
     */
    static SeekBar seekBar;
    ImageView playPauseButt;
    int playIconRes;
    static Handler handler;
    Button submit;

    int wordId;

    /*DB details*/
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    String assmntType="";
    String assmntTypePart="";

    Utils utils;
    String[] txt;

    public static final String MyPREFERENCES = "Lesson";
    public static final String LessonName = "lesson";
    String ansType="";

    String usrName="";
    String orgWord="";
    /**
     * Test number used in three places: to pick the matching "test" entry in the JSON asset, as
     * test_id in the database, and in the names of the word audio files.
     */
    int testId=1;
    /**
     * True while the word clip is meant to be playing. onResume restarts playback only when it is
     * set.
     */
    boolean playing=false;
    /**
     * Both players are created with the activity. The first one plays the header clip and the word
     * clips in turn. The second one plays only the congrats clip, so the first one can be reset
     * without stopping it.
     */
    MediaPlayer mpAssessmentPartB=new MediaPlayer();
    MediaPlayer mpAssessmentPartBCongrats=new MediaPlayer();
    int partWordCount=0;

    /**
     * False while the header clip is loaded and true while a word clip is loaded. The completion
     * listener and onPrepared use it to tell the two apart.
     */
    Boolean updateSeekBar= false;
    /**
     * True when the current word clip must be loaded again from its file before it plays. False
     * when a paused clip can simply resume.
     */
    Boolean voiceCompleted=true;
    /**
     * Holds the feature name and expected text from the current word's "spellingStages" object. It
     * is cleared and filled again for each submitted word.
     */
    HashMap wordFeatureKeyValue=new HashMap();
    int qIndex=0;
    int qOrderIndex=0;

    /**
     * Count of recorded wrong words, re-read from the database after each answer. At 15 or more
     * the part ends.
     */
    int wrongAnsCount=0;
    /**
     * Set while the congrats clip plays, so onResume can restart it after a pause.
     */
    boolean congratsAudioPlaying=false;

    //sharedPrefernces
    SharedPreferences.Editor editor;
    SharedPreferences loginPrefs;
    SharedPreferences sharedPreferences;
    JSONObject wordListJson;
    JSONArray jsonTestArray;
    int jsonTestId;
    JSONArray jsonWordArray;
    /**
     * Ids of words not yet answered. Index 0 is always the word being asked.
     */
    List wordIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_assessment_test_b);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color6));
        setSupportActionBar(toolbar);

        //Google User
        setGoogleAccount();

        //lesson sharedPreferences
        getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString(LessonName, "");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //Tincan
        tincan = new TinCanLrsSaveStatements(PreAssessmentTestB.this);

        txt = new String[]{};

        //Navigation View
        navigationView = findViewById(R.id.nav_view);
        SetNavigationView objNavView = new SetNavigationView(PreAssessmentTestB.this,navigationView,drawer);
        utils = new Utils(getApplicationContext());
        utils.hideItem(navigationView);
        // This is the same preferences file that setGoogleAccount reads. The editor later stores
        // the part-completion flags.
        loginPrefs = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        editor = loginPrefs.edit();
        //Share Message
        sm = new ShareMessage(PreAssessmentTestB.this);

        dbHelper = new DatabaseHelper(getApplicationContext());
        // The database must be open before getAssessmentTest runs, because getWordIds and the
        // count queries use db directly. For the same reason, usrName must already have been read
        // by setGoogleAccount.
        db = dbHelper.getWritableDatabase();

        //universal
        item = findViewById(R.id.pre_assessment_test_typeB);

        // If there are no extras, assmntType stays empty and no layout is inflated. If the key is
        // missing, getString gives null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            assmntType = extras.getString("assesmentType");
        }

        /*get the test name */
        getAssessmentTest(assmntType);


    }

    /**
     * get the test name
     */
    private void getAssessmentTest(String assmntType) {
        try {
            // Switching on a null string throws a NullPointerException, which lands in the outer
            // catch at the end of this method.
            switch (assmntType) {


                // This is the only handled type. It builds the screen, loads the word list, and
                // wires the player and the input listeners.
                case "typeB_One":

                    // Loads the header clip before the prepared listener is attached below. It is
                    // the same player that later plays the word clips.
                    playHeaderVoice();
                    child = getLayoutInflater().inflate(R.layout.pre_assessment_test_b_1, null);
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    child.setLayoutParams(relativeParams);
                    item.addView(child);

                    seekBar = findViewById(R.id.musicSeekBar);
                    playPauseButt = findViewById(R.id.playPauseButton);
                    submit =findViewById(R.id.submitButton);
                    playIconRes=R.drawable.ic_play_arrow_white_36dp;

                    // Seek-bar ticks are posted to this handler, and they run on the main thread.
                    handler=new Handler();

                    /*Get word ids from database*/
                    try {
                        wordIds=new ArrayList();
                        // Ids come from the database, not from the JSON asset. The JSON is used
                        // only to look up each id's word and spelling features.
                        wordIds=getWordIds(usrName,1);//for test type 1 i.e typeB
                        // Total number of words in this part = words still unanswered + words
                        // already answered. For example, 3 left and 7 done gives partWordCount 10. This
                        // total stays fixed while wordIds shrinks, so it drives the progress
                        // timeline.
                        partWordCount=wordIds.size()+partBQuestionAnsweredCount(usrName);
                        //Get words from json

                        Utils utils = new Utils(getApplicationContext());
                        // Any JSONException from parsing or lookup is caught just below, so the
                        // screen still shows, but the word fields stay unset.
                        wordListJson = new JSONObject((utils.loadJSONFromAsset("json/wordList.json")));


                        if (wordListJson != null) {

                            jsonTestArray = wordListJson.optJSONArray("test");

                            for(int i=0; i< jsonTestArray.length(); i++) {
                                JSONObject testEntry = jsonTestArray.getJSONObject(i);

                                jsonTestId=testEntry.getInt("id");
                                // Only the test entry whose id equals testId (1) is used. setSound
                                // then needs wordIds to be non-empty, because it reads index 0.
                                if (testId == jsonTestId) {
                                    jsonWordArray = testEntry.optJSONArray("wordlist");
                                    //first word
                                    setSound();

                                    // From here on, every prepare of this player ends in
                                    // onPrepared, which starts playback.
                                    mpAssessmentPartB.setOnPreparedListener(PreAssessmentTestB.this);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    //Time line
                    getTimeLineAssessment(partWordCount-wordIds.size());

                    mpAssessmentPartB.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The header clip has ended. Resetting the player and clicking play
                            // makes the current word's clip follow it automatically.
                            if(!updateSeekBar) {
                                mp.reset();
                                playPauseButt.performClick();
                            }
                            else {
                                // A word clip has ended. The button goes back to the play icon and
                                // the seek bar to 0. voiceCompleted makes the next press reload
                                // the clip from the start.
                                playPauseButt.setImageResource(playIconRes);
                                seekBar.setMax(100);
                                seekBar.setProgress(0);
                                playing = false;
                                voiceCompleted=true;
                                handler.removeCallbacks(seekBarUpdate);
                                mp.reset();
                            }
                        }

                    });

                    editText=findViewById(R.id.enteredText);
                    // Typed letters are shown in upper case. The answer check ignores case anyway.
                    editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The keyboard action submits while words remain or while fewer than
                            // 15 wrong answers are recorded. Returning false lets the default
                            // editor action run too.
                            if(wordIds.size()>0  || wrongAnsCount<15)
                                submitAnswer(v);
                            return false;
                        }
                    });

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(wordIds.size()>0 || wrongAnsCount<15) {
                                submitAnswer(view);
                            }
                        }
                    });

                    playPauseButt.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {

                            // Marks the player as holding a word clip, so onPrepared starts
                            // seek-bar updates and the completion listener takes the word branch.
                            updateSeekBar=true;
                            playing=!playing;
                            if (playing) {

                                playPauseButt.setImageResource(R.drawable.ic_pause_white_36dp);

                                // The first press after a clip ends loads it from its file, and
                                // playback begins in onPrepared. Any later press resumes from
                                // where it was paused.
                                if(voiceCompleted) {
                                    playVoiceInstructions(wordId);
                                    voiceCompleted=false;
                                }
                                else {
                                    mpAssessmentPartB.start();
                                    updateSeekBar();
                                }
                            }  else {
                                mpAssessmentPartB.pause();
                                playPauseButt.setImageResource(playIconRes);
                            }

                        }
                    });

                    break;



            }
        }catch (Exception e){
            // Any failure while building the screen only stops and resets the main player.
            resetMediaPlayer();
        }

    }

    //Required functions
    private void setSound() {
        // Finds the JSON entry whose id equals wordIds' head and sets orgWord and wordId from it.
        // If no entry matches, both keep their previous values.
        try {
            for(int i=0; i< jsonWordArray.length(); i++) {
                JSONObject internal_word = jsonWordArray.getJSONObject(i);
                if(internal_word.getInt("id")==Integer.parseInt(wordIds.get(0).toString())) {
                    orgWord = internal_word.getString("word");
                    wordId=internal_word.getInt("id");
                    // Setting i to the array length ends the loop after the first match.
                    i=jsonWordArray.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * get the logged-in user id
     */
    private void setGoogleAccount() {
        // usrName is the key for every database row and count in this activity. It is empty if no
        // login id is stored.
        sharedPreferences=getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        usrName=sharedPreferences.getString("loginId", "");
    }

    //Replays the header voice
    private class LoadActivity extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            return null;
        }

        /**
         * Runs on the main thread after an empty background step. It reloads the header clip into
         * the main player the same way playHeaderVoice does.
         */
        @Override
        protected void onPostExecute(String result) {
            updateSeekBar=false;
            try {

                mpAssessmentPartB.reset();
                mpAssessmentPartB.setDataSource(getAssets().openFd("wordSounds/listen_and_write.mp3").getFileDescriptor(),getAssets().openFd("wordSounds/listen_and_write.mp3").getStartOffset(),getAssets().openFd("wordSounds/listen_and_write.mp3").getLength());
                mpAssessmentPartB.prepare();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }

        }

    }

    /**
     * Switches the soft keyboard between shown and hidden for the window that holds the text
     * field.
     */
    private void showHideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Scores the typed text for the word at wordIds' head, stores one row per feature plus a
     * whole-word row, then either ends the part or moves to the next word.
     */
    public void submitAnswer(View v) {
        // The button is enabled again only when the next word's slide-in animation ends, in
        // setAnimation. This keeps a second tap from scoring the same word twice.
        submit.setEnabled(false);
        try {
            seekBar.setMax(100);
            seekBar.setProgress(0);
            handler.removeCallbacks(seekBarUpdate);
            // Stops any clip that is still playing, so the header clip for the next word can be
            // loaded cleanly.
            resetMediaPlayer();

            congratsAudioPlaying=false;
            // With no words left, the else branch at the end goes straight to part D.
            if (wordIds.size() > 0) {
                showSoftInput = true;

                String spcWord = editText.getText().toString();

                voiceCompleted=true;
                playing=false;
                mpAssessmentPartB.reset();

                for (int i = 0; i < jsonWordArray.length(); i++) {
                    JSONObject internal_word = jsonWordArray.getJSONObject(i);
                    // The current word's JSON entry is looked up again, because its spelling
                    // features are needed here and setSound does not load them.
                    if (internal_word.getInt("id") == Integer.parseInt(wordIds.get(0).toString()))  {
                        orgWord = internal_word.getString("word");
                        wordId = internal_word.getInt("id");
                        // Clearing first ensures that only this word's features are scored.
                        wordFeatureKeyValue.clear();
                        JSONObject spellingStages = internal_word.getJSONObject("spellingStages");
                        Iterator<String> keys = spellingStages.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            wordFeatureKeyValue.put(key, spellingStages.get(key));
                        }

                        //question answer
                        if (orgWord.trim().equalsIgnoreCase(spcWord.trim())) {
                            // A fully correct spelling marks every feature correct without
                            // checking each one.
                            Set set = wordFeatureKeyValue.entrySet();
                            Iterator itr = set.iterator();
                            while (itr.hasNext()) {
                                // Converting to Map.Entry so that we can get key and value separately
                                Map.Entry entry = (Map.Entry) itr.next();
                                insertToSiUsrTestDtl(entry.getKey().toString(), entry.getValue().toString(), wordId, 1);
                            }


                            // Each answered word gets one "word_correct" row, with 1 if right and
                            // 0 if wrong. partBWrongAnsweredCount counts the 0 rows.
                            insertToSiUsrTestDtl("word_correct", "word_correct", wordId, 1);


                            //tincan
                            try {
                                //correct
                                tincan.saveStatementsPreQues("answered", wordId,true,spcWord.trim(),"B");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }


                        } else {
                            // For a wrong spelling, each feature is scored on its own by checking
                            // whether its text appears anywhere in what the learner typed.
                            for (Map.Entry entry: (Set<Map.Entry>) wordFeatureKeyValue.entrySet()) {
                                //Matches given input feature
                                String featureText = entry.getValue().toString().toLowerCase().trim();
                                String spcWordLower=spcWord.trim().toLowerCase();
                                String featurename = entry.getKey().toString();
                                // A hyphen in a feature stands for any single letter. For example,
                                // "a-e" becomes the pattern "a[a-zA-Z]e", which matches "ake"
                                // inside "make".
                                if(featureText.contains("-"))
                                    featureText=featureText.replaceAll("-","[a-zA-Z]");

                                // For example, with the feature "sh" and the typed text "shop",
                                // the pattern ".*sh.*" matches and a 1 is stored. After that, "sh"
                                // is removed, leaving "op" to test the following features against.
                                if(spcWordLower.matches(".*"+featureText+".*")) {
                                    insertToSiUsrTestDtl(featurename, featureText, wordId, 1);
                                }
                                else {
                                    insertToSiUsrTestDtl(featurename, featureText, wordId, 0);
                                }

                                //Removes the feature, so that used for match again
                                spcWord=spcWordLower.replaceAll(featureText,"");

                            }
                            // The whole-word row for a wrong answer. Its 0 adds one to the count
                            // that partBWrongAnsweredCount returns.
                            insertToSiUsrTestDtl("word_correct", "word_correct", wordId, 0);


                            //wrong
                            try {
                                tincan.saveStatementsPreQues("answered", wordId,false,spcWord.trim(),"B");
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }

                        }


                        // Drops the word just answered. The database rows written above also keep
                        // getWordIds from returning it again.
                        wordIds.remove(0);
                        // The count is re-read from the database rather than just increased by
                        // one, so wrong answers from earlier sessions of this test also count.
                        wrongAnsCount=partBWrongAnsweredCount(usrName);
                        // The part ends when either no words are left or the wrong count reaches
                        // 15. Reaching 15 wrong takes priority, even if it happens on the last
                        // word.
                        if (wordIds.size() == 0 || wrongAnsCount>=15) {

                            resetMediaPlayer();
                            showSoftInput=false;
                            if(wrongAnsCount>=15) {
                                // Clearing the ids makes any later submit fall into the branch
                                // that goes to part D.
                                wordIds.clear();
                                // These flags record in login preferences that part B forced the
                                // level to zero and that the assessment is finished.
                                editor.putString("getAssessmentPartBLevelSetToZero", "true");
                                editor.putString("assessmentCompleted", "true");
                                editor.commit();
                                //Set User level to 0
                                updateProfile(0);
                                //tincan:complete the assessment
                                try {
                                    tincan.saveStatementsPreAssessment("completed","B");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                                try {
                                    tincan.saveStatements("PreAssessment", "completed");
                                }catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                                //Popup notification
                                sm.shareMessage("You have Completed ","Pre-Assessment "," I hap","Congratulations !",MainActivity.class,"","typeOne");

                            } else {
                                // All words have been answered with fewer than 15 wrong, so the
                                // test moves on to part D.
                                goToPartD();
                            }
                            // Returning here skips the timeline update at the end of the loop,
                            // because the screen is being left or covered.
                            return;
                        }
                        else{
                            //Animation
                            Animation in = AnimationUtils.makeInAnimation(this, true);
                            // Setting i to the array length stops the JSON loop once this word has
                            // been handled.
                            i = jsonWordArray.length();
                            // After every fifth answered word, for example at 5, 10 or 15, the
                            // window stops taking touches while the congrats audio plays; the next
                            // word is loaded when it ends.
                            if(partBQuestionAnsweredCount(usrName)%5==0){
                                // Ignoring touches during the congrats clip stops the learner from
                                // submitting or pressing play while it plays. The flag is cleared
                                // in the clip's completion listener.
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                resetMediaPlayer();
                                congratsAudioPlaying=true;
                                playCongratsAudio(in);
                            } else {

                                // This is the path taken on four words out of five. The next word
                                // slides in straight away, and its header clip is loaded.
                                setAnimation(in);
                                item.startAnimation(in);

                                //Next word
                                setNextQuestion();

                                playHeaderVoice();
                            }
                        }

                    }

                    // Moves the progress bar forward after the answer. For example, with
                    // partWordCount 10 and 6 ids left, it shows 40.
                    getTimeLineAssessment(partWordCount-wordIds.size());
                }

            } else {
                // If submit is pressed with no words left, the only thing it does is move to part
                // D.
                goToPartD();
            }

        } catch (Exception e) {

            // Any failure here, including a JSON lookup error, is logged and only stops the main
            // player.
            Crashlytics.logException(e);
            resetMediaPlayer();
        }
    }

    /**
     * Plays the congrats audio after every fifth word. When it ends, touches come back and the
     * next word slides in as on the other path.
     */
    private void playCongratsAudio(final Animation in) {
        // The clip is prepared synchronously and started at once. It does not go through
        // onPrepared, which belongs to the main player only.
        try {
            AssetFileDescriptor afd = getAssets().openFd("wordSounds/pre_assessment_b_congrats.mp3");
            mpAssessmentPartBCongrats.reset();
            mpAssessmentPartBCongrats.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mpAssessmentPartBCongrats.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    congratsAudioPlaying=false;
                    // Touches are allowed again before the next word is shown. The steps that
                    // follow are the same as on the path without the congrats clip.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    setAnimation(in);
                    item.startAnimation(in);
                    setNextQuestion();
                    playHeaderVoice();
                }
            });
            mpAssessmentPartBCongrats.prepare();
            mpAssessmentPartBCongrats.start();
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    private void setAnimation(Animation in) {
        // Sets the slide to 300 ms. When it ends, the submit button is enabled again and the
        // keyboard is requested for the text field.
        in.setDuration(300);
        in.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // This is the only place where submit is enabled again after submitAnswer disabled
                // it.
                submit.setEnabled(true);
                //Show key pad
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                editText.requestFocus();

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void setNextQuestion() {
        // Stops the player and clears the play icon, seek bar and text, then loads the next word
        // at wordIds' head. It requires wordIds to be non-empty.
        resetMediaPlayer();
            playPauseButt.setImageResource(playIconRes);
            seekBar.setMax(100);
            seekBar.setProgress(0);
            editText.setText("");
        setSound();
    }

    /**
     * Update the user's level
     */
    private void updateProfile(double currLevel) {
        ContentValues values = new ContentValues();
        values.put("level",currLevel);
        // Writes the new level to the profile row whose user_id is usrName. The level is stored as
        // a double, so 0 becomes 0.0.
        getContentResolver().update(DataProvider.PROFILE_URI,values,"user_id = ?",new String[]{usrName});
        //tincan:status of updation
        try {
            tincan.saveStatementsProfile("Level",String.valueOf(currLevel),"updated");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    public void goToPartD() {
        resetMediaPlayer();
        // These flags record that part B is finished and that the next question to resume at is
        // part D's first.
        editor.putString( "assessmentPartBCompleted", "true");
        editor.putString( "preAssessmentQSubmitted", "PartDQ1");
        editor.commit();
        // Part D gets its test name, part, answer type and starting indexes as string extras.
        Intent intent = new Intent(PreAssessmentTestB.this, PreAssessmentTestD.class);
        intent.putExtra("Test", "preAssessment");
        intent.putExtra("Part", "PartD");
        intent.putExtra("answerType", "textType");
        intent.putExtra("qIndex", "1");
        intent.putExtra("qOrderIndex", "1");

        //B completed
        try {
            tincan.saveStatementsPreAssessment("completed","B");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        //D started
        try {
            tincan.saveStatementsPreAssessment("started","D");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Finishes this activity before starting part D, so part B is not left on the back stack.
        finish();
        startActivity(intent);
    }

    public void insertToSiUsrTestDtl(String featureType, String commonFeature, int wordId, int isCorrect) {

        //1.Features
        //  FeatureId
        int featureId=getFeatureId(featureType);

        //Save scores

        ContentValues values = new ContentValues();
        // Each row ties one feature result to a user, a test and a word. used_correctly is 1 or 0
        // as passed in.
        values.put("user_id", usrName);
        values.put("test_id", testId);
        values.put("word_id", wordId);
        // The attempt count is always written as 1.
        values.put("test_attempt_count", 1);
        values.put("feature_id", featureId);
        values.put("used_correctly", isCorrect);
        // Writing reset_flag 0 is what makes getWordIds leave this word out from now on.
        values.put("reset_flag", 0);


        getContentResolver().insert(DataProvider.USER_USR_TEST_DTL_URI,values);

    }

    public int getFeatureId(String featureType) {
        int featureId=0;
        // Looks up the feature's id by name. The first row returned is used, and the result is 0
        // when no row matches.
        Cursor cursor = getContentResolver().query(DataProvider.SI_WORD_FEATURE_MASTER_URI, new String[]{"_id"}, " feature_name like ?", new String[]{featureType}, null);
        if (cursor.moveToFirst()) {
            featureId = cursor.getInt(0);
        }
        cursor.close();

        return featureId;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses both players and stops seek-bar ticks. onResume uses the playing and
        // congratsAudioPlaying flags to restart only what was playing before.
        mpAssessmentPartB.pause();
        mpAssessmentPartBCongrats.pause();
        handler.removeCallbacks(seekBarUpdate);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the congrats clip only if it was playing when the activity was paused.
        if(congratsAudioPlaying)
            mpAssessmentPartBCongrats.start();
        if(playing) {
            mpAssessmentPartB.start();
            updateSeekBar();
        }
    }

    @Override
    public void onBackPressed() {
        // The back button does nothing here, so the learner cannot leave the test that way.
        return;
    }

    private void playVoiceInstructions(int order){
        try {
            mpAssessmentPartB.reset();
            // Builds the clip name from testId and the word id. For example, test 1 and word 7
            // give "wordSounds/pre_assessment_b_t1_q7.mp3".
            mpAssessmentPartB.setDataSource(getAssets().openFd("wordSounds/pre_assessment_b_t"+testId+"_q"+order+".mp3").getFileDescriptor(),getAssets().openFd("wordSounds/pre_assessment_b_t"+testId+"_q"+order+".mp3").getStartOffset(),getAssets().openFd("wordSounds/pre_assessment_b_t"+testId+"_q"+order+".mp3").getLength());
            // Only prepares the clip. Playback starts in onPrepared.
            mpAssessmentPartB.prepare();

        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts whichever clip was just prepared. The seek bar follows only word clips, because
        // the header path leaves updateSeekBar false.
        mpAssessmentPartB.start();
        if(updateSeekBar)
            updateSeekBar();
    }

    public void resetMediaPlayer(){
        // Stopping and then resetting puts the player back in its idle state, ready for a new data
        // source.
        if(mpAssessmentPartB!=null) {
            mpAssessmentPartB.stop();
            mpAssessmentPartB.reset();
        }
    }

    public void updateSeekBar(){
        seekBar.setMax(100);
        try {
            // Shows position as a percentage of duration. For example, 1500 ms of 6000 ms gives
            // 25. Skipping a zero duration avoids dividing by zero.
            if (mpAssessmentPartB.getDuration() != 0) {
                seekBar.setProgress(mpAssessmentPartB.getCurrentPosition() * 100 / mpAssessmentPartB.getDuration());
            }
            // The method reschedules itself every 50 ms only while the clip is playing, so the
            // ticks stop on their own when it pauses or ends.
            if (mpAssessmentPartB.isPlaying()) {
                seekBarUpdate = new Runnable() {
                    public void run() {
                        updateSeekBar();
                    }
                };
                // The new runnable is stored in seekBarUpdate so that removeCallbacks elsewhere can
                // cancel this pending tick.
                handler.postDelayed(seekBarUpdate, 50);
            }
        }
        catch(ArithmeticException e){
            Log.d("Exception",""+e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Enables or disables every direct child of the content layout. Deeper descendants are not
     * changed.
     */
    private void setElementsStatus(boolean status) {
        RelativeLayout l = findViewById(R.id.content_pre_assessment_test_b);
        int count = l.getChildCount();
        for (int i = 0; i < count; i++) {
            l.getChildAt(i).setEnabled(status);
        }
    }

    private void getTimeLineAssessment(int wordIdsAnsweredCount){

        float totalPercentValue=0;
        int totalWords=partWordCount;
        // Percentage of words answered. For example, partWordCount 10 with 3 ids left gives
        // (10-3)/10*100 = 70, and Math.ceil rounds any fraction up. If partWordCount is 0, float
        // division gives NaN rather than an exception.
        totalPercentValue=((float)(partWordCount-wordIds.size())/totalWords)*100;
        //Set time line
        ProgressBar timeLine=findViewById(R.id.progress);
        // The percentage is rounded up before being cast to int. For example, 2 of 3 words gives
        // 66.67, which shows as 67.
        timeLine.setProgress((int) Math.ceil(totalPercentValue));

    }

    /**
     * set action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the settings menu into the action bar.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Selected action bar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item logs a selection statement and then opens SettingsActivity. Any other
        // item goes to the base class.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(PreAssessmentTestB.this, SettingsActivity.class);
            //Load current activity
            try {
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_settings));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Word ids not yet answered by the user
    public List getWordIds(String usrName,int testId) {
        List wordIds=new ArrayList();
        // Returns the test's word ids that have no row for this user with reset_flag 0. The query
        // has no ORDER BY, so the order follows the database.
        Cursor cursor = db.rawQuery("SELECT word_id FROM si_word_master WHERE word_id NOT IN (select word_id from si_user_test_dtl where user_id = ? and test_id= ? and reset_flag=0)  AND test_id= ?",
                new String[]{String.valueOf(usrName), String.valueOf(testId),String.valueOf(testId)});
        if (cursor.moveToFirst()) {
            do {
                wordIds.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wordIds;
    }
    private int partBQuestionAnsweredCount(String usrName) {
        int count=0;

        // Counts this user's rows for feature id 1 in this test. reset_flag is not filtered here,
        // unlike in getWordIds.
        Cursor cursor = db.rawQuery("SELECT count(*) as answeredCount  FROM  si_user_test_dtl where user_id = ? AND test_id = ? AND feature_id = ?",
                new String[]{String.valueOf(usrName), String.valueOf(testId),String.valueOf(1)});
        if (cursor.moveToFirst()) {
            count=cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
    private int partBWrongAnsweredCount(String usrName) {
        int count=0;

        // The whole-word rows are found through the id of the "word_correct" feature.
        int wordCorrFeatId=getFeatureId("word_correct");

        // Counts whole-word rows stored as wrong. Test id 1 is written literally here instead of
        // reading testId.
        Cursor cursor = db.rawQuery("SELECT count(*) as wrongCount  FROM  si_user_test_dtl where user_id = ? AND test_id = ? AND feature_id=? AND used_correctly=0",
                new String[]{String.valueOf(usrName), String.valueOf(1),String.valueOf(wordCorrFeatId)});
        if (cursor.moveToFirst()) {
            count=cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    //header voice play
    private void playHeaderVoice(){
        // Clears updateSeekBar before loading the clip, so the completion listener can tell it is
        // the header clip and chain into the word clip.
        updateSeekBar=false;
        try {

            mpAssessmentPartB.reset();
            mpAssessmentPartB.setDataSource(getAssets().openFd("wordSounds/listen_and_write.mp3").getFileDescriptor(),getAssets().openFd("wordSounds/listen_and_write.mp3").getStartOffset(),getAssets().openFd("wordSounds/listen_and_write.mp3").getLength());
            mpAssessmentPartB.prepare();
        } catch (IOException e) {
            Crashlytics.logException(e);
        }

    }
}
