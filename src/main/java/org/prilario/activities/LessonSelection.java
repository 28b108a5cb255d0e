/*
 * Runs a listen-and-select placement quiz: each question shows an image, plays the audio of its
 * correct word and offers radio-button choices, and the answers are logged as learning statements
 * until the last question's lesson term decides the user's level. onCreate restores the saved
 * question index and calls displayQuestion, which wires the buttons and, through chooseLesson,
 * loads the JSON asset; displayQuestionDetails then renders each question in turn. All sound goes
 * through the shared MediaPlayerHandler.mp: every load ends in prepare(), and starting playback is
 * left to onPrepared, while a completion listener chains the header clip into the word clip. The
 * flags playing, voiceCompleted, updateSeekBar and playingHeaderIntro, together with the login
 * preference keys lastLSQIndex, usrSkipTerm and userWrongCount, carry state between these methods.
 * The quiz ends through setUserLesson, followed either by nextActivity or by the skip dialog's
 * jump to MainActivity.
 */
package org.prilario.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.prilario.model.LevelData;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.SetNavigationView;
import org.prilario.ui.ShareMessage;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.utils.Utils;
import org.prilario.utils.db.ProfileData;
import org.prilario.view.RadiobuttonText;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonSelection extends BaseActivity implements MediaPlayer.OnPreparedListener {

    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";

    private static final String ACTIVE_LESSON_PREFERENCES = "Lesson_active";
    public static final String LessonActive = "lesson_active";
    /**
     * qIndex is the position in the wordlist array, restored from lastLSQIndex and saved after
     * each answer; qCount counts the answers given in this session; totQuestions is how many
     * questions remain when the session starts.
     */
    int qIndex = 0, totQuestions = 0, userCorrectCount = 0, userWrongCount = 0;
    MediaPlayer audio = new MediaPlayer();
    /**
     * Holds the lessonToSet value of the current question; it is parsed with Integer.parseInt, so
     * it must be numeric text.
     */
    String LessonToSet = "";
    Utils utils;
    ImageView playPauseButt;
    /**
     * Keys of the question's "words" object, kept in the same order as choiceArrayList and passed
     * to RadiobuttonText with it.
     */
    ArrayList choiceIndxList;
    JSONArray jsonWordArray = null;
    NavigationView navigationView;
    JSONObject lessonArray = null;
    TextView qText;
    ScrollView contentScrollView;
    ImageView imageView;
    String correctWord = "";
    View child;
    int playIconRes;
    SharedPreferences sharedPreferences;
    String usrName;
    LinearLayout item;
    String selectedAnswer = "";
    /**
     * Static, so it is shared across instances; displayQuestion reassigns it and the handler each
     * time it runs.
     */
    static SeekBar seekBar;
    Button submit;
    ArrayList<String> choiceArrayList;
    RadioGroup radioGroup;
    FrameLayout radioGroupCon;
    /**
     * True while the word clip plays, so that onPrepared starts seek-bar polling; false during
     * header audio, so that the completion listener chains into the word clip.
     */
    Boolean updateSeekBar = false;
    Runnable seekBarUpdate;
    boolean playing = false;
    boolean playingHeaderIntro = false;
    /**
     * True means the next press of play must load the word clip; false means it resumes the paused
     * one.
     */
    Boolean voiceCompleted = true;
    static Handler handler;
    /**
     * Makes the first header audio the intro clip; every later header uses the shorter clip.
     */
    boolean activityStart = true;
    private MenuItem skipMenuItem;
    TinCanLrsSaveStatements tincan;
    ProfileData profileData;
    int qCount = 0;
    boolean skipDialogueShown = false;
    ScrollView scrollView;
    int lastQnIndex;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_selection);

        Toolbar yourToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(yourToolbar);

        item = findViewById(R.id.pre_assessment_lesson_selection);
        tincan = new TinCanLrsSaveStatements(this);
        profileData = new ProfileData(getApplicationContext());
        activityStart = true;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, yourToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        toggle.syncState();

        final String mPrefs = getResources().getString(R.string.sharedPreferenceLogin);
        sharedPreferences = getSharedPreferences(mPrefs, Context.MODE_PRIVATE);
        usrName = sharedPreferences.getString("loginId", "");

        navigationView = findViewById(R.id.nav_view);
        scrollView = findViewById(android.support.design.R.id.scrollView);

        contentScrollView = findViewById(R.id.contentScroll);

        contentScrollView.scrollTo(0, 0);

        SetNavigationView setNavigationView = new SetNavigationView(this, navigationView, drawer);
        utils = new Utils(getApplicationContext());
        utils.hideItem(navigationView);

        // Resumes at the first unanswered question; a fresh user starts at index 0.
        qIndex = sharedPreferences.getInt("lastLSQIndex", 0);

        qText = findViewById(R.id.question);
        qCount = 0;

        Log.d("lastLSQIndex", "" + qIndex);

        // No other code calls start() after prepare(), so this registration is what makes every
        // clip begin playing.
        MediaPlayerHandler.mp.setOnPreparedListener(this);

        // A user with no stored term gets 12, so skipping before any answer records term 12.
        if(sharedPreferences.getInt("usrSkipTerm", 0) == 0) {
            setSkipTerm(12);
            Log.d("inside if" , ""+sharedPreferences.getInt("usrSkipTerm", 0));
        } else {
            Log.d("inside else", "" + sharedPreferences.getInt("usrSkipTerm", 0));
        }

        displayQuestion();
    }

    /**
     * Inflates the question layout into the item container, looks up the shared views, loads the
     * lesson and wires the submit and play buttons. It is called once, from onCreate; later
     * questions reuse these views through displayQuestionDetails.
     */
    private void displayQuestion() {

        contentScrollView.scrollTo(0, 0);
        child = getLayoutInflater().inflate(
                R.layout.pre_assessment_lesson_selection, null);
        child.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        item.addView(child);

        // These lookups go through the activity's hierarchy, so they only find the views because
        // child was added to item just above.
        radioGroupCon = findViewById(R.id.choices);
        imageView = findViewById(R.id.question_img);
        submit = findViewById(R.id.submitButton);
        playPauseButt = findViewById(R.id.playPauseButton);
        playIconRes = R.drawable.ic_play_arrow_white_36dp;
        seekBar = findViewById(R.id.musicSeekBar);
        handler = new Handler();

        try {
            // Any failure here, including a missing lesson array, is only logged, and the screen
            // stays without a question.
            chooseLesson();
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Stops repeated taps while an answer is processed; each branch that finishes
                // without an exception enables it again.
                submit.setEnabled(false);
                try {
                    // Only a submit with a choice counts toward totQuestions.
                    if (!selectedAnswer.trim().equalsIgnoreCase("")) {
                        qCount += 1;
                        // Stops the current clip and its seek-bar polling before the next question
                        // loads its own audio.
                        resetAudio();
                        MediaPlayerHandler.mp.reset();
                        // displayQuestionDetails appends to these lists, so they must be emptied
                        // before the next question is built.
                        choiceArrayList.clear();
                        choiceIndxList.clear();

                        // The index advances before it is saved, so reopening the screen resumes
                        // at the next question: answering index 4 stores 5.
                        qIndex += 1;
                        Log.d("qIndex=" + qIndex, "-totQuestions" + totQuestions);
                        // Stores the term of the question just answered, so a later skip records
                        // that term; text that is not numeric throws here, and the outer catch
                        // then leaves submit disabled.
                        setSkipTerm(Integer.parseInt(LessonToSet.trim()));

                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("lastLSQIndex", qIndex);
                        editor.apply();
                        editor.commit();

                        // Compares the label of the chosen radio button with the question's
                        // "correct" value, ignoring case.
                        if (selectedAnswer.equalsIgnoreCase(correctWord)) {
                            Log.d("correct", selectedAnswer);
                            // qIndex has already advanced, so the statement carries a 1-based
                            // question number: the question at index 0 is reported as 1.
                            tincan.saveStatementsPreQues(getString(R.string.tincan_verb_answered), qIndex, true, selectedAnswer.trim(), getString(R.string.tincan_activity_type_listenSelect));
                            userCorrectCount++;
                            // A correct answer resets the stored streak, so only consecutive wrong
                            // answers count toward the limit.
                            editor.putInt("userWrongCount", 0);
                            editor.apply();
                            showNextQuestion();
                            submit.setEnabled(true);
                        } else {
                            tincan.saveStatementsPreQues(getString(R.string.tincan_verb_answered), qIndex, false, selectedAnswer.trim(), getString(R.string.tincan_activity_type_listenSelect));
                            // The streak is read from preferences, so it survives a restart. For
                            // example, wrong answers count 1, then 2, then 3, and the third
                            // finishes the quiz with this question's lesson term.
                            userWrongCount = sharedPreferences.getInt("userWrongCount", 0);
                            userWrongCount += 1;

                            editor.putInt("userWrongCount", userWrongCount);
                            editor.apply();
                            // Three wrong answers in a row end the assessment
                            if (userWrongCount >= 3) {

                                // Finishing early this way records the same completed verb as
                                // reaching the last question.
                                setUserLesson(getString(R.string.tincan_verb_completed));
                                nextActivity();
                            } else {
                                showNextQuestion();
                            }
                            submit.setEnabled(true);

                        }

                        utils.fromLeftAnimation(item);
                    } else {
                        // Submitting with no choice selected changes no counters and only asks the
                        // user to pick an option.
                        Toast.makeText(LessonSelection.this, R.string.toast_select_option, Toast.LENGTH_SHORT).show();
                        submit.setEnabled(true);
                    }

                    // Cleared so that the next question needs a fresh selection before a submit
                    // counts.
                    selectedAnswer = "";
                }catch (Exception e)
                {   Crashlytics.logException(e);
                    e.printStackTrace();

                }
            }
        });

        playPauseButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A manual press clears the header flag, so onResume resumes through the playing
                // branch, with seek-bar tracking.
                playingHeaderIntro = false;
                updateSeekBar = true;
                playing = !playing;

                if (playing) {
                    playPauseButt.setImageResource(R.drawable.ic_pause_white_36dp);
                    // Loading a new clip starts it through onPrepared; resuming a paused clip
                    // needs an explicit start and a restart of the polling.
                    if(voiceCompleted) {
                        playVoiceInstructions();
                        voiceCompleted = false;
                    } else {
                        MediaPlayerHandler.mp.start();
                        updateSeekBar();
                    }
                } else {
                    MediaPlayerHandler.mp.pause();
                    playPauseButt.setImageResource(playIconRes);
                }
            }
        });
    }

    /**
     * Writes the term under usrSkipTerm, which the skip dialog later reads back into LessonToSet;
     * errors are only logged.
     */
    public void setSkipTerm(int term) {

        try {
            Log.d("value in sahred ", "" + term);
            final String mPrefs = getResources().getString(R.string.sharedPreferenceLogin);
            SharedPreferences pref = getApplicationContext().getSharedPreferences(mPrefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("usrSkipTerm", term);
            editor.apply();
        }catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the skip prompt and plays its audio. Yes records a skipped assessment using the stored
     * usrSkipTerm and opens MainActivity; No resets the player and plays the question's header
     * audio. It runs the first time a question is displayed and whenever the toolbar skip item is
     * chosen.
     */
    private void showSkipDialogue() {

        try {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.dialog_skip, null);

            voiceCompleted = false;
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.customView(customView, false);
            builder.title(R.string.title_dialogue_spell_test_skip);
            final MaterialDialog dialog = builder.build();

            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            }

            // The user has to pick Yes or No; touching outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            Button skipYes = (Button) dialog.findViewById(R.id.btn_yes);
            Button skipNo = (Button) dialog.findViewById(R.id.btn_no);

            skipYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Clicked", "Yes");
                    MediaPlayerHandler.mp.reset();
                    // The recorded term is 12 for a user who skipped before answering, or the term
                    // of the last answered question.
                    LessonToSet = String.valueOf(sharedPreferences.getInt("usrSkipTerm", 0));
                    setUserLesson(getString(R.string.tincan_verb_skipped));
                    Intent mainIntent = new Intent(LessonSelection.this, MainActivity.class);
                    startActivity(mainIntent);
                }
            });

            skipNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Clicked", "No");
                    MediaPlayerHandler.mp.reset();
                    // Restores the play icon and sets voiceCompleted, so a later press of play
                    // loads the word clip.
                    resetAudio();
                    setAssessmentAudio();
                    dialog.dismiss();
                }
            });

            playSkipDialogueAudio();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens the database only for the locale lookup and closes it again, so each call opens and
     * closes once.
     */
    private int getLocaleId() {
        DatabaseOperations.initDB(getApplicationContext());
        int localeId = profileData.getLocaleId(usrName);
        DatabaseOperations.closeDB();

        return localeId;
    }

    /**
     * Both qCount and totQuestions count only this session. For example, with tot_questions 20
     * resumed at index 15, totQuestions is 5 and the fifth submit completes the quiz.
     */
    private void showNextQuestion() {

        MediaPlayerHandler.mp.stop();

        if(qCount >= totQuestions) {
            setUserLesson(getString(R.string.tincan_verb_completed));
            nextActivity();

        } else {
            displayQuestionDetails();
        }
    }

    /**
     * Stops the player and hands off to ShareMessage with the congratulation text, with
     * MainActivity as the screen to open next.
     */
    private void nextActivity() {
        MediaPlayerHandler.mp.stop();
        MediaPlayerHandler.mp.reset();
        playing=true;
        String msg1="You have Completed ";
        String msg2="Pre-Assessment ";
        String msg3= " I have finished the  Pre-Assessment in Sunleaf Learning Reading app";
        String msg4= "Congratulations !";
        new ShareMessage(this).shareMessage( msg1, msg2, msg3, msg4, MainActivity.class, "","typeOne");
    }
    /**
     * Records the verb under two statement types, each in its own try so that one failure does not
     * block the other, marks the assessment as done, and turns LessonToSet into a level for the
     * profile.
     */
    public void setUserLesson(String verb) {
        MediaPlayerHandler.mp.reset();
        try {
            tincan.saveStatementsPreAssessment(verb, getString(R.string.tincan_activity_type_listenSelect) );

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        try {
            tincan.saveStatements(getString(R.string.tincan_activity_type_preassessment), verb);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        final String mPrefs = getResources().getString(R.string.sharedPreferenceLogin);
        SharedPreferences pref = getApplicationContext().getSharedPreferences(mPrefs, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("assessmentCompleted", "true");
        editor.apply();
        // Looks up the level value of the current term for the user's locale; text that is not
        // numeric throws to the caller.
        float selPerform = profileData.getTermLevel(Integer.parseInt(LessonToSet.trim()), getLocaleId());
        // -1 means the term has no level, so the profile falls back to 0.
        if(selPerform == -1){
            selPerform = 0;
        }

        updateProfile(selPerform);
        LevelData levelData = profileData.getLevelDetails(selPerform, getLocaleId());
        // The level preference changes only when a matching level row exists; the profile value
        // above is updated either way.
        if(levelData != null) {
            int levelId = levelData.getLevel_id();
            String levelName = levelData.getLevel_name();

            utils.setLevelPreference(levelId, levelName);
        }


    }

    /**
     * Saves the level value on the profile, then logs a level update statement; a failure in the
     * statement is only logged.
     */
    private void updateProfile(float selPerform){
        profileData.updateProfile(usrName, selPerform);
        try {
            tincan.saveStatementsProfile(getString(R.string.tincan_activity_type_level), String.valueOf(selPerform), getString(R.string.tincan_verb_updated));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Starts each prepared clip; the seek bar is polled only while updateSeekBar is set.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        MediaPlayerHandler.mp.start();

        if(updateSeekBar)
            updateSeekBar();
    }

    /**
     * Loads the header clip for the chosen language: only "english" (any case) picks the English
     * clip, and every other value, including a missing one, falls back to "english" or uses the
     * other clip.
     */
    private void playHeaderVoice() {
        // With the flag cleared, the completion listener treats the end of this clip as the cue to
        // start the word audio.
        updateSeekBar = false;
        try {
            MediaPlayerHandler.mp.reset();
            final String mPrefs = getResources().getString(R.string.sharedPreferenceLogin);
            SharedPreferences pref = getApplicationContext().getSharedPreferences(mPrefs, Context.MODE_PRIVATE);
            String languageOfUser = pref.getString("selectedLanguage", "english");
            if (languageOfUser.equalsIgnoreCase("english")) {
                // The asset is opened three times, once each for its descriptor, its start offset
                // and its length.
                MediaPlayerHandler.mp.setDataSource(getAssets().openFd(getString(R.string.preassessment_audio_en_path)).getFileDescriptor(),
                        getAssets().openFd(getString(R.string.preassessment_audio_en_path)).getStartOffset(),
                        getAssets().openFd(getString(R.string.preassessment_audio_en_path)).getLength());
            } else {
                MediaPlayerHandler.mp.setDataSource(getAssets().openFd(getString(R.string.preassessment_audio_sp_path)).getFileDescriptor(),
                        getAssets().openFd(getString(R.string.preassessment_audio_sp_path)).getStartOffset(),
                        getAssets().openFd(getString(R.string.preassessment_audio_sp_path)).getLength());
            }
            MediaPlayerHandler.mp.prepare();
        } catch (IOException ioe) {
            Crashlytics.logException(ioe);
        }
    }

    /**
     * Parses the preassessment JSON asset, takes the first object of its lesson array, and keeps
     * its wordlist for displayQuestionDetails.
     */
    private void chooseLesson() {
        try {
            JSONObject obj = new JSONObject(utils.loadJSONFromAsset(getString(R.string.preassessment_json_path)));
            choiceArrayList = new ArrayList<String>();
            choiceIndxList = new ArrayList();
            lessonArray = obj.optJSONArray("lessonSelction").getJSONObject(0);

            // Questions already answered in an earlier session are not counted again
            totQuestions = lessonArray.getInt("tot_questions") - qIndex ;

            // Each question is read from this array by qIndex.
            jsonWordArray = lessonArray.optJSONArray("wordlist");

            displayQuestionDetails();
        } catch (JSONException jsoe) {
            Crashlytics.logException(jsoe);
        }
    }

    /**
     * Builds the question at qIndex: it records the correct word and lesson term, builds a new
     * radio group from the "words" entries, loads the image named after the correct word, and
     * attaches the selection and completion listeners. It then starts the skip dialog on the first
     * display and the header audio afterwards.
     */
    public void displayQuestionDetails() {


        try {
            contentScrollView.scrollTo(0, 0);
            // An index past the end of the wordlist throws JSONException, which is only printed.
            JSONObject jo = jsonWordArray.getJSONObject(qIndex);
            correctWord = jo.getString("correct");
            LessonToSet = jo.getString("lessonToSet");
            radioGroupCon.removeAllViews();
            // A new group for each question drops the previous selection and buttons.
            radioGroup = new RadioGroup(this);
            radioGroupCon.addView(radioGroup);

            JSONObject choicesObject = jo.getJSONObject("words");
            String key = null;
            Iterator<String> iter = choicesObject.keys();

            // Keys and their values are added in the order the iterator yields them, which keeps
            // the two lists aligned.
            while (iter.hasNext()) {
                key = iter.next();
                choiceIndxList.add(key);
                choiceArrayList.add(choicesObject.get(key).toString());
            }

            String[] choicesArray = new String[choiceArrayList.size()];
            choicesArray = choiceArrayList.toArray(choicesArray);

            RadiobuttonText tinyTextRadioButton = new RadiobuttonText();
            tinyTextRadioButton.loadTest(radioGroup, choicesArray, choiceIndxList);

            try {

                // The image path is formatted with correctWord; if the asset is missing, the
                // method returns here without attaching the listeners or starting any audio.
                Drawable d = Drawable.createFromStream(getAssets().open(getString(R.string.preassessment_image_path, correctWord)), null);
                imageView.setImageDrawable(d);
            } catch (IOException iox) {
                return;
            }

        } catch(JSONException jsoe) {
            jsoe.printStackTrace();
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                int bottom = item.getBottom();
                // Scrolls to the bottom edge of the container as soon as a choice is made.
                contentScrollView.scrollTo(0, bottom);
                selectedAnswer = "";
                RadioButton rb=findViewById(checkedId);
                // The button's label becomes the answer that submit compares with correctWord.
                selectedAnswer = ""+rb.getText();
            }
        });

        // When the header clip ends (updateSeekBar is false), clicking play loads the word clip:
        // playing becomes true, voiceCompleted is true, playVoiceInstructions prepares, and
        // onPrepared starts it with polling on. When the word clip ends, resetAudio makes the next
        // press reload it.
        MediaPlayerHandler.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                playingHeaderIntro = false;
                if (!updateSeekBar) {
                    mp.reset();
                    playPauseButt.performClick();
                } else {
                    resetAudio();
                    mp.reset();
                }
            }
        });

        // Only the first displayed question opens the skip dialog; its No button then plays the
        // header audio.
        if(!skipDialogueShown) {
            showSkipDialogue();
            skipDialogueShown = true;
        } else {
            setAssessmentAudio();
        }
    }

    private void setAssessmentAudio() {

        updateSeekBar = true;
        playingHeaderIntro = true;
        // activityStart is cleared after the first use, so the intro clip plays only once per
        // activity instance.
        if (activityStart) {
            playHeaderVoiceAtFirst();
            Log.d("Activity First", "Activity First");
            activityStart = false;
        } else {
            playHeaderVoice();
            // On later questions the prompt text is replaced with a fixed English instruction.
            qText = child.findViewById(R.id.question);
            qText.setText("Listen and choose the correct answer.");
            Log.d("Activity Second", "Activity Second then");
        }
    }

    private void playHeaderVoiceAtFirst() {
        updateSeekBar = false;
        try {
            MediaPlayerHandler.mp.reset();
            int localeId = getLocaleId();
            final String mPrefs = getResources().getString(R.string.sharedPreferenceLogin);
            SharedPreferences pref = getApplicationContext().getSharedPreferences(mPrefs, Context.MODE_PRIVATE);
            String languageOfUser = pref.getString("selectedLanguage", "english");
            if (languageOfUser.equalsIgnoreCase("english")) {
                    MediaPlayerHandler.mp.setDataSource(getAssets().openFd(getString(R.string.preassessment_audio_intro_en_path)).getFileDescriptor(),
                        getAssets().openFd(getString(R.string.preassessment_audio_intro_en_path)).getStartOffset(),
                        getAssets().openFd(getString(R.string.preassessment_audio_intro_en_path)).getLength());
                } else {
                MediaPlayerHandler.mp.setDataSource(getAssets().openFd(getString(R.string.preassessment_audio_intro_sp_path)).getFileDescriptor(),
                        getAssets().openFd(getString(R.string.preassessment_audio_intro_sp_path)).getStartOffset(),
                        getAssets().openFd(getString(R.string.preassessment_audio_intro_sp_path)).getLength());
            }
            MediaPlayerHandler.mp.prepare();
        } catch (IOException ioe) {
            Crashlytics.logException(ioe);
        }
    }

    /**
     * Loads the skip prompt clip; any failure is only logged, and the dialog still shows.
     */
    private void playSkipDialogueAudio() {
        try {
            MediaPlayerHandler.mp.reset();
            MediaPlayerHandler.mp.setDataSource(getAssets().openFd(getString(R.string.spell_test_skip_audio_path)).getFileDescriptor(),
                            getAssets().openFd(getString(R.string.spell_test_skip_audio_path)).getStartOffset(),
                            getAssets().openFd(getString(R.string.spell_test_skip_audio_path)).getLength());
            MediaPlayerHandler.mp.prepare();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Restores the play icon and an empty seek bar, and marks the clip as finished so the next
     * press of play reloads it; removing the callback stops the polling.
     */
    private void resetAudio() {
        playPauseButt.setImageResource(playIconRes);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        playing = false;
        voiceCompleted = true;
        handler.removeCallbacks(seekBarUpdate);
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(navigationView))
            drawer.closeDrawer(navigationView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.lessonselection, menu);
        skipMenuItem = menu.findItem(R.id.action_skip_spell_test);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The skip dialog can be reopened at any time from the toolbar, with its own audio
        // replacing the current clip.
        if(id == R.id.action_skip_spell_test) {
            showSkipDialogue();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the correct word's audio, using a path formatted with correctWord; playback starts in
     * onPrepared.
     */
    private void playVoiceInstructions() {
        try {
            MediaPlayerHandler.mp.stop();
            MediaPlayerHandler.mp.reset();
            MediaPlayerHandler.mp.setDataSource(getAssets().openFd(getString(R.string.preassessment_audio_word_path, correctWord)).getFileDescriptor(),
                    getAssets().openFd(getString(R.string.preassessment_audio_word_path, correctWord)).getStartOffset(),
                    getAssets().openFd(getString(R.string.preassessment_audio_word_path, correctWord)).getLength());
            MediaPlayerHandler.mp.prepare();
        } catch (IOException ioe) {
            Crashlytics.logException(ioe);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the player and removing the callback stops both sound and polling until
        // onResume.
        MediaPlayerHandler.mp.pause();
        handler.removeCallbacks(seekBarUpdate);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Header audio resumes without polling; a word clip the user was playing resumes along
        // with its seek bar.
        if(playingHeaderIntro) {
            MediaPlayerHandler.mp.start();
        } else if(playing) {
            MediaPlayerHandler.mp.start();
            updateSeekBar();
        }
    }

    /**
     * Sets progress as a percentage of the clip, computed as position * 100 / duration in integer
     * arithmetic; at 1500 ms of a 6000 ms clip it is 25. A zero duration skips the update.
     */
    public void updateSeekBar() {

        seekBar.setMax(100);
        try {
            if (MediaPlayerHandler.mp.getDuration() != 0) {
                seekBar.setProgress(MediaPlayerHandler.mp.getCurrentPosition() * 100 / MediaPlayerHandler.mp.getDuration());
            }
            // Keep refreshing the progress while playback is running
            if (MediaPlayerHandler.mp.isPlaying()) {
                seekBarUpdate = new Runnable() {
                    public void run() {
                        updateSeekBar();
                    }
                };
                // The runnable reschedules itself every 50 ms and stops once the player is no
                // longer playing. Its reference is kept in the seekBarUpdate field so that
                // resetAudio and onPause can remove the pending callback.
                handler.postDelayed(seekBarUpdate, 50);
            }
        } catch (ArithmeticException e) {
            Crashlytics.logException(e);
        }
    }
}
