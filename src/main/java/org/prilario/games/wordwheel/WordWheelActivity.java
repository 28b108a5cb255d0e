/*
 * Runs the word-wheel game screen. It loads the lesson's words, the player's level, score and
 * bonus counts through RetrieveDataFromdb, then builds a six-sector wheel from three parts:
 * WordPaletteSector colors, prize images placed around a frame, and a WordWheelGameView that draws
 * one word per sector. The start button works in two stages that share the isSpun flag. The first
 * tap picks a random sector, records its word, id, prize name and the spin time, and animates the
 * frame so that sector stops near the top; later taps open Wordwheel_DisplayQuestion with those
 * values. With seven or fewer words, the controls are hidden and a dialog sends the player to
 * GameActivity.
 */
package org.prilario.games.wordwheel;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.SetNavigationView;

public class WordWheelActivity extends BaseActivity {

    TextView b_text_score;
    int start_text_size;
    int next_text_size;
    /**
     * Static, so it keeps the value from any earlier instance (0 in a fresh process) until
     * onCreate loads the database score into it.
     */
    protected static int score;
    public static String username;
    private String currentDateandTime;
    // Full extra turns added to each spin
    private static final int EXTRA_TURNS = 5;
    /**
     * Sector colors; their count sets the slice angles, the image placement and the range of
     * random picks.
     */
    int colors[];
    private String get_word;
    private String get_word_id;
    public static int levelno;
    protected static SQLiteDatabase db;
    /**
     * Prize name of the sector the last spin landed on, passed on to the question screen.
     */
    public static String bonus_name;
    /**
     * Prize drawable names indexed by sector, filled from WordPaletteSector in onCreate.
     */
    private static String img_array[];

    TinCanLrsSaveStatements tincan;

    ImageView start;

    /**
     * Size of the rotating frame, used as the spin pivot; both stay 0 until the runnable posted
     * after layout has run.
     */
    int width, height;
    LinearLayout frame;
    protected RetrieveDataFromdb retrieve;

    ImageView go_button;
    /**
     * Must not exceed the six colors WordPaletteSector holds, or picking the palette throws.
     */
    int SECTOR_COUNT = 6;
    private int b_id = 0;
    List<WordListCache> actual_list = new ArrayList<>();



    public TextView gotext;


    public  TextView coin_bag;
    public  TextView silver;
    public  TextView gold;
    public  TextView platinum;
    public  TextView diamond;
    public  TextView jackpot;

  /**
   * Nothing in this class sets it back to false, so after the first spin the button only opens the
   * question screen.
   */
  boolean isSpun = false;

    /**
     * Lesson chosen earlier, or 0 when the Lesson preferences hold none; it selects the word list
     * and decides where Back leads.
     */
    private  int lesson_id;
    /**
     * Pulsing animators for the start button and its label, created only when the wheel is built.
     */
    ObjectAnimator scaleDown, scaleDownText;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_wheel);

        Toolbar tool_bar = findViewById(R.id.toolbar);
        tool_bar.setBackgroundColor(getResources().getColor(R.color.color4));
        setSupportActionBar(tool_bar);


        final  DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, tool_bar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(this, navigationView, drawer);


        tincan = new TinCanLrsSaveStatements(getApplicationContext());

        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), MODE_PRIVATE);
        // Empty string when no login id is stored.
        username = sharedPreferences.getString("loginId", "");

        SharedPreferences pref = getSharedPreferences("Lesson", Context.MODE_PRIVATE);
        lesson_id = pref.getInt("lesson_id",0);

        //Typeface
        Typeface font_aria = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/LithographBold.ttf");



        retrieve =new RetrieveDataFromdb(context,username);

        //TextViews for bonuses
        coin_bag = findViewById(R.id.coin_bag);
        silver = findViewById(R.id.silver);
        gold = findViewById(R.id.gold);
        platinum = findViewById(R.id.platinum);
        diamond = findViewById(R.id.diamond);
        jackpot = findViewById(R.id.magic_chest);

        //Buttons
        start = findViewById(R.id.button2);
        go_button = findViewById(R.id.imageView4);
        b_text_score = findViewById(R.id.score);
        // Shows the static score before the database value is loaded further down; the wheel
        // branch sets the text again after loading.
        b_text_score.setText("" + String.valueOf(score));

        int textSize = (int) getApplicationContext().getResources().getDimension(R.dimen.textscore_dim);
        b_text_score.setTextSize(textSize);


        gotext =findViewById(R.id.start);
        b_text_score =findViewById(R.id.score);

        // Only the first colors.length entries of this list appear on the wheel, in list order.
        actual_list= retrieve.getWords(lesson_id);

        levelno = retrieve.getLevel_noFromdb(username);

        textSize = (int) getApplicationContext().getResources().getDimension(R.dimen.go_font);
        gotext.setTextSize(textSize);
        gotext.setTypeface(font_aria);
        // Keys b_1 to b_6 fill the coin bag, silver, gold, platinum, diamond and magic chest
        // counters, in that order.
        coin_bag.setText(String.valueOf(retrieve.getcount_bonus("b_1")));
        silver.setText(String.valueOf(retrieve.getcount_bonus("b_2")));
        gold.setText(String.valueOf(retrieve.getcount_bonus("b_3")));
        platinum.setText(String.valueOf(retrieve.getcount_bonus("b_4")));
        diamond.setText(String.valueOf(retrieve.getcount_bonus("b_5")));
        jackpot.setText(String.valueOf(retrieve.getcount_bonus("b_6")));

        try
        {
            score = retrieve.getCurrentScore();//Getting score

            // Six sectors give a six-color palette, whose length drives every later loop and
            // angle.
            WordPaletteSector palette = new WordPaletteSector(SECTOR_COUNT);
            colors = palette.getColorPallette();


            // Prize names are chosen from the current score and the number of sectors.
            img_array = palette.getImageArray(score, this.retrieve, colors.length);



            // More than seven words are required, which also makes sure indexes 0 to 5, read by
            // the wheel view and by the spin, exist.
            if(actual_list.size()<=7)
            {

                //Disabling all the buttons with no words

                start.setVisibility(View.INVISIBLE);
                go_button.setVisibility(View.INVISIBLE);
                gotext.setVisibility(View.INVISIBLE);

                // The dialog cannot be cancelled, so Ok, which opens GameActivity, is the only way
                // out of it.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                builder.setTitle(R.string.Game_DialogAlertForNoWordsTitleWordwheel);
                builder.setMessage(R.string.Game_DialogAlertForNoWordsMessage)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                startActivity(new Intent(WordWheelActivity.this,GameActivity.class));
                            }
                        });

                builder.create().show();


            }

            else
            {



                gotext.setTypeface(font_aria);
                start_text_size = (int) getApplicationContext().getResources().getDimension(R.dimen.go_font);
                next_text_size = (int) getApplicationContext().getResources().getDimension(R.dimen.next_font);

                b_text_score.setText("" + String.valueOf(score));

                textSize = (int) getApplicationContext().getResources().getDimension(R.dimen.textscore_dim);
                b_text_score.setTextSize(textSize);



                // Both pulsing animators start here and keep running until the first tap ends
                // them.
                startAnimationStartText();
                startAnimationStartButt();



                gotext.setShadowLayer(1, 0, 4, Color.BLACK);
                FrameLayout frameLayout = findViewById(R.id.frame_image);

                //Java Code to add the images in Frames

                Resources res = getResources();
                // One rotated row per sector carries its prize image. With six sectors, slice is
                // 60 and offset 30, so row i turns to 60·i + 30 degrees, the middle of sector i as
                // the view draws it clockwise from 3 o'clock.
                for (int i = 0; i < colors.length; i++) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setId(i);
                    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // Right gravity pushes the image to the outer end of the full-size row, so
                    // after the row is rotated the image sits near the rim.
                    linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER);
                    linearLayout.setLayoutParams(linearParams);

                    final ImageView imageview = new ImageView(this);
                    LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageview.setLayoutParams(linearParams2);

                    // The name is looked up as a drawable of this package; getIdentifier gives 0
                    // when no drawable has that name.
                    imageview.setImageResource(res.getIdentifier(img_array[i], "drawable", getPackageName()));

                    imageview.setRotation(90);

                    float slice = 360f / colors.length;
                    float offset = slice / 2;

                    linearLayout.setRotation((slice * i) + offset);

                    linearLayout.addView(imageview);
                    frameLayout.addView(linearLayout);

                }

                //Code to add the Custom VieW
                WordWheelGameView mGameView = new WordWheelGameView(this, actual_list, colors);

                LinearLayout canvasFrame = findViewById(R.id.canvasFrame);

                 frame = findViewById(R.id.frame);

                // Half a sector is 360 / 12 = 30 for six sectors, so rotate_to is -120. That moves
                // the middle of sector 0 from 30 degrees to -90 degrees, straight up.
                float arc_sweep = 360f/(colors.length*2);
                float rotate_to = ((-90)-arc_sweep);
                frame.setRotation(rotate_to);

                canvasFrame.addView(mGameView);


                // Runs after layout, when the frame has a real size; until then width and height
                // are 0.
                canvasFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        width = frame.getWidth();
                        height = frame.getHeight();

                    }
                });

            }


        }
        catch (Exception e)
        {
            // A failure while building the wheel is only logged; the click listener below is
            // attached either way.
            Log.e("error", e.toString());
            Crashlytics.logException(e);
        }

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {




                    // isSpun is false for the first tap, which spins the wheel; after a spin
                    // finishes it becomes true, and later taps open the question screen.
                    if (!isSpun)
                    {

                        // Stops the pulsing so the button and label hold still during the spin.
                        scaleDown.end();
                        scaleDownText.end();

                        // Pivot at the frame's center, in pixels relative to the frame.
                        int x = width / 2;
                        int y = height / 2;

                        //Getting Date and TIme
                        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
                       // Spin time as text, sent later as the spin_time extra.
                       currentDateandTime = sdf.format(new Date());

                        Random rand = new Random();
                        // Any sector of the wheel, 0 to length - 1.
                        int randomNum = rand.nextInt(colors.length);


                        // Random angle offset inside the chosen sector
                        float arclenth = 360f / (colors.length * 2);
                        // For six sectors, 360 / 12 = 30, minus 5 gives 25: the furthest the stop
                        // point may fall from a sector's middle, keeping it off the borders.
                        arclenth -= 5;

                        //start of the selectable area.
                        float arcstart = ((arclenth));
                        // With arcstart 25 this is -25 + nextInt(50), a whole number of degrees
                        // from -25 to 24.
                        float randomFloat = (int) ((arcstart * -1) + (rand.nextInt((int) ((arclenth) - (arcstart * -1)))));
                        // Brings the middle of sector randomNum to the top, shifted by
                        // randomFloat. With randomNum 2 and randomFloat 10, the spin is 360 - 130
                        // = 230; added to the frame's -120, sector 2's middle at 150 degrees ends
                        // at 260, which is 10 degrees anticlockwise of the top.
                        float spinAngle = 360 - (((360f / colors.length) * randomNum) + randomFloat);


                        // Sector i shows actual_list entry i, so the same index gives the word the
                        // wheel stops on.
                        get_word = actual_list.get(randomNum).word;
                        get_word_id = actual_list.get(randomNum).word_id;
                        b_id = randomNum;

                        bonus_name = img_array[randomNum];

                        // Five extra turns add 1800 degrees. The pivot values are pixels,
                        // fillAfter keeps the final angle, and the decelerate interpolator slows
                        // the wheel toward the stop.
                        RotateAnimation rotate = new RotateAnimation(0, (spinAngle + (360 * EXTRA_TURNS)), x, y);
                        rotate.setDuration(4500);
                        rotate.setFillAfter(true);
                        rotate.setInterpolator(new DecelerateInterpolator(1.0f));
                        frame.startAnimation(rotate);


                        rotate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Blocks taps while the wheel turns.
                                start.setClickable(false);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Pulsing resumes so the button invites the next tap.
                                scaleDown.start();
                                scaleDownText.start();



                                start.setClickable(true);
                                gotext.setTextSize(next_text_size);
                                //Checking clicks on Next
                                isSpun = true;
                                gotext.setText("NEXT");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });


                    } else {


                        //Code here for getting question

                        Intent intent = new Intent(WordWheelActivity.this, Wordwheel_DisplayQuestion.class);
                        Bundle extras = new Bundle();
                        extras.putString("word", get_word);
                        extras.putString("word_id",get_word_id);
                        extras.putString("spin_time", currentDateandTime);
                        extras.putString("bonus_name", bonus_name);
                        extras.putString("lesson_id",String.valueOf(lesson_id));
                        intent.putExtras(extras);
                        startActivity(intent);


                    }
                }catch(Exception e)
                {
                    Crashlytics.logException(e);
                    Log.e("WordWheelActivity", e.toString());
                }

            }




        });


    }

    private void startAnimationStartButt() {
        // Scales the start button between full size and 0.9 every 300 ms, reversing forever.
        // Animation.INFINITE and Animation.REVERSE hold the same values as ValueAnimator's
        // constants, so ObjectAnimator accepts them.
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(start,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f),
                PropertyValuesHolder.ofFloat("scaleY", 0.9f));
        scaleDown.setDuration(300);


        scaleDown.setRepeatCount(Animation.INFINITE);
        scaleDown.setRepeatMode(Animation.REVERSE);

        scaleDown.start();


    }

    private void startAnimationStartText() {
        // Same pulse as the start button, applied to the label text.
        scaleDownText = ObjectAnimator.ofPropertyValuesHolder(gotext,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f),
                PropertyValuesHolder.ofFloat("scaleY", 0.9f));
        scaleDownText.setDuration(300);


        scaleDownText.setRepeatCount(Animation.INFINITE);
        scaleDownText.setRepeatMode(Animation.REVERSE);

        scaleDownText.start();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {

        super.onResume();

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
            // The back icon first records a TinCan statement from the selected verb and the back
            // activity strings; if that fails, the error is logged and the screen still goes back.
            try {
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            onBackPressed();
            return true;
        }else if(id == R.id.ic_action_help){
            startActivity(new Intent(this, HelpMenuActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first. Otherwise the activity finishes and opens GameActivity
        // when no lesson is stored (lesson_id 0), or ShowStory otherwise.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else {
            super.onBackPressed();
            if(lesson_id==0){
                startActivity(new Intent(getApplicationContext(),GameActivity.class));
            }
            else {
                startActivity(new Intent(getApplicationContext(), ShowStory.class));
            }
        }
    }
}
