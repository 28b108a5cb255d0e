/*
 * Runs a vocabulary flashcard quiz: each round loads a word through the database helper, shows it
 * on two card fragments and offers its choices, shuffled, as radio buttons. Picking a choice
 * grades the button text against the first choice the helper returned, logs the result through the
 * helper, reloads the correct and wrong tallies and slides the card aside. After a one-second
 * pause the next word is loaded on the UI thread. word_details, correct_answer and iscorrect carry
 * one round's state between the loader, the listener and the animation, and the helper is closed
 * on pause, on stop and on back.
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

/**
 * Acts as its own back-stack listener; onBackStackChanged only updates isShowingBackLayout.
 */
public class Flashcard_vocabulary extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    private TextToSpeech tts;
    List<String> strList;
    int deviceWidth;
    TtsGameAudioConvertor tts1;
    RadiobuttonText RBtypeD;
    Sampletts app;
    Activity _activity;
    public ImageView hintback;
    RadioGroup radioGroupText;
    ImageView hintbutton;
    /**
     * Result of the latest answer as passed to insertLogWordTable: 1 for a match with
     * correct_answer, 0 otherwise.
     */
    int answerStatus;
    /**
     * Static tallies reloaded by showScoreCount from the helper's stored counts, not counted in
     * memory.
     */
    static int correct;
    static int wrong;
    int option_count = 0;
    RadioButton radioButton;
    TextView textcorrectcount, textwrongcount;
    /**
     * Set by askNextQuestion before the choices are shuffled, and compared with the selected
     * button's text ignoring case.
     */
    String correct_answer;
    private boolean isShowingBackLayout = false;
    /**
     * Replaced by each getWord call; element 0 supplies the word id logged with each answer and
     * the choice id that loads its options.
     */
    private List<Flashcard_Worddetails_Cache> word_details = new ArrayList<Flashcard_Worddetails_Cache>();
    private static Flashcard_FrontLayoutFragment frontFragment;
    static Flashcard_Readdata_FromDbHelper get_gamecomponents;
    String[] choiceArrayText;
    ArrayList choiceIndexArray = new ArrayList();
    /**
     * True from the start to the end of the card transition in showanimation.
     */
    boolean isReturnAnimation=false;
    /**
     * Read by showanimation to pick the side the card moves to, so it must be set before that
     * call.
     */
    boolean iscorrect=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard_vocabulary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.flashcardactivitytitle);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color9));
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(this, navigationView, drawer);

        textcorrectcount = findViewById(R.id.bottom_icon_corrected_textView);
        textwrongcount = findViewById(R.id.bottom_icon_missed_textView);
        hintbutton = findViewById(R.id.flash_hint_front_button);
        radioGroupText = findViewById(R.id.choices);
        _activity = this;
        final FrameLayout cardcontainer = findViewById(R.id.cardContainer);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels, used later to size the card's sideways offset.
        deviceWidth = displayMetrics.widthPixels;

        FrameLayout containerLayout = findViewById(R.id.Layout_container);
        RBtypeD = new RadiobuttonText();
        // Created before showScoreCount and askNextQuestion because both read through it.
        get_gamecomponents = new Flashcard_Readdata_FromDbHelper(this);
        showScoreCount();
        askNextQuestion();

        radioGroupText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                // The button's text, not its position, is graded, so the shuffle in
                // askNextQuestion does not affect grading.
                int selectedId = group.getCheckedRadioButtonId();
                Log.d("hi", String.valueOf(choiceIndexArray.size()));
                radioButton = findViewById(selectedId);

                if (radioButton.getText().toString().equalsIgnoreCase(correct_answer)) {
                    answerStatus = 1;
                    iscorrect=true;
                    Log.d("FlashcardVocab.java", word_details.get(0).word_id);
                    Toast.makeText(Flashcard_vocabulary.this, "correct", Toast.LENGTH_SHORT).show();
                } else {
                    answerStatus = 0;
                    iscorrect=false;
                    Toast.makeText(Flashcard_vocabulary.this, "wrong", Toast.LENGTH_SHORT).show();
                }
                // The choices stay disabled until askNextQuestion replaces them with the next
                // word's, so no second answer is taken during the pause or once no word is left.
                group.setClickable(false);
                for (int c = 0; c < group.getChildCount(); c++) {
                    group.getChildAt(c).setEnabled(false);
                }
                // Called after iscorrect is set so the card moves to the bottom right on a correct
                // answer and the bottom left on a wrong one.
                showanimation(cardcontainer);

                // Logged before showScoreCount so the refreshed tallies include this answer.
                get_gamecomponents.insertLogWordTable(word_details.get(0).word_id, answerStatus);
                showScoreCount();
                // The one-second pause runs on a background thread so the UI stays responsive,
                // then returns to the UI thread because askNextQuestion swaps fragments and views.
                // An interrupted sleep still reaches the finally block, so the next question is
                // requested either way.
                new Thread() {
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
                }.start();
                // Runs at once, not after the pause; the disabled child buttons are what block
                // input until the next question.
                group.setClickable(true);

            }
        });

    }

    private void showScoreCount() {
        // Both counts are fetched for the user name the helper reports.
        correct = get_gamecomponents.getcorrect_count(get_gamecomponents.getUsrName());
        textcorrectcount.setText(String.valueOf(correct));
        wrong = get_gamecomponents.getwrong_count(get_gamecomponents.getUsrName());
        textwrongcount.setText(String.valueOf(wrong));
        Log.d("correct", String.valueOf(correct) + " wrong " + wrong);
    }

    private void showanimation(final FrameLayout cardcontainer) {

        FrameLayout containerLayout = findViewById(R.id.Layout_container);
        // ChangeBounds animates the card's move over 350 ms, and Rotate runs alongside it in the
        // same set, for views inside Layout_container.
        TransitionSet set = new TransitionSet()
                .addTransition(new ChangeBounds().setDuration(350))
                .addTransition(new Rotate());
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardcontainer.getLayoutParams();
        Log.d("iscorrect", String.valueOf(iscorrect));
        // Both gravity assignments happen before any layout pass, so only the second one, a bottom
        // corner picked by iscorrect, decides where the card lands.
        params.gravity = Gravity.BOTTOM;
        cardcontainer.setLayoutParams(params);
        params.gravity = (iscorrect) ? Gravity.RIGHT | Gravity.BOTTOM : Gravity.LEFT | Gravity.BOTTOM;
        cardcontainer.setLayoutParams(params);
        // The card starts slightly shrunk; the listener shrinks it further once the transition
        // begins.
        cardcontainer.setScaleX(0.9f);
        cardcontainer.setScaleY(0.9f);
        set.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                transition.setStartDelay(1000L);
                params.gravity = (iscorrect) ? Gravity.RIGHT | Gravity.BOTTOM : Gravity.LEFT | Gravity.BOTTOM;
                cardcontainer.setScaleX(0.5f);
                cardcontainer.setScaleY(0.5f);
                // A quarter of the screen width in integer pixels, pulling the card back toward
                // the middle: with deviceWidth 1080 a correct answer gives -270 from the right
                // corner and a wrong one gives +270 from the left.
                int translationX = (iscorrect) ? deviceWidth / -4 : deviceWidth / 4;
                cardcontainer.setTranslationX(translationX);
                isReturnAnimation=true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Returns the card to the top end corner at full size with no offset, and
                // setLayoutParams applies that gravity for the next round.
                params.gravity = Gravity.END | Gravity.TOP;
                cardcontainer.setScaleX(1f);
                cardcontainer.setScaleY(1f);
                cardcontainer.setLayoutParams(params);
                cardcontainer.setTranslationX(0f);
                isReturnAnimation=false;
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
        });
        // The changes made above have not been laid out yet, so this call animates them on the
        // next layout pass, with the listener adjusting scale and offset at the start and
        // resetting the card at the end.
        TransitionManager.beginDelayedTransition(containerLayout, set);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing and pressing back also close the helper.
        get_gamecomponents.setdbClose();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void askNextQuestion() {
        try {
            // index counts up to option_count to fill list with 1-based positions.
            int index = 0;
            ArrayList<Integer> list = new ArrayList<Integer>();

            word_details = get_gamecomponents.getWord();
            Log.d("worddetails", String.valueOf(word_details));
            Log.d("TAG_", String.valueOf(word_details));
            // With a null or empty list nothing is replaced, so the previous card stays and its
            // choices, disabled by the listener, stay unclickable.
            if (word_details != null && word_details.size() > 0) {
                frontFragment = new Flashcard_FrontLayoutFragment();
                frontFragment.setWord_details(word_details);
                // The front card goes into cardContainer; the same word details also fill
                // cardContainer1 further down.
                getFragmentManager().beginTransaction().replace(R.id.cardContainer, frontFragment).commit();

                radioGroupText = findViewById(R.id.choices);
                // Old choices are cleared first so the group holds only the current word's
                // options.
                radioGroupText.removeAllViews();
                String choice_id = word_details.get(0).choice_id;
                Log.d("choice_id", choice_id);
                choiceArrayText = get_gamecomponents.getchoices(choice_id);
                // Read before the shuffle: the code treats element 0 from getchoices as the
                // answer.
                correct_answer = choiceArrayText[0];
                Log.d("choiceArrayText", String.valueOf(choiceArrayText.length));
                // Arrays.asList is backed by choiceArrayText, so the shuffle reorders that array
                // in place; toArray then copies the shuffled order into a new array.
                strList = Arrays.asList(choiceArrayText);
                Collections.shuffle(strList);
                choiceArrayText = strList.toArray(new String[strList.size()]);
                option_count = get_gamecomponents.getChoice_count();
                Log.d("option_count", String.valueOf(option_count));
                // Builds 1 through option_count, for example a count of 4 gives [1, 2, 3, 4]; a
                // count of 0 leaves it empty.
                while (index < option_count) {
                    index++;
                    list.add(index);
                }
                RBtypeD.loadTest(radioGroupText, choiceArrayText, list);

                Flashcard_FrontLayoutFragment fragment = new Flashcard_FrontLayoutFragment();
                fragment.setWord_details(word_details);
                getFragmentManager().beginTransaction().replace(R.id.cardContainer1, fragment).commit();
            }
      }
      catch (Exception e){
          // Any failure while loading a question is logged and reported to Crashlytics instead of
          // crashing, leaving the screen in whatever state it had reached.
          Log.d("errflashcardvocabulary",e.toString());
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
        // The helper is closed before the drawer check, on every back press.
        get_gamecomponents.setdbClose();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // super.onBackPressed finishes this activity, then GameActivity is started.
            super.onBackPressed();
            startActivity(new Intent(getApplicationContext(), GameActivity.class));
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
        } else if (id == R.id.back_menu_icon) {
            // The toolbar back icon goes through onBackPressed, so it closes the helper and
            // handles the drawer the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackStackChanged() {
        // True whenever the fragment manager's back stack holds at least one entry.
        isShowingBackLayout = (getFragmentManager().getBackStackEntryCount() > 0);
    }

}
