/*
 * Runs one Word Wheel question round: it shows the spun word, its question and a grid of option
 * buttons, and lets the player toggle any number of options before submitting. The selected button
 * ids are kept in opval, and submit compares each chosen button's text against the answer list
 * from retrieve. Every graded submit writes a log row through retrieve; a fully correct round also
 * adds one to the bonus count and plays a prize animation. Counters and the submitClick flag are
 * shared between the option and submit listeners. After grading, the submit button turns into a
 * Back button.
 */
package org.prilario.games.wordwheel;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.prilario.activities.ShowStory;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.ui.ShareMessage;

/**
 * Depends on fields and helpers from WordWheelActivity, including retrieve, score, username, the
 * prize TextViews and the scaleDown animators, which onCreate assigns or reads.
 */
public class Wordwheel_DisplayQuestion extends WordWheelActivity {

    /**
     * Container for the generated option buttons; onCreate adds TableRows to it, two buttons per
     * row.
     */
    private TableLayout options;
    private String question;
    private String word;
    private int lesson_id;

    private Button submit;
    private ImageView prizebtn;
    /**
     * One toggle flag per option button id 1 to 8; true means that button is selected and its id
     * is currently in opval.
     */
    private boolean Option_button_falg_1, Option_button_falg_2, Option_button_falg_3, Option_button_falg_4, Option_button_falg_5,
            Option_button_falg_6, Option_button_falg_7, Option_button_falg_8;
    /**
     * Ids of the selected option buttons in the order they were picked; a toggle adds or removes
     * one id, and submit grades exactly these.
     */
    private List<Integer> opval;
    private MediaPlayer mediaPlayer;
    String bname;
    TextView b_text_score;
    ShareMessage sm;
    private String word_id;
    /**
     * Attempt number read from the log before each insert; the row is written with count + 1.
     */
    private static int count;
    private String spin_time;
    private TextView text_question, textword, textShow_message;
    private String bid = null;
    /**
     * The two counters are filled during one submit pass; i is a field, so after the build loop it
     * equals the number of option buttons and is passed to putAllButtonclickFalse.
     */
    private int correctanswer_count = 0, wrong_answercount = 0, i;
    /**
     * Set by the first option tap and never cleared, so submit also needs opval to be non-empty.
     */
    private boolean buttonclick_flag = false;
    /**
     * Switches the submit button between grading (false) and acting as Back (true).
     */
    boolean submitClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordwheel_displayquestion);
//		Initilization Buttons flag 
        Option_button_falg_1 = false;
        Option_button_falg_2 = false;
        Option_button_falg_3 = false;
        Option_button_falg_4 = false;
        Option_button_falg_5 = false;
        Option_button_falg_6 = false;
        Option_button_falg_7 = false;
        Option_button_falg_8 = false;

        // One MediaPlayer is shared by all sound helpers; each helper resets and reloads it only
        // when it is not already playing.
        mediaPlayer = new MediaPlayer();
        prizebtn = findViewById(R.id.prizeImageView);
        textShow_message = findViewById(R.id.Text_show_Message);
        options = findViewById(R.id.Table_Option_layout);
        textword = findViewById(R.id.Text_main_Word);
        text_question = findViewById(R.id.Text_Question);
        submit = findViewById(R.id.Button_submit);

        // find Textviews allocated to prizes
        b_text_score = findViewById(R.id.B_Text_Score);

        coin_bag = findViewById(R.id.coin_bag);
        silver = findViewById(R.id.silver);
        gold = findViewById(R.id.gold);
        platinum = findViewById(R.id.platinum);
        diamond = findViewById(R.id.diamond);
        jackpot = findViewById(R.id.magic_chest);
        // set textviews for prizes 
        coin_bag.setText(String.valueOf(retrieve.getcount_bonus("b_1")));
        silver.setText(String.valueOf(retrieve.getcount_bonus("b_2")));
        gold.setText(String.valueOf(retrieve.getcount_bonus("b_3")));
        platinum.setText(String.valueOf(retrieve.getcount_bonus("b_4")));
        diamond.setText(String.valueOf(retrieve.getcount_bonus("b_5")));
        jackpot.setText(String.valueOf(retrieve.getcount_bonus("b_6")));

        options.setMinimumHeight(268);
        // The launching Intent passes every value as a String, including lesson_id.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            word = extra.getString("word");
            word_id = extra.getString("word_id");
            spin_time = extra.getString("spin_time");
            // lesson_id is parsed to int; a missing or non-numeric value throws
            // NumberFormatException here. Zero later sends onBackPressed to GameActivity instead
            // of ShowStory.
            lesson_id = Integer.parseInt(extra.getString("lesson_id"));
            bname = extra.getString("bonus_name");
        }
        // ShareMessage is built with this activity as its context.
        sm = new ShareMessage(Wordwheel_DisplayQuestion.this);

        //Loading Button Action
        submit.setBackgroundResource(R.drawable.button_submit);
        /****************Score**************/
        b_text_score.setText("" + String.valueOf(score));

        int text_score_for_textview = (int) getApplicationContext().getResources().getDimension(R.dimen.textscore_dim);
        b_text_score.setTextSize(text_score_for_textview);

        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/LithographBold.ttf");
        Typeface plainFont = Typeface.createFromAsset(getAssets(), "fonts/lithograph.ttf");

        // The block runs when at least one of the two asset fonts was created.
        if (boldFont != null || plainFont != null) {
            textword.setTypeface(boldFont);
            submit.setTypeface(boldFont);
            textShow_message.setTypeface(boldFont);
            text_question.setTypeface(plainFont);
        }
        //set button to the top for useage
        submit.bringToFront();

        // A new screen always starts in grading mode.
        submitClick = false;
        TableRow tr = null;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The question, options and answers are all looked up from storage using word_id from the
        // Intent.
        question = retrieve.Get_Question(word_id);

        opval = new ArrayList<Integer>();

        textword.setText(word.toUpperCase());
        text_question.setText(question);
        // Each string here becomes one button, and its position decides the button id (position +
        // 1).
        String optionswords[] = retrieve.getOptionswords(word_id);
        // Answer strings that checkWithAnswer matches against button text; its length is the
        // number of correct options the player must find.
        String getanswer_array[] = retrieve.getAnswer();

        for (i = 0; i < optionswords.length; i++) {
            // An even index opens a new TableRow, so options fill rows two at a time; for example,
            // five options give rows of 2, 2 and 1.
            if (i % 2 == 0) {
                tr = new TableRow(this);
                tr.setPadding(0, 10, 0, 5);
                options.addView(tr);
            }
            final Button btn = new Button(this);
            btn.setBackgroundResource(R.drawable.buttonshape);
            btn.setTextColor(Color.parseColor("#3e3f3e"));
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 10, 15, 10);
            btn.setLayoutParams(layoutParams);

            // Button size and text size come from dimension resources, read as whole pixels after
            // the int cast.
            int width_for_dynamic_button = (int) getApplicationContext().getResources().getDimension(R.dimen.dynamic_button_width);
            int height_for_dynamic_button = (int) getApplicationContext().getResources().getDimension(R.dimen.dynamic_button_height);
            int textsize_for_dynamic_button = (int) getApplicationContext().getResources().getDimension(R.dimen.dynamic_button_TextSize);
            btn.setWidth(width_for_dynamic_button);
            btn.setHeight(height_for_dynamic_button);
            btn.setTextSize(textsize_for_dynamic_button);
            btn.setText(optionswords[i]);
            // Ids run from 1 upward, so the submit listener can find a selected button with
            // findViewById(opval.get(k)) and the switch below can pick its flag.
            btn.setId(i + 1);
            if (tr != null) {
                tr.addView(btn);
            } else {
                tr = new TableRow(this);
                tr.setPadding(0, 10, 0, 5);
                options.addView(tr);
                tr.addView(btn);
            }
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each case toggles one button: the first tap turns it orange and records its
                    // id, and a second tap restores the plain shape and removes the id. Ids above
                    // 8 match no case, so such a button does not react.
                    switch (btn.getId()) {
                        case 1:
                            buttonclick_flag = true;
                            // Example: tapping button 3 twice leaves Option_button_falg_3 false
                            // and opval without 3, but buttonclick_flag stays true.
                            if (!Option_button_falg_1) {
                                Option_button_falg_1 = true;
                                btn.setBackgroundResource(R.drawable.buttonshape_orange);
                                opval.add(btn.getId());
                            } else {
                                btn.setBackgroundResource(R.drawable.buttonshape);
                                Option_button_falg_1 = false;
                                deleteoptionvalue(btn.getId());
                            }
                            break;
                        case 2:
                            buttonclick_flag = true;
                            if (!Option_button_falg_2) {
                                btn.setBackgroundResource(R.drawable.buttonshape_orange);
                                Option_button_falg_2 = true;
                                opval.add(btn.getId());
                            } else {
                                btn.setBackgroundResource(R.drawable.buttonshape);
                                Option_button_falg_2 = false;
                                deleteoptionvalue(btn.getId());
                            }
                            break;
                        case 3:
                            buttonclick_flag = true;
                            if (!Option_button_falg_3) {
                                btn.setBackgroundResource(R.drawable.buttonshape_orange);
                                Option_button_falg_3 = true;
                                opval.add(btn.getId());
                            } else {
                                btn.setBackgroundResource(R.drawable.buttonshape);
                                Option_button_falg_3 = false;
                                deleteoptionvalue(btn.getId());
                            }
                            break;
                        case 4:
                            buttonclick_flag = true;
                            if (!Option_button_falg_4) {
                                btn.setBackgroundResource(R.drawable.buttonshape_orange);
                                Option_button_falg_4 = true;
                                opval.add(btn.getId());
                            } else {
                                btn.setBackgroundResource(R.drawable.buttonshape);
                                Option_button_falg_4 = false;
                                deleteoptionvalue(btn.getId());
                            }

                            break;
                        case 5:
                            buttonclick_flag = true;
                            if (!Option_button_falg_5) {
                                btn.setBackgroundResource(R.drawable.buttonshape_orange);
                                Option_button_falg_5 = true;
                                opval.add(btn.getId());
                            } else {
                                btn.setBackgroundResource(R.drawable.buttonshape);
                                Option_button_falg_5 = false;
                                deleteoptionvalue(btn.getId());
                            }
                            break;
                        case 6:
                            buttonclick_flag = true;
                            if (!Option_button_falg_6) {
                                btn.setBackgroundResource(R.drawable.buttonshape_orange);
                                Option_button_falg_6 = true;
                                opval.add(btn.getId());
                            } else {
                                btn.setBackgroundResource(R.drawable.buttonshape);
                                Option_button_falg_6 = false;
                                deleteoptionvalue(btn.getId());
                            }
                            break;
                        case 7:
                            buttonclick_flag = true;
                            if (!Option_button_falg_7) {
                                btn.setBackgroundResource(R.drawable.buttonshape_orange);
                                Option_button_falg_7 = true;
                                opval.add(btn.getId());
                            } else {
                                btn.setBackgroundResource(R.drawable.buttonshape);
                                Option_button_falg_7 = false;
                                deleteoptionvalue(btn.getId());
                            }
                            break;
                        case 8:
                            buttonclick_flag = true;
                            if (!Option_button_falg_8) {
                                btn.setBackgroundResource(R.drawable.buttonshape_orange);
                                Option_button_falg_8 = true;
                                opval.add(btn.getId());
                            } else {
                                btn.setBackgroundResource(R.drawable.buttonshape);
                                Option_button_falg_8 = false;
                                deleteoptionvalue(btn.getId());
                            }
                            break;
                    }
                }
            });
            // Turns off the drawing cache for each generated button.
            btn.setDrawingCacheEnabled(false);
            btn.destroyDrawingCache();
        }
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The first valid press grades the answers; any press after that runs the Back
                // action.
                if (!(submitClick)) {
                    // An empty selection shows the toast and leaves submitClick false, so the
                    // player can pick options and press again.
                    if ((buttonclick_flag) && (opval.size() > 0)) {
                        // Set before grading so a second press cannot grade again and add to the
                        // counters twice.
                        submitClick = true;
                        String rightans = "";
                        String wrongans = "";
                        // Each selected button is recolored green with a tick or red with a cross.
                        // Its text is appended with a trailing comma, so picking "cat" then "hat"
                        // gives rightans "cat,hat,".
                        for (int k = 0; k < opval.size(); k++) {
                            Button btn_option_value_fetch = findViewById(opval.get(k));
                            // The comparison uses the button's current label, so it ignores case
                            // but needs the exact spelling.
                            if (checkWithAnswer(btn_option_value_fetch.getText(), getanswer_array)) {
                                correctanswer_count += 1;
                                btn_option_value_fetch.setBackgroundResource(R.drawable.buttonshape_green);
                                btn_option_value_fetch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick_icon_white_round,
                                        0, 0, 0);
                                btn_option_value_fetch.setTextColor(Color.parseColor("#ffffff"));
                                rightans += btn_option_value_fetch.getText().toString() + ",";
                            } else {
                                wrong_answercount += 1;
                                btn_option_value_fetch.setBackgroundResource(R.drawable.buttonshape_red);
                                btn_option_value_fetch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrong_icon_white_round,
                                        0, 0, 0);
                                btn_option_value_fetch.setTextColor(Color.parseColor("#ffffff"));
                                wrongans += btn_option_value_fetch.getText().toString() + ",";
                            }
                            // Graded buttons stop taking clicks, so their colors stay fixed.
                            btn_option_value_fetch.setClickable(false);
                        }

                        // Turns the bonus name from the Intent into the id stored in the log and
                        // used to choose the prize animation.
                        bid = getBonusid(bname);

                        // Three outcomes follow from the counts. With answers {cat, hat}: picking
                        // cat and hat gives 2 == 2 with no wrong picks, a win logged 'Y'. Picking
                        // cat, hat and dog gives one wrong pick, logged 'N'. Picking cat alone
                        // gives 1 < 2, the pending message.
                        if (correctanswer_count == getanswer_array.length) {
                            if (wrong_answercount == 0) {
                                //Correct answer
                                //add the play sound for the Prize 
                                playWinSound();
                                prizebtn.setVisibility(View.VISIBLE);
                                //update log table and increase the bonus count and score 
                                retrieve.updatebonuscountDetails(bid);
                                // The attempt count is read before the insert, so a word's first
                                // logged row gets attempt 1.
                                count = retrieve.AddAttemptCountonLogMasterDeatils(word_id, username);
                                retrieve.insertLogMasterDetails(username, word_id, spin_time, rightans, wrongans, wrong_answercount, correctanswer_count, 1, bid, count + 1, 'Y', lesson_id);
                                System.out.println("right chose" + count);
                                showAnimation(prizebtn);
                                textShow_message.setVisibility(View.VISIBLE);
                                textShow_message.setText(R.string.word_wheel_rightallanswers);

                                try {
                                    //set the image to the prize view
                                    int res_id = getResources().getIdentifier(bname, "drawable", getPackageName());
                                    prizebtn.setImageResource(res_id);

                                } catch (Exception e) {
                                    Log.d("wordwheel_page2", e.toString());
                                }
                            } else {
                                // Correct set found but extra wrong picks: the attempt is logged
                                // with 'N' and the lose sound plays.
                                count = retrieve.AddAttemptCountonLogMasterDeatils(word_id, username);
                                retrieve.insertLogMasterDetails(username, word_id, spin_time, rightans, wrongans, wrong_answercount, correctanswer_count, 1, bid, count + 1, 'N', lesson_id);
                                System.out.println("right but not all chose" + count);
                                textShow_message.setVisibility(View.VISIBLE);
                                playLoseGamesound();
                                textShow_message.setText(R.string.word_wheel_rightandwrong);
                            }
                        } else {
                            int size = opval.size();
                            // Only correct picks but too few of them shows the pending message;
                            // any wrong pick with an incomplete set shows the all-wrong message.
                            if (correctanswer_count < getanswer_array.length && (wrong_answercount == 0)) {
                                textShow_message.setVisibility(View.VISIBLE);
                                playLoseGamesound();
                                textShow_message.setText(R.string.word_wheel_pendingrightanswers);

                            } else {

                                textShow_message.setVisibility(View.VISIBLE);
                                playLoseGamesound();
                                textShow_message.setText(R.string.word_wheel_wrongallanswers);
                            }

                            // Every non-complete outcome writes the same log row shape, always
                            // with 'N'.
                            count = retrieve.AddAttemptCountonLogMasterDeatils(word_id, username);
                            retrieve.insertLogMasterDetails(username, word_id, spin_time, rightans, wrongans, wrong_answercount, correctanswer_count, 1, bid, count + 1, 'N', lesson_id);
                            System.out.println("wrong chose" + count);

                        }

                        //change the score to the text view
                        score = retrieve.getCurrentScore();
                        //change score 
                        b_text_score.setText("" + String.valueOf(score));
                        // The score is reread from storage after the log insert, so the display
                        // matches whatever the insert changed.
                        int text_score_for_textview = (int) getApplicationContext().getResources().getDimension(R.dimen.textscore_dim);
                        b_text_score.setTextSize(text_score_for_textview);
                        // i still holds the option count from the build loop, so this disables
                        // buttons 1 to i, including ones that were not selected.
                        putAllButtonclickFalse(i);
                        // With submitClick now true, the next press on this button runs
                        // pressOnBackButton.
                        submit.setText("Back");

                        //start animation for back button
                        startAnimationBack();
                    } else {
                        // Toast text is a fixed English string, not a string resource.
                        submit.setClickable(true);
                        Toast.makeText(Wordwheel_DisplayQuestion.this, "Select answer!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //call fun for back button action
                    pressOnBackButton();
                }
            }
        });

    }


    //function makes all option buttons unclickable
    private void putAllButtonclickFalse(int i) {
        int k;
        // Looks up each option button by its id k + 1, so it needs ids 1 to i to exist; an id with
        // no view makes findViewById return null.
        for (k = 0; k < i; k++) {
            Button btn_close = findViewById(k + 1);
            btn_close.setClickable(false);
        }
    }

    //Animation for back button
    private void startAnimationBack() {

        // Pulses the submit (now Back) button to 95% size and back, repeating with no end until
        // the animator is stopped.
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                submit,
                PropertyValuesHolder.ofFloat("scaleX", 0.95f),
                PropertyValuesHolder.ofFloat("scaleY", 0.95f));

        scaleDown.setDuration(400);

        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDown.start();

    }

    /**
     * The same pulse on the inherited start view, at 90% scale and 300 ms per half-cycle.
     */
    private void startAnimationStartButt() {
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(start,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f), PropertyValuesHolder.ofFloat("scaleY", 0.9f));
        scaleDown.setDuration(300);

        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDown.start();

    }

    /**
     * Same 90% pulse on the inherited gotext view, using its own scaleDownText animator so it can
     * run alongside scaleDown.
     */
    private void startAnimationStartText() {
        scaleDownText = ObjectAnimator.ofPropertyValuesHolder(
                gotext,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f),
                PropertyValuesHolder.ofFloat("scaleY", 0.9f));

        scaleDownText.setDuration(300);

        scaleDownText.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDownText.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDownText.start();

    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // Lesson zero goes to GameActivity; any other lesson id goes to ShowStory.
        if(lesson_id==0){
            intent = new Intent(getApplicationContext(), GameActivity.class);
            // finish() only marks this activity to close, so startActivity right after still opens
            // the next screen.
            finish();
            startActivity(intent);
        }else{
            intent = new Intent(getApplicationContext(),
                    ShowStory.class);
            finish();
            startActivity(intent);
        }
        // Stopping after launch halts any win or lose sound still playing from this screen.
        mediaPlayer.stop();
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause so no sound continues once the screen loses focus.
        mediaPlayer.stop();
        super.onPause();
    }

    /**
     * Runs from the submit button once grading is done; it stops sound and opens WordWheelActivity
     * without finishing this one.
     */
    public void pressOnBackButton() {
        StopAudio_Sounds();
        startActivity(new Intent(Wordwheel_DisplayQuestion.this,
                WordWheelActivity.class));

    }

    /**
     * Plays the flip animation on the prize image; its listener runs the bottom-bar animation for
     * the bonus won and reloads all six counters.
     */
    private void showAnimation(ImageView prizebtn) {
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.flip);

        // Wrapping the single flip animation in a set gives a listener hook for the end of the
        // animation.
        AnimationSet animationSet = new AnimationSet(false);// false means don't share
        // interpolators
        animationSet.addAnimation(anim);
        prizebtn.startAnimation(animationSet);

        // run animation onanimation finsh
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The win sound is stopped so playsound, which only starts when nothing is
                // playing, can play the coin sound next.
                StopAudio_Sounds();
                // bid selects which prize counter is animated; it is set on submit and is non-null
                // for a win only when bname mapped to b_1 to b_6.
                switch (bid) {
                    case "b_1":
                        playAnimationonPrizelistBottom(coin_bag);
                        break;
                    case "b_2":
                        playAnimationonPrizelistBottom(silver);
                        break;
                    case "b_3":
                        playAnimationonPrizelistBottom(gold);
                        break;
                    case "b_4":
                        playAnimationonPrizelistBottom(platinum);
                        break;
                    case "b_5":
                        playAnimationonPrizelistBottom(diamond);
                        break;
                    case "b_6":
                        playAnimationonPrizelistBottom(jackpot);
                        break;
                }

                //set bonus counts on the prize text views
                coin_bag.setText(String.valueOf(retrieve.getcount_bonus("b_1")));
                // The counters are reloaded after the animation so the bonus count raised by
                // updatebonuscountDetails shows in the bottom bar.
                silver.setText(String.valueOf(retrieve.getcount_bonus("b_2")));
                gold.setText(String.valueOf(retrieve.getcount_bonus("b_3")));
                platinum.setText(String.valueOf(retrieve.getcount_bonus("b_4")));
                diamond.setText(String.valueOf(retrieve.getcount_bonus("b_5")));
                jackpot.setText(String.valueOf(retrieve.getcount_bonus("b_6")));
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Maps a bonus name to its stored id, for example "gold" to "b_3". Unknown names give null,
     * and a null bname throws NullPointerException at the switch.
     */
    private String getBonusid(String bname) {
        switch (bname) {
            case "coin_bag":
                return "b_1";

            case "silver":
                return "b_2";

            case "gold":
                return "b_3";

            case "platinum":
                return "b_4";

            case "diamond":
                return "b_5";

            case "magic_chest":
                return "b_6";

            default:
                return null;
        }
    }

    /**
     * Plays the coin sound, then applies the zoom_in and zoom_out animations in turn to the given
     * prize counter.
     */
    private void playAnimationonPrizelistBottom(TextView bonus) {
        playsound();
        bonus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        bonus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));

    }

    /**
     * Each of the three sound helpers follows the same steps; the file name comes from a string
     * resource that names an asset in the APK.
     */
    private void playLoseGamesound() {
        try {
            // If a sound is already playing, the request is dropped rather than queued.
            if (!mediaPlayer.isPlaying()) {
                // reset() returns the player to idle so setDataSource can be called again after an
                // earlier sound.
                mediaPlayer.reset();
                // Plays the asset's bytes using the offset and length within the APK file, which
                // opening the asset returns alongside its descriptor.
                mediaPlayer.setDataSource(
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.wordwheel_sound_wrong))
                                .getFileDescriptor(),
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.wordwheel_sound_wrong))
                                .getStartOffset(),
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.wordwheel_sound_wrong))
                                .getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {

            // Any failure, such as a missing asset, is only printed, so the round goes on
            // silently.
            e.printStackTrace();
        }

    }

    /**
     * Only stops a sound that is playing.
     */
    private void StopAudio_Sounds() {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Plays the prize notification sound; on a win it must start before showAnimation, whose end
     * handler stops it.
     */
    private void playWinSound() {
        try {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.bingo_sound_pathfrom_asset_prizenotification))
                                .getFileDescriptor(),
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.bingo_sound_pathfrom_asset_prizenotification))
                                .getStartOffset(),
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.bingo_sound_pathfrom_asset_prizenotification))
                                .getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
            }


        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Plays the coin sound used when a prize counter animates.
     */
    private void playsound() {
        try {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.bingo_sound_pathfrom_asset_wrong_coin))
                                .getFileDescriptor(),
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.bingo_sound_pathfrom_asset_wrong_coin))
                                .getStartOffset(),
                        getAssets().openFd(getApplicationContext().getResources().getString(R.string.bingo_sound_pathfrom_asset_wrong_coin))
                                .getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    //delete the vlaues from list 
    private void deleteoptionvalue(int id) {
        // Removes only the first matching id; opval holds each id at most once because the flags
        // block a second add.
        for (int i = 0; i < opval.size(); i++) {
            if (opval.get(i) == id) {
                opval.remove(i);
                break;
            }
        }
    }

    /**
     * Returns true when the text equals any answer while ignoring case; for example "Cat" matches
     * "cat", while "cats" does not.
     */
    private boolean checkWithAnswer(CharSequence text, String[] vals) {

        int len = text.length();

        // Empty button text never counts as correct, even if the answer list holds an empty
        // string.
        if (len > 0) {
            for (String answer : vals) {
                if (answer.equalsIgnoreCase(text.toString())) {
                    return true;
                }
            }

        }
        // No match, or empty text, gives false and is graded as a wrong pick.
        return false;

    }

}
