/*
 * Runs a flashcard vocabulary quiz. Each round reads the next word from the database helper, shows
 * it on two card fragments and fills the choices group with its shuffled options. A pick is graded
 * against the option that came first from the helper, and the choices are disabled. The card then
 * moves right for a correct answer or left for a wrong one, the result is logged for the word, and
 * the correct and wrong totals are reloaded. A background thread waits one second, then asks the
 * next question on the UI thread, and the helper's database is closed on pause, stop and back.
 */
package org.prilario.games.flashcard;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Rotate;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.tts.TtsGameAudioConvertor;
import org.prilario.ui.SetNavigationView;
import org.prilario.view.RadiobuttonText;

public class Flashcard_vocabulary_activity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {


    int option_count = 0;
    private boolean isShowingBackLayout = false;
    private static Flashcard_FrontLayoutFragment frontFragment;
    /**
     * Rows for the current word as returned by getWord; element 0 is the word the round is about,
     * read for its word_id and choice_id, and the list is replaced on each askNextQuestion.
     */
    private List<Flashcard_Worddetails_Cache> word_details = new ArrayList<Flashcard_Worddetails_Cache>();
    RadiobuttonText RBtypeD;

    // Activity
    Activity _activity;
    RadioButton radioButton;

    RadioGroup radioGroupText;
    String correct_answer;
    /**
     * Options for the current word; after askNextQuestion it holds the shuffled order, while
     * correct_answer keeps the text that came first from getchoices.
     */
    String choiceArrayText[];
    static Flashcard_Readdata_FromDbHelper get_gamecomponents;
    Sampletts app;

    ArrayList choiceIndexArray = new ArrayList();

    List<String> strList;

    /**
     * 1 for a correct pick and 0 for a wrong one; this is the status written to the word log.
     */
    int answerStatus;
    public ImageView hintback;
    ImageView hintbutton;

    /**
     * Totals for the current user, reloaded from the database by showScoreCount; being static,
     * they are shared by every instance of this screen.
     */
    static int correct =0;
    static int wrong =0;
    TextView textcorrectcount;
    TextView textwrongcount;

    private TextToSpeech tts;

    TtsGameAudioConvertor tts1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard_vocabulary);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.flashcardactivitytitle);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color9));
        setSupportActionBar(toolbar);
        //Navigation-drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(this, navigationView, drawer);




        textcorrectcount = findViewById(R.id.bottom_icon_corrected_textView);

        textwrongcount =findViewById(R.id.bottom_icon_missed_textView);

        hintbutton = findViewById(R.id.flash_hint_front_button);

        radioGroupText = findViewById(R.id.choices);

        _activity = this;


        final FrameLayout cardcontainer = findViewById(R.id.cardContainer);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // Screen width in pixels; showanimation shifts the shrunken card sideways by a quarter of
        // it.
        deviceWidth = metrics.widthPixels;
        final FrameLayout layoutContainer1 = findViewById(R.id.Layout_container);

        RBtypeD = new RadiobuttonText();


        // Created before showScoreCount and askNextQuestion, which both read through it.
        get_gamecomponents = new Flashcard_Readdata_FromDbHelper(this);
        tts1 = new TtsGameAudioConvertor(this);
        tts1.ttsStart();



        // Scores and the first word are loaded before the choice listener is set up.
        showScoreCount();

        askNextQuestion();


        radioGroupText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = group.getCheckedRadioButtonId();

                Log.d("hi", String.valueOf(choiceIndexArray.size()));

                radioButton = findViewById(index);

                // Compared without regard to case against the text that came first from
                // getchoices, so shuffling the buttons does not change which one is right.
                if (radioButton.getText().toString().equalsIgnoreCase(correct_answer)) {
                    answerStatus = 1;

                    iscorrect = true;
                    Log.d("FlashcardVocab.java", word_details.get(0).word_id);
                    Toast.makeText(Flashcard_vocabulary_activity.this, "correct", Toast.LENGTH_SHORT).show();


                } else {
                    answerStatus = 0;

                    iscorrect = false;
                    Toast.makeText(Flashcard_vocabulary_activity.this, "wrong", Toast.LENGTH_SHORT).show();

                }
                // The choices stay disabled until askNextQuestion replaces them with the next
                // word's, so no second answer is taken during the pause or once no word is left.
                group.setClickable(false);
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setEnabled(false);
                }



                // The log insert reads the same word_details.get(0), and the score refresh comes
                // after it so the counts are read once this answer is stored.
                showanimation(cardcontainer);
                    get_gamecomponents.insertLogWordTable(word_details.get(0).word_id, answerStatus);
                showScoreCount();

                // Waits one second off the UI thread so the toast and card move are seen before
                // the next word; the finally block posts askNextQuestion even if the sleep is
                // interrupted, since the choices stay disabled until it runs.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (Exception e) {

                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    askNextQuestion();
                                }
                            });
                        }
                    }
                };
                thread.start();
                group.setClickable(true);
                return;
            }

        });
    }

    /**
     * Reads both totals for the name the helper reports as the current user and writes them to the
     * bottom counters.
     */
    private void showScoreCount() {

       correct = get_gamecomponents.getcorrect_count(get_gamecomponents.getUsrName());
        textcorrectcount.setText(String.valueOf(correct));
       wrong = get_gamecomponents.getwrong_count(get_gamecomponents.getUsrName());
        textwrongcount.setText(String.valueOf(wrong));

        Log.d("correct", String.valueOf(correct)+" wrong " +String.valueOf(wrong));

    }


    /**
     * Shared by the choice listener and showanimation: iscorrect picks the direction of the card
     * move, and isReturnAnimation is true from the start of a transition until its end.
     */
    int deviceWidth;
    boolean isReturnAnimation = false;
    boolean iscorrect = false;

    /**
     * Shrinks the card to 90 percent, pins it to the bottom edge, right for a correct answer and
     * left for a wrong one, and starts a 350 ms bounds change together with a rotation on
     * Layout_container.
     */
    private void showanimation(FrameLayout cardcontainer) {

        final FrameLayout layoutContainer1 = findViewById(R.id.Layout_container);

        Rotate mRotate =  new Rotate();

        ChangeBounds mChangeBounds = new ChangeBounds();

        TransitionSet mSet =  new TransitionSet().addTransition(mChangeBounds.setDuration(350))
                .addTransition(mRotate);


        // These params are the card's own object, so the gravity changes made later in the
        // listener act on the same instance.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)cardcontainer.getLayoutParams();
        Log.d("iscorrect", String.valueOf(iscorrect));
        params.gravity = Gravity.BOTTOM;
        cardcontainer.setLayoutParams(params);
        if(iscorrect){
            params.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        }else{
            params.gravity = Gravity.LEFT|Gravity.BOTTOM;
        }
        cardcontainer.setLayoutParams(params);
        cardcontainer.setScaleX(0.9f);
        cardcontainer.setScaleY(0.9f);

        TransitionManager.beginDelayedTransition(layoutContainer1, mSet
                .addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        transition.setStartDelay(1000);
                        if(iscorrect){
                            params.gravity = Gravity.RIGHT|Gravity.BOTTOM;
                        }else{
                            params.gravity = Gravity.LEFT|Gravity.BOTTOM;
                        }
                        cardcontainer.setScaleX(0.5f);
                        cardcontainer.setScaleY(0.5f);
                        // A quarter of the width, negative when correct: on a 1080 px wide screen
                        // the card moves by -270 px if correct and by 270 px if wrong.
                        int translation;
                        if(iscorrect){
                            translation = deviceWidth/-4;
                        }else{
                            translation = deviceWidth/4;
                        }
                        cardcontainer.setTranslationX(translation);
                        isReturnAnimation= true;
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {

                        // Puts the card back at the top end at full size with no offset, ready for
                        // the next word.
                        params.gravity = Gravity.END|Gravity.TOP;

                        cardcontainer.setScaleX(1);
                        cardcontainer.setScaleY(1);

                        cardcontainer.setLayoutParams(params);

                        cardcontainer.setTranslationX(0);
                        isReturnAnimation= false;

                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the helper's database; the same call is made in onPause and onBackPressed.
        get_gamecomponents.setdbClose();
    }


    @Override
    protected void onResume() {
        super.onResume();



    }

    /**
     * Does nothing when getWord gives null or an empty list, so the last word's choices stay on
     * screen. Any exception, such as an empty options array from getchoices, is logged and
     * reported to Crashlytics instead of ending the activity.
     */
    private void askNextQuestion() {
        try {
        ArrayList choiceIndex;
        choiceIndex = new ArrayList();
        word_details = get_gamecomponents.getWord();

            Log.d("worddetails", String.valueOf(word_details));
                 Log.d("TAG_", String.valueOf(word_details));
            if ((word_details != null) && (word_details.size() > 0)) {
                frontFragment = new Flashcard_FrontLayoutFragment();
                frontFragment.setWord_details(word_details);
                // Both card containers get a new fragment holding the same word rows.
                getFragmentManager().beginTransaction().replace(R.id.cardContainer, frontFragment).commit();

                radioGroupText = findViewById(R.id.choices);
                // Old buttons are removed so loadTest adds only the new word's options.
                radioGroupText.removeAllViews();
                String choice_id = word_details.get(0).choice_id;
                Log.d("choice_id", choice_id);
                choiceArrayText = get_gamecomponents.getchoices(choice_id);
                // the first choice returned is the correct one
                correct_answer = choiceArrayText[0];
                Log.d("choiceArrayText", String.valueOf(choiceArrayText.length));


                // Arrays.asList is backed by choiceArrayText, so the shuffle reorders that array
                // in place; correct_answer was copied first and still names the right option. For
                // options A, B, C the answer stays A even if the buttons show C, A, B.
                strList = Arrays.asList(choiceArrayText);
                Collections.shuffle(strList);
                choiceArrayText = strList.toArray(new String[strList.size()]);

                // The button count comes from the helper, not from the options array length;
                // choiceIndex then holds 1 to option_count, for example 1, 2, 3, 4 for four
                // options.
                option_count = get_gamecomponents.getChoice_count();

                Log.d("option_count", String.valueOf(option_count));

                for (int i = 0; i < option_count; i++) {
                    choiceIndex.add(i + 1);
                }

                RBtypeD.loadTest(radioGroupText, choiceArrayText, choiceIndex);





                Flashcard_FrontLayoutFragment backFragment = new Flashcard_FrontLayoutFragment();
                backFragment.setWord_details(word_details);
                getFragmentManager().beginTransaction().replace(R.id.cardContainer1, backFragment).commit();

            }
        } catch ( Exception e) {
            Log.d("errflashcardvocabulary", e.toString());
            Crashlytics.logException(e);
        }
    }

    @Override

    protected void onPause() {

    super.onPause();
    get_gamecomponents.setdbClose();
}

    @Override
    public void onBackPressed() {
        // The database is closed before either branch, including when only the drawer is closed.
        get_gamecomponents.setdbClose();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            // After the default back handling, GameActivity is opened.
            startActivity(new Intent(getApplicationContext(), GameActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The picture icon opens PictureMenuActivity; the back icon runs the same path as the
            // back key.
            case R.id.picture_menu_icon:
                startActivity(new Intent(this, PictureMenuActivity.class));

                return true;

            case R.id.back_menu_icon:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackStackChanged() {
        // True while any fragment transaction is on the back stack.
        isShowingBackLayout = getFragmentManager().getBackStackEntryCount() > 0;
    }
}
