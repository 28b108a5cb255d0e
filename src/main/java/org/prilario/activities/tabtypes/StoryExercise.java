/*
 * Runs one exercise tab of a lesson for the logged-in user. onCreate reads the lesson and tab from
 * the "Lesson" preferences, then opens or resumes an attempt with startAttempt, and only then
 * shows the first question. Each question's layout comes from AssessmentLayoutType, and its
 * choices are filled by the view helper its qn_layout selects. checkAnswer reads the selection
 * back from those same views and logs it under attemptCount and sessionCount; the next button then
 * asks the database for the following question. When no unanswered or repeatable wrong question is
 * left, endTest scores the attempt, writes the tab pass log and calls recordResult.
 * LevelAssessment overrides recordResult, startAttempt and tincanItem to count the same flow
 * against a level instead.
 */
package org.prilario.activities.tabtypes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.model.ChoiceData;
import org.prilario.model.QuestionData;
import org.prilario.model.TabData;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.BottomBarItems;
import org.prilario.utils.AssessmentLayoutType;
import org.prilario.utils.db.DbQuery;
import org.prilario.utils.db.LockLesson;
import org.prilario.view.CheckboxImage;
import org.prilario.view.CheckboxText;
import org.prilario.view.MatchTheFollowingUI;
import org.prilario.view.RadiobuttonImage;
import org.prilario.view.RadiobuttonText;
import org.prilario.zip.ZipFileReader;

/**
 * Exercise tab: the tab's questions one at a time, each with its choices in the layout its
 * qn_layout names. Every answer is logged for the attempt; once no question is left, the score is
 * set against the lesson pass percentage and written to the tab and lesson pass logs.
 */
public class StoryExercise extends BaseActivity {

    /**
     * Keys of the "Lesson" preferences, written by the list screens, for example
     * StoryMenuActivity.openStory, before this screen starts.
     */
    public static final String TabId = "tab_id";
    public static final String TabName = "tab_name";
    public static final String LessonId = "lesson_id";
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonName = "lesson_name";
    /**
     * A wrongly answered question comes back until it has been answered this many times in the
     * attempt.
     */
    static final int WRONG_REPEAT_LIMIT = 2;

    /**
     * Read from the "Lesson" preferences in onCreate; a missing key leaves 0 or an empty string.
     */
    int lesson_id;
    String title;
    int tabId;
    String tabName;
    String usrName;
    /**
     * Attempt number under which every answer, the tab pass entry and the lesson pass entry of
     * this screen are logged. It is fixed once onCreate has called startAttempt.
     */
    int attemptCount;
    /**
     * Session number read at start and stored with each answer in the question log.
     */
    int sessionCount;
    DbQuery dbQuery;
    TinCanLrsSaveStatements tincan;
    MediaPlayer mp;

    /**
     * The question on screen and its choices. checkAnswer compares the selection against choices
     * index by index, so the views must be built in the same order.
     */
    QuestionData question;
    ArrayList<ChoiceData> choices;
    /**
     * "Y" once the hint has been shown for the current question; showQuestion resets it to "N".
     */
    String hintUsed;
    /**
     * Set by endTest. From then on the next button, relabelled as done, leaves the screen instead
     * of loading a question.
     */
    boolean finished;

    TextView countTv, hintTv, resultTv;
    LinearLayout choicesLayout;
    Button hintBtn, nextBtn;
    ImageView playBtn;
    /**
     * radioGroup is set only for MCT and MCI questions, and choiceList only for CBT, CBI and MF.
     * Each keeps the view of the last question of its kind, and checkAnswer reads the one that
     * matches the current layout.
     */
    RadioGroup radioGroup;
    LinearLayout choiceList;
    EditText answerEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_exercise);
        SharedPreferences pref = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        lesson_id = pref.getInt(LessonId, 0);
        title = pref.getString(LessonName, "");
        tabId = pref.getInt(TabId, 0);
        tabName = pref.getString(TabName, "");
        usrName = getSharedPreferences(getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE).getString("loginId", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(tabName);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color3));
        setSupportActionBar(toolbar);

        countTv = findViewById(R.id.exercise_count);
        choicesLayout = findViewById(R.id.exercise_choices);
        hintTv = findViewById(R.id.exercise_hint_text);
        resultTv = findViewById(R.id.exercise_result);
        hintBtn = findViewById(R.id.exercise_hint);
        nextBtn = findViewById(R.id.exercise_next);

        hintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint counts as used as soon as it is shown, and the flag is logged with the
                // answer.
                hintUsed = "Y";
                hintTv.setVisibility(View.VISIBLE);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finished) {
                    // After endTest the same button leaves through onBackPressed, which goes back
                    // to the tab list.
                    onBackPressed();
                } else {
                    showQuestion();
                }
            }
        });

        mp = new MediaPlayer();
        // Puts the play icon back when the audio ends on its own; playAudio shows the pause icon
        // while playing.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playBtn.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            }
        });
        tincan = new TinCanLrsSaveStatements(this);
        dbQuery = new DbQuery(getApplicationContext());
        // dbQuery must exist before this call, and the attempt must be known before showQuestion,
        // because every question query filters by attemptCount.
        attemptCount = startAttempt();
        sessionCount = dbQuery.getSessionCount(usrName);
        try {
            tincan.saveStatementsTabDetails(tincanItem(), tabName, getString(R.string.tincan_verb_started),
                    tincanItem(), tabId, lesson_id, title);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        LinearLayout linearLayout = findViewById(R.id.timeline);
        ProgressBar progressBar = findViewById(R.id.progress);
        new BottomBarItems(this, linearLayout, progressBar);
        // Shows the first question right away; at this point the next button is hidden until an
        // answer is checked.
        showQuestion();
    }

    /**
     * The statement type of this screen's items (a TinCan activity key).
     */
    String tincanItem() {
        return "assessment";
    }

    /**
     * Returns the lesson's open ('O') attempt. When its last attempt is already closed (passed or
     * failed), the next one is opened, so the exercise starts again from its first question.
     */
    int startAttempt() {
        // A result of 0 is taken to mean there is no open attempt for the lesson.
        int attempt = dbQuery.getAttemptCount(usrName, lesson_id);
        if (attempt == 0) {
            attempt = 1;
            // Counts up past every attempt number already in the tab pass log. For example, with
            // attempts 1 and 2 logged, the loop stops at 3, and attempt 3 is opened in the lesson
            // pass log.
            while (dbQuery.lessonTabPassRecordExists(lesson_id, usrName, attempt) > 0) {
                attempt++;
            }
            LockLesson lockLesson = new LockLesson(getApplicationContext());
            lockLesson.insertTo_user_lesson_pass_log(lesson_id, attempt);
            lockLesson.dbClose();
        }
        return attempt;
    }

    /**
     * Questions not yet answered in this attempt come first, in qn_order; then the wrongly
     * answered ones. With none left the test ends.
     */
    void showQuestion() {
        // Questions never answered in the attempt come first; wrong ones come back only after
        // those are gone.
        question = dbQuery.getUnAttendedQues(usrName, attemptCount, tabId);
        if (question == null) {
            question = dbQuery.getWrongQues(usrName, attemptCount, tabId, WRONG_REPEAT_LIMIT);
        }
        // Both queries returning null is the only way the test ends.
        if (question == null) {
            endTest();
            return;
        }
        hintUsed = "N";
        // Stops and clears any audio of the previous question, so the next play loads this
        // question's file.
        mp.reset();
        countTv.setText(getString(R.string.exercise_count,
                dbQuery.getNoOfRecordsInLog(usrName, attemptCount, tabId), dbQuery.getTotQuestions(tabId)));
        hintTv.setText(question.getQn_hint());
        hintTv.setVisibility(View.GONE);
        // With no hint text for the question, the hint button is hidden.
        hintBtn.setVisibility(TextUtils.isEmpty(question.getQn_hint()) ? View.GONE : View.VISIBLE);
        resultTv.setVisibility(View.GONE);
        // Hiding next until checkAnswer shows it means a question can't be skipped without an
        // answer.
        nextBtn.setVisibility(View.GONE);
        loadChoices();
    }

    private String zipPath() {
        // Path of the downloaded lesson zip, built from the app's external files directory and the
        // lesson id. Question images, choice pictures and question audio are all read from it.
        return getString(R.string.download_lesson_zip_file_path, getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), lesson_id);
    }

    /**
     * AssessmentLayoutType adds the layout of the question type (question, image, choices, submit);
     * the choices are filled in as radio buttons for MCT/MCI, check boxes for CBT/CBI and word
     * pills for MF. FB/FBA are answered in the layout's text field.
     */
    private void loadChoices() {
        choices = dbQuery.getChoices(question.getQuestionId());
        // The previous question's layout is removed first, so getChildAt(0) below is the layout
        // just added for this question.
        choicesLayout.removeAllViews();
        new AssessmentLayoutType().getLayoutView(choicesLayout, question.getQn_layout());
        View child = choicesLayout.getChildAt(0);
        ((TextView) child.findViewById(R.id.questionView)).setText(question.getQn_text());
        ImageView questionImg = child.findViewById(R.id.question_img);
        // Not every layout has a question image. The image stays hidden unless it decodes from the
        // zip.
        if (questionImg != null) {
            questionImg.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(question.getQn_image())) {
                try {
                    InputStream ims = ZipFileReader.getImageFromZip(zipPath(),
                            getString(R.string.download_story_image_file_path, lesson_id, tabId, question.getQn_image()));
                    Drawable d = Drawable.createFromStream(ims, null);
                    if (d != null) {
                        questionImg.setImageDrawable(d);
                        questionImg.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
        // The fill-in layouts hold the text field, FBA also the player for the question audio.
        answerEt = child.findViewById(R.id.enteredText);
        playBtn = child.findViewById(R.id.playPauseButton);
        if (playBtn != null) {
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio();
                }
            });
        }
        // Every question layout must contain submitButton, because it is looked up without a null
        // check.
        child.findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });
        View choiceView = child.findViewById(R.id.choices);

        // Ids are passed as strings for the radio button helpers, and texts is a parallel array of
        // the choice labels.
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> contents = new ArrayList<>();
        String[] texts = new String[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            ids.add(String.valueOf(choices.get(i).getChoiceId()));
            contents.add(choices.get(i).getChoice());
            texts[i] = choices.get(i).getChoice();
        }
        // FB and FBA have no case: their choices are never shown and serve only to check the typed
        // text.
        switch (question.getQn_layout()) {
            case "MCT":
                radioGroup = (RadioGroup) choiceView;
                new RadiobuttonText().loadTest(radioGroup, texts, ids);
                break;
            case "MCI":
                // The pictures come from the lesson zip, where CheckboxImage reads the CBI ones.
                radioGroup = (RadioGroup) choiceView;
                new RadiobuttonImage() {
                    @Override
                    protected InputStream open(Context context, String path) throws IOException {
                        // Overriding open makes the choice pictures come from the lesson zip
                        // rather than the helper's own source.
                        return ZipFileReader.getImageFromZip(zipPath(), path);
                    }
                }.loadTest(radioGroup, getString(R.string.download_story_image_file_path, lesson_id, tabId, "choice/"), contents, ids);
                break;
            case "CBT":
                choiceList = (LinearLayout) choiceView;
                new CheckboxText().loadTest(choiceList, choices);
                break;
            case "CBI":
                choiceList = (LinearLayout) choiceView;
                new CheckboxImage().loadTest(choiceList, choices, lesson_id, tabId);
                break;
            case "MF":
                choiceList = (LinearLayout) choiceView;
                new MatchTheFollowingUI().loadTest(choiceList, choices);
                break;
        }
    }

    /**
     * A choice question is right when exactly its correct choices are selected; a fill-in is right
     * when the text typed is a correct choice, case aside.
     */
    void checkAnswer() {
        boolean answered = false;
        boolean correct = true;
        String response = "";
        String layout = question.getQn_layout();
        // A fill-in answer is compared trimmed and ignoring case against each correct choice. For
        // example, "  Cat " matches a correct choice "cat".
        if (layout.equals("FB") || layout.equals("FBA")) {
            response = answerEt.getText().toString().trim();
            answered = response.length() > 0;
            // Fill-ins start as wrong until a match is found, while choice layouts start as right
            // and any mismatch clears it.
            correct = false;
            for (ChoiceData choice : choices) {
                if (choice.getChoice_correct() == 1 && response.equalsIgnoreCase(choice.getChoice().trim())) {
                    correct = true;
                }
            }
        } else {
            ArrayList<TextView> pills = new ArrayList<>();
            if (layout.equals("MF")) {
                // The MF word pills are collected depth first, and the i-th TextView is taken as
                // the i-th choice, which depends on MatchTheFollowingUI adding them in choice
                // order.
                collectTextViews(choiceList, pills);
            }
            for (int i = 0; i < choices.size(); i++) {
                boolean selected;
                if (layout.equals("MCT") || layout.equals("MCI")) {
                    // Works because the radio helpers use each choice id as the button's view id.
                    selected = radioGroup.getCheckedRadioButtonId() == choices.get(i).getChoiceId();
                } else if (layout.equals("MF")) {
                    // MatchTheFollowingUI marks a tapped word with white text.
                    selected = pills.get(i).getCurrentTextColor() == getResources().getColor(R.color.white);
                } else {
                    // For CBT and CBI, the i-th child of choiceList is cast to the CheckBox of the
                    // i-th choice.
                    selected = ((CheckBox) choiceList.getChildAt(i)).isChecked();
                }
                if (selected) {
                    answered = true;
                    // Selected choices are joined with ", " for the statement. For example,
                    // selecting "red" and then "blue" gives "red, blue".
                    response = response.isEmpty() ? choices.get(i).getChoice() : response + ", " + choices.get(i).getChoice();
                }
                // A selected wrong choice or an unselected correct choice makes the whole answer
                // wrong. For example, with correct choices A and C and only A selected, the answer
                // is wrong.
                if (selected != (choices.get(i).getChoice_correct() == 1)) {
                    correct = false;
                }
            }
        }
        // With nothing selected or no text typed, only a toast is shown; nothing is logged and the
        // question stays on screen.
        if (!answered) {
            Toast.makeText(this, R.string.toast_select_option, Toast.LENGTH_SHORT).show();
            return;
        }

        // The Y or N logged here is what getUnAttendedQues and getWrongQues later read to pick the
        // next question.
        dbQuery.insertToUsrQnLog(usrName, correct ? "Y" : "N", question.getQuestionId(), attemptCount, hintUsed, sessionCount);
        try {
            tincan.saveStatementsQues(getString(R.string.tincan_verb_answered), lesson_id, title, tabId,
                    question.getQuestionId(), question.getQn_text(), correct, response, "",
                    hintUsed.equals("Y") ? String.valueOf(question.getQuestionId()) : "0",
                    new ArrayList<String>(), new ArrayList<String>(), tincanItem());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        resultTv.setText(correct ? R.string.exercise_correct : R.string.exercise_wrong);
        resultTv.setVisibility(View.VISIBLE);
        // Hiding submit stops the same question from being logged twice; the next button is the
        // only way on.
        choicesLayout.getChildAt(0).findViewById(R.id.submitButton).setVisibility(View.GONE);
        nextBtn.setVisibility(View.VISIBLE);
    }

    private void collectTextViews(ViewGroup group, ArrayList<TextView> list) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                list.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                collectTextViews((ViewGroup) child, list);
            }
        }
    }

    /**
     * Plays the question audio from the lesson zip, or pauses it while it plays.
     */
    private void playAudio() {
        try {
            // The play button toggles: a tap while playing pauses, and a tap while stopped or
            // paused reloads the audio from the start.
            if (mp.isPlaying()) {
                mp.pause();
                playBtn.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                return;
            }
            FileDescriptor fd = ZipFileReader.getAudioFromZip(zipPath(),
                    getString(R.string.download_story_audio_file_path, lesson_id, tabId, question.getQn_audio()));
            if (fd != null) {
                // reset returns the player to its idle state, which setDataSource requires after
                // an earlier play or pause.
                mp.reset();
                mp.setDataSource(fd);
                mp.prepare();
                mp.start();
                playBtn.setImageResource(R.drawable.ic_pause_white_36dp);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Score = questions answered right (once each) out of the tab's questions, in percent; the
     * test is passed at the lesson pass percentage or above.
     */
    void endTest() {
        int total = dbQuery.getTotQuestions(tabId);
        int right = dbQuery.getCorrectAnswers(usrName, attemptCount, tabId);
        // For example, 7 right out of 10 gives 70.0, which passes with a pass percentage of 60 and
        // gives status 'P'. A tab with no questions scores 0.
        double score = total > 0 ? right * 100.0 / total : 0;
        float passPer = dbQuery.getLessonPassPer(lesson_id);
        boolean passed = score >= passPer;
        char status = passed ? 'P' : 'F';
        // The tab pass log is written before recordResult, which closes the lesson or level
        // attempt.
        dbQuery.insertTo_user_tab_pass_log(usrName, tabId, status, attemptCount);
        try {
            tincan.saveStatementsTabDetails(tincanItem(), tabName, passed ? "passed" : "failed", score,
                    tincanItem(), tabId, lesson_id, title);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // In this class recordResult updates the lesson pass log. In LevelAssessment it updates
        // the level log and, on a pass, also finishes this screen and starts ShareActivity.
        recordResult(status, score);

        finished = true;
        String message;
        if (passed) {
            message = getString(R.string.exercise_passed, Math.round(score));
        } else {
            message = getString(R.string.exercise_failed, Math.round(score), Math.round(passPer));
            // On a fail, the message also points to the lesson's story tab when it has a named
            // one.
            TabData storyTab = dbQuery.getStoryTab(lesson_id);
            if (storyTab.getTabName() != null) {
                message = message + "\n" + getString(R.string.exercise_read_story, storyTab.getTabName());
            }
        }
        // Stops the audio and removes the question views, leaving only the count, the result
        // message and the done button.
        mp.reset();
        choicesLayout.removeAllViews();
        // The count is shown once more against the total used for the score.
        countTv.setText(getString(R.string.exercise_count, dbQuery.getNoOfRecordsInLog(usrName, attemptCount, tabId), total));
        resultTv.setText(message);
        resultTv.setVisibility(View.VISIBLE);
        hintBtn.setVisibility(View.GONE);
        hintTv.setVisibility(View.GONE);
        nextBtn.setText(R.string.exercise_done);
        nextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the lesson attempt with the exercise result.
     */
    void recordResult(char status, double score) {
        dbQuery.updateUserLessonPassLog(status, score, usrName, lesson_id, attemptCount);
        tincan.saveStatements("lesson", String.valueOf(lesson_id), title, status == 'P' ? "passed" : "failed", score);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from releasing the player is logged, so closing the database below
            // still runs.
            mp.release();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        dbQuery.closeDb();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen the usual way, and the tab list is then started fresh.
        super.onBackPressed();
        // As on the other tab screens, back goes to the lesson's tab list.
        Intent intent = new Intent(getApplicationContext(), ShowStory.class);
        finish();
        startActivity(intent);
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
        } else if (id == R.id.back_menu_icon) {
            try {
                // The back menu item logs its own event and then takes the same path as the back
                // key.
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
            } catch (Exception e) {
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
}
