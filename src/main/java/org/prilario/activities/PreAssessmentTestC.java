/*
 * Runs one screen of a five-question pre-assessment: it reads the test name, part, answer type and
 * question position from the launching intent, loads a question bank from a bundled JSON asset,
 * and shows the chosen question with image or text choices. Each submit goes through goToNextPage,
 * which stores a per-question submitted flag and a skip term in the login SharedPreferences and
 * sends TinCan statements. It then either redraws this same activity with the next question
 * through accessData or ends the run. A wrong answer on questions two to five ends early: it
 * stores where lessons should resume and opens lesson selection, while a correct fifth answer
 * updates the user's profile level. Position lives in qIndex and qOrderIndex, the parsed bank in
 * jObj, and the current answer pair in selectedAnsIndex and correctdAnsIndex.
 */
package org.prilario.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;

import org.prilario.model.LevelData;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.BottomBarAssessment;
import org.prilario.ui.SetNavigationView;
import org.prilario.ui.ShareMessage;
import org.prilario.utils.SharedPrefReferrer;
import org.prilario.utils.Utils;
import org.prilario.utils.db.ProfileData;
import org.prilario.view.RadiobuttonImage;
import org.prilario.view.RadiobuttonText;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreAssessmentTestC extends BaseActivity implements MediaPlayer.OnPreparedListener {
    View child;
    SharedPreferences.Editor editor;
    /**
     * Value that a JSON part's "part" key must match, ignoring case, to be shown; it comes from
     * the "Part" intent extra.
     */
    String assmntTypePart = "";
    /**
     * One player is reused for every clip: playVoiceInstructions resets it before each new source,
     * and onDestroy releases it.
     */
    MediaPlayer mp = new MediaPlayer();
    LinearLayout item;
    RadiobuttonImage RBtypeC;
    RadiobuttonText RBtypeD;
    /**
     * Parsed pieces of the question bank: jObj is the whole asset, jTestArray the parts under the
     * current Test key, jPartObj the part last examined by accessData, and jQueAnsArray that
     * part's questions.
     */
    JSONArray jTestArray;
    JSONObject jPartObj, jObj;
    JSONArray jQueAnsArray;
    /**
     * Either "imageType" or "textType"; it picks both the layout and the choice widget, and it
     * must also equal the part's own ansType for the part to be drawn.
     */
    String ansType = "";
    RadioGroup radioGroupText, radioGroupImage;
    TextView questionView;
    /**
     * Top-level key into the question bank, taken from the "Test" extra.
     */
    String Test = "";
    SharedPreferences sharedpreferences;
    ScrollView scrollView;
    /**
     * Name and key of a lesson preference file read in onCreate; the login preferences used
     * everywhere else are a separate file.
     */
    public static final String MyPREFERENCES = "Lesson";
    public static final String LessonName = "lesson";
    ShareMessage sm;
    TinCanLrsSaveStatements tincan;
    NavigationView navigationView;

    // For setting level part
    ProfileData profileData;
    /**
     * Timeline labels, set by either setGUIComponents method; their length fixes the number of
     * timeline steps.
     */
    String[] txt;
    Utils utils;

    /**
     * selectedAnsIndex holds the id of the checked choice button and is reset to 0 for each new
     * question; correctdAnsIndex is that question's answer_index, and submit compares the two
     * directly.
     */
    int selectedAnsIndex = 0, correctdAnsIndex = 0;
    String questionAudioFile = "";
    /**
     * qIndex is the 1-based position in the part's questions array, while qOrderIndex selects the
     * case in goToNextPage; both default to 1 and advance together.
     */
    int qIndex = 0;
    int qOrderIndex = 0;
    boolean partDQ3 = false;
    Button Submit = null;
    // below is the username , used for setting the level for each user
    String usrName = "";
    /**
     * Reset to false each time a question is drawn.
     */
    boolean introAudioPlayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_assessment_test_c);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color6));
        setSupportActionBar(toolbar);
        setGoogleAccount();
        SharedPreferences msharedpreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        msharedpreferences.getString(LessonName, "");
        sm = new ShareMessage(PreAssessmentTestC.this);
        tincan = new TinCanLrsSaveStatements(PreAssessmentTestC.this);
        profileData = new ProfileData(getApplicationContext());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        scrollView = findViewById(android.support.design.R.id.scrollView);


        new SetNavigationView(PreAssessmentTestC.this, navigationView, drawer);

        utils = new Utils(getApplicationContext());
        utils.hideItem(navigationView);
        item = findViewById(R.id.pre_assessment_test_typeC);
        sharedpreferences = getSharedPreferences(getResources().
                getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        Bundle extras = getIntent().getExtras();
        // qIndex and qOrderIndex arrive as strings and are parsed; when either is absent, the run
        // starts at question 1.
        if (extras != null) {
            Test = extras.getString("Test");
            ansType = extras.getString("answerType");
            assmntTypePart = extras.getString("Part");
            ansType = extras.getString("answerType");
            if (getIntent().hasExtra("qIndex"))
                qIndex = Integer.parseInt(extras.getString("qIndex"));
            else {
                qIndex = 1;
            }
            if (getIntent().hasExtra("qOrderIndex"))
                qOrderIndex = Integer.parseInt(extras.getString("qOrderIndex"));
            else {
                qOrderIndex = 1;
            }
        }

        //if Json file successfully loaded then access data from json file
        try {
            Utils utils = new Utils(getApplicationContext());
            // A parse failure is logged to Crashlytics and no question is drawn.
            jObj = new JSONObject(utils.loadJSONFromAsset("json/questionAnswer.json"));
            if (jObj != null) {
                accessData(jObj);
            }

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Caches the login id used by the ProfileData calls in setSkipTerm and setUserLesson; it is
     * empty when no login id is stored.
     */
    private void setGoogleAccount() {
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        usrName = sharedPreferences.getString("loginId", "");
    }

    /**
     * Loads wordSounds/<questionAudioFile>.mp3 from assets into the shared player and prepares it
     * synchronously. reset() comes first because a MediaPlayer cannot take a new data source while
     * it still holds one, and the start offset and length address the clip inside the package. A
     * missing file is logged and leaves the player reset.
     */
    private void playVoiceInstructions() {
        try {
            mp.reset();
            AssetFileDescriptor descriptor = getAssets().openFd("wordSounds/" + questionAudioFile + ".mp3");
            AssetFileDescriptor descriptor1 = getAssets().openFd("wordSounds/" + questionAudioFile + ".mp3");

            mp.setDataSource(descriptor.getFileDescriptor(), descriptor1.getStartOffset(), descriptor1.getLength());
            mp.prepare();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the community code entry in the drawer once a referral code is stored; this is
        // rechecked each time the screen returns to the foreground.
        SharedPrefReferrer sharedPrefReferrer = new SharedPrefReferrer(getApplicationContext());
        sharedPrefReferrer.getReferralCode();
        if (sharedPrefReferrer.getReferralCode() != null) {
            navigationView.getMenu().findItem(R.id.nav_communitycode).setVisible(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources, so mp must not be used after this point.
        mp.release();
    }

    /**
     * Redraws the screen for the current qIndex. It clears the container and scrolls to the top,
     * then scans every part of the Test array. For each part whose part and ansType both match, it
     * inflates the layout for that answer type, fills in the question text, and passes the
     * choices' content and choice_index lists to the matching setGUIComponents method. Any JSON or
     * lookup error is caught and logged, leaving the container as far as it got.
     */
    private void accessData(JSONObject obj) {
        try {
            item.removeAllViews();
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            scrollView.scrollTo(0, 0);
            jTestArray = obj.optJSONArray(Test);
            selectedAnsIndex = 0;

            for (int i = 0; i < jTestArray.length(); i++) {
                jPartObj = jTestArray.getJSONObject(i);
                if (jPartObj.getString("part").equalsIgnoreCase(assmntTypePart)) {
                    if (jPartObj.getString("ansType").equalsIgnoreCase(ansType)) {
                        //Load pre assessment test
                        if (ansType.equalsIgnoreCase("imageType")) {
                            child = getLayoutInflater().inflate(R.layout.pre_assessment_test_c_3, null);
                        } else if (ansType.equalsIgnoreCase("textType")) {
                            child = getLayoutInflater().inflate(R.layout.pre_assessment_test_d_1, null);
                        }
                        item.addView(child);

                        jQueAnsArray = jPartObj.optJSONArray("questions");
                        // qIndex is 1-based, hence the minus one: qIndex 3 reads questions[2]. An
                        // index past the end throws and is caught below.
                        JSONObject queAnsObj = jQueAnsArray.getJSONObject(qIndex - 1);
                        // Looked up from the activity, which finds the view inside the child just
                        // added to the container.
                        questionView = findViewById(R.id.questionView);
                        questionView.setText(queAnsObj.getString("ques_text"));

                        // answer_index is stored as a string in the JSON, so it is parsed here.
                        correctdAnsIndex = Integer.parseInt(queAnsObj.getString("answer_index"));
                        JSONArray choices = queAnsObj.getJSONArray("choices");
                        ArrayList<String> contents = new ArrayList<String>();
                        ArrayList<String> choice_index = new ArrayList<String>();
                        for (int j = 0; j < choices.length(); j++) {
                            JSONObject choiceObj = choices.getJSONObject(j);
                            String choice = choiceObj.getString("content");
                            contents.add(choice);
                            String ans_index = choiceObj.getString("choice_index");
                            choice_index.add(ans_index);
                        }

                        //Set TestC type answers
                        if (ansType.equalsIgnoreCase("imageType")) {
                            setGUIComponentsImageAnsType(contents, choice_index);
                            //Set TestD type answers
                        } else if (ansType.equalsIgnoreCase("textType")) {
                            setGUIComponentsTextAnsType(contents, choice_index);
                        }
                        introAudioPlayed = false;
                    }

                }
            }

            // The timeline is drawn after the loop because it reads txt, which only the
            // setGUIComponents methods set.
            getTimeLineAssessment(qIndex);

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Exception", "" + e);
            e.printStackTrace();
        }


    }

    /**
     * Records an answered statement for one question; failures are only logged, so a reporting
     * error never blocks the quiz flow.
     */
    public void sendTincanStatements(int index, boolean pass, String words, String activity) {

        try {
            String verb = getString(R.string.tincan_verb_answered);
            tincan.saveStatementsPreQues(verb, index, pass, words, activity);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();

        }

    }

    /**
     * Opens lesson selection on top of this activity without finishing it.
     */
    public void startLessonSelectionActivity() {
        Intent in = new Intent(PreAssessmentTestC.this, LessonSelection.class);
        startActivity(in);
    }

    /**
     * Submit handler shared by both layouts. With no selection (selectedAnsIndex not above 0) it
     * only shows a toast. Otherwise, the case for qOrderIndex marks that question submitted, sends
     * its answered statement and advances both indices before redrawing, so accessData picks up
     * the next question.
     */
    View.OnClickListener goToNextPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (selectedAnsIndex > 0) {
                    new ShareMessage(PreAssessmentTestC.this);
                    switch (qOrderIndex) {
                        case 1: {
                            qIndex = 2;
                            qOrderIndex = 2;
                            editor.putBoolean("preAssessmentQ1Submitted", true);
                            editor.commit();
                            // Question 1 always continues to question 2; only the skip term
                            // differs, 13 when correct and 12 when not.
                            if (selectedAnsIndex == correctdAnsIndex) {
                                setSkipTerm(13);
                            } else {
                                setSkipTerm(12);
                            }
                            sendStatements(selectedAnsIndex, correctdAnsIndex, 1);
                            accessData(jObj);
                            break;
                        }
                        case 2: {
                            qIndex = 3;
                            qOrderIndex = 3;
                            editor.putBoolean("preAssessmentQ2Submitted", true);
                            editor.commit();
                            sendStatements(selectedAnsIndex, correctdAnsIndex, 2);

                            // Correct: skip term 14 and the next question. Wrong: the run ends
                            // with lastLSQIndex 0, a completed statement, a started statement for
                            // the listen-select activity and the assessmentPartCCompleted flag,
                            // then lesson selection opens.
                            if (selectedAnsIndex == correctdAnsIndex) {
                                setSkipTerm(14);
                                accessData(jObj);
                            } else {
                                editor.putInt("lastLSQIndex", 0);
                                sendTinCanCompleteSpellCheckStatements();
                                sendTinCanStartSpellCheck();
                                editor.putBoolean("assessmentPartCCompleted", true);

                                editor.apply();
                                editor.commit();
                                startLessonSelectionActivity();
                            }
                            break;
                        }
                        case 3: {
                            qIndex = 4;
                            qOrderIndex = 4;
                            editor.putBoolean("preAssessmentQ3Submitted", true);
                            editor.commit();
                            sendStatements(selectedAnsIndex, correctdAnsIndex, 3);
                            if (selectedAnsIndex == correctdAnsIndex) {
                                setSkipTerm(15);
                                accessData(jObj);
                            } else {
                                // Each later early exit stores a lastLSQIndex five higher than the
                                // one before: 5 here, 10 after question 4 and 15 after question 5.
                                editor.putInt("lastLSQIndex", 5);
                                editor.apply();
                                editor.commit();
                                sendTinCanCompleteSpellCheckStatements();
                                sendTinCanStartSpellCheck();
                                editor.putBoolean("assessmentPartCCompleted", true);

                                editor.apply();
                                editor.commit();
                                startLessonSelectionActivity();
                            }

                            break;
                        }
                        case 4: {
                            qIndex = 5;
                            qOrderIndex = 5;
                            editor.putBoolean("preAssessmentQ4Submitted", true);
                            editor.commit();
                            sendStatements(selectedAnsIndex, correctdAnsIndex, 4);

                            if (selectedAnsIndex == correctdAnsIndex) {
                                setSkipTerm(16);
                                accessData(jObj);
                            } else {
                                editor.putInt("lastLSQIndex", 10);
                                editor.apply();
                                editor.commit();
                                sendTinCanCompleteSpellCheckStatements();
                                sendTinCanStartSpellCheck();
                                editor.putBoolean("assessmentPartCCompleted", true);

                                editor.apply();
                                editor.commit();
                                startLessonSelectionActivity();
                            }
                            break;
                        }
                        // The last question has no successor. A correct answer sets skip term 18
                        // (23 for the English locale, see setSkipTerm), updates the profile level
                        // in setUserLesson and shows a completion message through ShareMessage;
                        // qIndex is not advanced.
                        case 5:
                            sendStatements(selectedAnsIndex, correctdAnsIndex, 5);
                            editor.putBoolean("preAssessmentQ5Submitted", true);
                            editor.commit();
                            if (selectedAnsIndex == correctdAnsIndex) {
                                sendTinCanCompleteSpellCheckStatements();
                                setSkipTerm(18);
                                setUserLesson();
                                ShareMessage sm = new ShareMessage(PreAssessmentTestC.this);
                                sm.shareMessage("You have Completed ", "Pre-Assessment ", " I have finished the  Pre-Assessment in Amrita Learning Reading app", "Congratulations !", MainActivity.class, "", "typeOne");
                            } else {
                                editor.putInt("lastLSQIndex", 15);
                                editor.apply();
                                editor.commit();

                                sendTinCanCompleteSpellCheckStatements();
                                sendTinCanStartSpellCheck();
                                editor.putBoolean("assessmentPartCCompleted", true);

                                editor.apply();
                                editor.commit();
                                startLessonSelectionActivity();
                            }
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.toast_select_option, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();

                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Marks the answer as passed when the chosen id equals the answer index, and sends the chosen
     * index as the statement's words under the picture-assessment activity type.
     */
    public void sendStatements(int selAnsIndex, int correctAnsIndex, int quesIndex) {
        try {
            if (selAnsIndex == correctAnsIndex) {
                sendTincanStatements(quesIndex, true, "" + selAnsIndex, getString(R.string.tincan_activity_type_picassessment));
            } else {
                sendTincanStatements(quesIndex, false, "" + selAnsIndex, getString(R.string.tincan_activity_type_picassessment));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();

        }

    }

    // send complete statements
    public void sendTinCanCompleteSpellCheckStatements() {
        try {
            String verb = getString(R.string.tincan_verb_completed);
            tincan.saveStatementsPreAssessment(verb, getString(R.string.tincan_activity_type_picassessment));
        } catch (Exception e) {
            e.printStackTrace();

            Crashlytics.logException(e);
        }
    }

    /**
     * Sends a started statement for the listen-select activity; it is called only where a wrong
     * answer ends the run, right after the completed statement.
     */
    public void sendTinCanStartSpellCheck() {
        try {
            String verb = getString(R.string.tincan_verb_started);

            tincan.saveStatementsPreAssessment(verb, getString(R.string.tincan_activity_type_listenSelect));

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Stores usrSkipTerm in the login preferences. Term 18 becomes 23 when the user's profile
     * locale equals PreAssessmentTestA.EN_LOCALE_ID, and other values are stored as given. apply()
     * writes asynchronously, and a failure is logged without storing anything.
     */
    public void setSkipTerm(int skipTerm) {

        try {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
            if (skipTerm == 18) {
                if (profileData.getLocaleId(usrName) == PreAssessmentTestA.EN_LOCALE_ID)
                    skipTerm = 23;
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("usrSkipTerm", skipTerm);
            editor.apply();

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    // reached final level of assessment
    public void setUserLesson() {
        try {
            String verb = getString(R.string.tincan_verb_completed);
            tincan.saveStatements(getString(R.string.tincan_activity_type_preassessment), verb);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Stored as the string "true", not as a boolean, so readers must use getString.
        editor.putString("assessmentCompleted", "true");
        editor.apply();
        float levelToUpdate;
        int localeId = profileData.getLocaleId(usrName);
        if (localeId == PreAssessmentTestA.EN_LOCALE_ID) {
            levelToUpdate = profileData.getTermLevel(23, localeId);
        } else {
            levelToUpdate = profileData.getTermLevel(18, localeId);
        }
        //if no level is found then fall back to level 0
        if (levelToUpdate == -1.0F) {
            // getTermLevel signals "not found" with -1, so 0 is stored instead.
            levelToUpdate = 0;
        }
        profileData.updateProfile(usrName, levelToUpdate);
        try {
            String verb = getString(R.string.tincan_verb_updated);
            tincan.saveStatementsProfile(getString(R.string.tincan_activity_type_level), String.valueOf(levelToUpdate), verb);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        LevelData levelInfo = profileData.getLevelDetails(levelToUpdate, localeId);
        if (levelInfo != null) {
            int lid = levelInfo.getLevel_id();
            String lName = levelInfo.getLevel_name();
            utils.setLevelPreference(lid, lName);
        }
    }

    /**
     * The first argument is the "content"
     * list and the second the "choice_index" list. They are passed through to loadTest in that
     * same order.
     */
    private void setGUIComponentsImageAnsType(ArrayList<String> contents, ArrayList<String> choiceIndexes) {
        // Five labels give a five-step timeline, matching the five cases in goToNextPage.
        txt = new String[]{"1", "2", "3", "4", "5"};
        // Slides the container in from the left, fills the image radio group from the
        // picture-assessment asset folder, and wires Submit and the selection listener. It must
        // run after the child layout is added, because Submit is looked up inside it.
        utils.fromLeftAnimation(item);
        RBtypeC = new RadiobuttonImage();
        radioGroupImage = findViewById(R.id.choices_img);
        RBtypeC.loadTest(radioGroupImage, getString(R.string.file_path_pic_assessment), contents, choiceIndexes);
        questionView = findViewById(R.id.questionView);
        Submit = child.findViewById(R.id.submitButton);
        Submit.setOnClickListener(goToNextPage);
        radioGroupImage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int selectedId) {
                // selectedId is the id of the checked button, or -1 when the selection is cleared,
                // which fails the above-zero check on submit.
                selectedAnsIndex = selectedId;
            }
        });

    }

    /**
     * Text counterpart of the image version: a 300 ms slide-in, the contents copied into an array
     * for RadiobuttonText, and then the same Submit and selection wiring.
     */
    private void setGUIComponentsTextAnsType(ArrayList<String> contents, ArrayList<String> choiceIndexes) {
        txt = new String[]{"1", "2", "3", "4", "5"};
        Animation in = AnimationUtils.makeInAnimation(PreAssessmentTestC.this, true);
        in.setDuration(300);
        item.startAnimation(in);

        String contentArray[] = new String[contents.size()];
        for (int a = 0; a < contents.size(); a++)
            contentArray[a] = contents.get(a).toString();
        RBtypeD = new RadiobuttonText();
        radioGroupText = findViewById(R.id.choices);
        RBtypeD.loadTest(radioGroupText, contentArray, choiceIndexes);
        questionView = findViewById(R.id.questionView);
        Submit = child.findViewById(R.id.submitButton);
        Submit.setOnClickListener(goToNextPage);
        radioGroupText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int selectedId) {
                selectedAnsIndex = selectedId;
            }
        });

    }

    /**
     * Draws progress for the given 1-based question. The step is 100 / (steps - 1) computed in
     * integer arithmetic, so with five labels it is 25 and question 3 shows 75. The timeline row
     * is rebuilt from scratch, with one BottomBarAssessment item per label, each given its index,
     * the current position and the count.
     */
    private void getTimeLineAssessment(int position) {
        int c = txt.length;
        float every_x_percent;
        every_x_percent = 100 / (c - 1);
        ProgressBar pb;     //widget
        pb = findViewById(R.id.progress);
        pb.setProgress((int) (position * every_x_percent));

        LinearLayout linear;
        linear = findViewById(R.id.timeline);
        linear.removeAllViews();
        for (int i = 0; i < c; i++) {
            View textview = new BottomBarAssessment(PreAssessmentTestC.this, txt[i], i, position, c).addBottomBarItems();
            linear.addView(textview);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int id = menuitem.getItemId();

        if (id == R.id.action_settings) {
            Intent in = new Intent(PreAssessmentTestC.this, SettingsActivity.class);
            try {
                String verb = getString(R.string.tincan_verb_selected);
                tincan.saveStatementsEvent(verb, getString(R.string.tincan_activity_settings));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            startActivity(in);
            return true;
        }

        return super.onOptionsItemSelected(menuitem);
    }

    // remove back button for pre assessment activities
    @Override
    public void onBackPressed() {
    }

    /**
     * Empty callback: nothing in this activity starts playback from here.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
    }
}
