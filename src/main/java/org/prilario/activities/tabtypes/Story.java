/*
 * Shows one story tab of a lesson: it loads the tab's image, HTML text and audio name from the
 * local database, draws the text and image from the lesson zip, and turns vocabulary words found
 * in the text into tappable links. The lesson and tab IDs come from the "Lesson" shared
 * preferences, which are read in onCreate and again in showPopup. The speaker menu item starts or
 * stops reading the whole text, through text-to-speech when the tab has no audio name or through
 * the recorded player otherwise. The static playing and pause flags and BottomBarItems.stop are
 * shared with the lifecycle methods, which pause, resume or stop that reading. A second player,
 * mp, plays the short clips in a vocabulary dialog and is started from onPrepared.
 */
package org.prilario.activities.tabtypes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.model.VocabularyData;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.tts.TtsConvertor;
import org.prilario.tts.TtsPlayRecorded;
import org.prilario.ui.BottomBarItems;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.db.LockTab;
import org.prilario.zip.ZipFileReader;

/**
 * The activity is its own OnPreparedListener, so the vocab player mp starts in onPrepared once
 * playAudio has prepared it. It is registered in onCreate and again after each reset in playAudio.
 */
public class Story extends BaseActivity implements MediaPlayer.OnPreparedListener {
    /**
     * Name of the SharedPreferences file that holds the current lesson and tab. The four key
     * constants below are looked up in it by onCreate and showPopup.
     */
    public static final String LESSON_PREFERENCES ="Lesson";
    public static final String LessonName ="lesson_name";
    public static final String TabName ="tab_name";
    public static final String LessonId ="lesson_id";
    public static final String TabId ="tab_id";
    /**
     * Blank-line separator that showPopup passes to split.
     */
    private static final String PARAGRAPH_SPLIT_REGEX = "\n\n";
    /**
     * Raw HTML of the tab content, saved in initViews. The speaker toggle reuses it to draw the
     * text again and hands it to both speech helpers. It is static, so every instance of this
     * activity shares it.
     */
    private static String html;
    /**
     * findFirstMatch writes these bounds and showPopup reads them right after the call. Each vocab
     * word overwrites the previous word's range.
     */
    int end_index;
    int start_index;
    private TextView storyTv;
    String title;
    int lesson_id;
    String tabName;
    int tabId;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    LockTab lockTab;
    String story_img;

    MediaPlayer mp;
    /**
     * Name of the last vocab clip passed to addEvent, or set from word_audio when a dialog opens.
     */
    String audioFile="";
    /**
     * Only resetHighlight touches this; it clears it to an empty string.
     */
    String selectedpara="";
    LinearLayout linearLayout;
    private TtsConvertor ttsConvertor;
    private TtsPlayRecorded ttsPlayRecorded;
    Activity _activity;
    String audio;
    /**
     * True while the story is not being read aloud. The speaker toggle sets it to false when
     * reading starts, and onPause and onResume check for false to decide whether to pause and
     * restart reading.
     */
    public static boolean playing= true;
    /**
     * Set to true by onPause only when reading was running. It is cleared on resume, on stop, on
     * back and on destroy.
     */
    public static boolean pause = false;
    /**
     * Chosen in initViews: true when the tab content has no audio name, so text-to-speech is used;
     * false when it has one, so the recorded player is used.
     */
    Boolean use_tts = true;
    private MenuItem audioMenuItem;
    ImageView storyImg;
    /**
     * The story text with one ClickableSpan per matched vocab word. resetHighlight puts it back on
     * storyTv so the links keep working after a dialog.
     */
    SpannableString storySpannable;
    BottomBarItems bottomBarItems;
    TinCanLrsSaveStatements tincan;
    String content;
    /**
     * mp is created with the object, so it already exists when onCreate registers the listener and
     * when onPause, onBackPressed or the dialog dismiss listener call isPlaying on it.
     */
    public Story() {
        mp = new MediaPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        // Missing keys give 0 and "". With tabId 0 the content query looks for lesson_tab_id 0 and
        // most likely finds nothing.
        SharedPreferences preferences = getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE);
        lesson_id = preferences.getInt(LessonId, 0);
        title = preferences.getString(LessonName, "");
        tabId = preferences.getInt(TabId, 0);
        tabName = preferences.getString(TabName, "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(tabName);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color10));
        setSupportActionBar(toolbar);

        ttsConvertor = new TtsConvertor(this);
        ttsPlayRecorded = new TtsPlayRecorded(this);
        tincan = new TinCanLrsSaveStatements(this);
        _activity=this;
        // set flags after activity changes
        playing = true;
        pause = false;
        // Adds a pass-log row for this tab only if none exists yet, so visiting the tab again does
        // not add a duplicate row.
        lockTab = new LockTab(getApplicationContext());
        if (!lockTab.user_tab_pass_logExists(tabId)) {
            lockTab.insertTo_user_tab_pass_log(tabId);
        }
        dbHelper = new DatabaseHelper(getApplicationContext());
        // db has to be open before initViews queries it. If opening fails, the error is only
        // logged, db stays null, and the query in initViews throws inside its own try, which
        // leaves the story views empty.
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(this,navigationView,drawer);
        // mp has no data source yet; the listener only fires after playAudio prepares a clip.
        mp.setOnPreparedListener(this);
        linearLayout = findViewById(R.id.timeline);
        ProgressBar progress = findViewById(R.id.progress);
        // Runs after db is opened above. It fills the image and text, decides use_tts and adds the
        // vocab links.
        initViews();
        bottomBarItems=new BottomBarItems(this,linearLayout,progress);
        // The shared stop flag is cleared for this screen. If the recorded player is already
        // playing, it is stopped here and the flag is set back to true.
        BottomBarItems.stop=false;
        playing= true;
        pause= false;
        if (ttsPlayRecorded.mediaPlayer.isPlaying())
        {
            BottomBarItems.stop= true;
            ttsPlayRecorded.mediaPlayer.stop();
        }
    }

    /**
     * Reads the content row for this tab, shows its image or hides the image view, draws the HTML
     * text, and sets use_tts from the audio column. Every exception in here is logged and
     * swallowed, so a failure leaves the views as the layout defined them.
     */
    private void initViews() {
        storyImg = findViewById(R.id.story_image);
        storyTv = findViewById(R.id.story_tv);
        Cursor cursor = null;
        try {
            // An empty column array makes SQLite select every column, so the three columns below
            // can be looked up by name.
            cursor = db.query("lesson_tab_content", new String[]{}, "lesson_tab_id=?", new String[]{String.valueOf(tabId)}, null, null, null);
            if (cursor != null) {
                // Only the first row is used. With no row, the three fields keep their old values
                // (null on first use), so the image is hidden, no text is set and use_tts becomes
                // true.
                if (cursor.moveToFirst()) {
                    story_img = cursor.getString(cursor.getColumnIndex("tab_image"));
                    content = cursor.getString(cursor.getColumnIndex("tab_content"));
                    audio = cursor.getString(cursor.getColumnIndex("tab_audio"));
                }

                cursor.close();
                //getting image from zip
                if(story_img!=null&&!story_img.equalsIgnoreCase("")){
                    try{
                    // The first format string gives the lesson zip under the app's external files
                    // directory for lesson_id. The second gives the entry inside it for lesson_id,
                    // tabId and the image name.
                    InputStream ims = ZipFileReader.getImageFromZip(getString(R.string.download_lesson_zip_file_path, getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),lesson_id),
                            getString(R.string.download_story_image_file_path,lesson_id, tabId,story_img));
                    try{
                        // createFromStream returns null when the bytes do not decode to an image,
                        // and then the image view is hidden instead of staying empty.
                        Drawable d = Drawable.createFromStream(ims, null);
                        if (d != null) {
                            storyImg.setImageDrawable(d);
                        }
                        else{
                            storyImg.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }
                    }catch (Exception e){
                        Crashlytics.logException(e);
                        storyImg.setVisibility(View.GONE);
                        // If the zip cannot be read, only the image is hidden; the text and
                        // use_tts are still set below.
                    }
                }else {
                    storyImg.setVisibility(View.GONE);
                }
                // An empty or null content skips both the text and showPopup, so no vocab links
                // are built.
                if(content!=null&&!content.equalsIgnoreCase("")){
                    html=content;
                    // Html calls this getter once for each img tag in the content. It loads the
                    // zip entry named by story_img whatever the source is, and sets its bounds to
                    // its intrinsic size so the image can be drawn inline. A null result on
                    // failure is passed back to Html as it is.
                    storyTv.setText(Html.fromHtml(html, new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {

                            Drawable d = null;
                            try {
                                InputStream ims = ZipFileReader.getImageFromZip(getString(R.string.download_lesson_zip_file_path, getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),lesson_id),
                                        getString(R.string.download_story_image_file_path, lesson_id, tabId,story_img));
                                d = Drawable.createFromStream(ims, null);
                                if (d != null)
                                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            return d;
                        }
                    }, null));
                    // showPopup builds its spannable from storyTv's current text, so it has to run
                    // after the setText above.
                    showPopup(this);
                }
                // For example, an audio value of "" or null selects text-to-speech, and any other
                // name selects the recorded player.
                if(audio==null|| audio.equalsIgnoreCase("")) {
                    use_tts=true;
                }else {
                    use_tts=false;
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    /**
     * Builds storySpannable from the text now on screen and adds a ClickableSpan over the first
     * whole-word match of each lesson vocab word. It opens a readable database, reads lesson_id,
     * title and tabId from preferences again, and ends by setting the spannable with
     * LinkMovementMethod so the spans receive taps. It is called from initViews and again after
     * the speaker toggle draws the text again.
     */
    public void showPopup(final Activity activity) {
        _activity = activity;
        final Context context = activity.getApplicationContext();
        dbHelper = new DatabaseHelper(context);
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        SharedPreferences preferences = activity.getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE);
        lesson_id = preferences.getInt(LessonId, 0);
        title = preferences.getString(LessonName, "");
        tabId = preferences.getInt(TabId, 0);
        storyTv = activity.findViewById(R.id.story_tv);
        // Copies the displayed text along with any spans Html put on it, such as image spans, so
        // the vocab spans are added on top of them.
        storySpannable = new SpannableString(storyTv.getText());
        String storyText = storyTv.getText().toString();
        storyText.split(PARAGRAPH_SPLIT_REGEX);
///////Load and match vocabs//////////////////////////////////////////

        try {
            DatabaseOperations.initDB(context);
            // The vocab list for the whole lesson is read between initDB and closeDB. The loop
            // below then works only on the in-memory list.
            ArrayList<VocabularyData> vocabList = DatabaseOperations.getVocabList(lesson_id);
            DatabaseOperations.closeDB();
            for (int i = 0; i < vocabList.size(); i++) {
                String voc_name = (vocabList.get(i).getVoc_word());
                // This plain case-insensitive contains check only decides whether to run the
                // regex. The indices found in the lowercased copy are then used directly on
                // storySpannable.
                if (storyText.toLowerCase().contains(voc_name.toLowerCase())) {
                    // The pattern needs a non-word character or the start or end of the text on
                    // each side of the word, which group 1 holds. For example, in "a cat sat",
                    // "cat" gives a start of 2 and an end of 5.
                    findFirstMatch(storyText.toLowerCase(), "(?<!\\w)(" + Pattern.quote(voc_name.toLowerCase()) + ")(?!\\w)", voc_name);
                /////  getting vocab details from the vocab list
                    try {
                        // These are final locals so the anonymous span and dialog listeners below
                        // can capture this one word's data.
                        final String voc_word = vocabList.get(i).getVoc_word();
                        final String icon_name = vocabList.get(i).getIcon_name();
                        final String voc_desc = vocabList.get(i).getVoc_description();
                        final String voc_id = vocabList.get(i).getVoc_id();
                        final String word_audio = vocabList.get(i).getWord_audio();
                        final String desc_audio = vocabList.get(i).getDesc_audio();
                        vocabList.get(i).getVoc_type_id();

                        // Each loop pass creates its own span, so each link opens a dialog for its
                        // own word.
                        ClickableSpan spanText = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                try {
                                    // Looks up TextPaint.setUnderlineText(int, float) by
                                    // reflection to draw a grey underline with the
                                    // underline_thickness dimension. If the lookup or call throws,
                                    // the span falls back to the plain underline.
                                    Method method = TextPaint.class.getMethod("setUnderlineText", int.class, float.class);
                                    int thickness = (int) _activity.getResources().getDimension(R.dimen.underline_thickness);
                                    method.invoke(ds, _activity.getResources().getColor(R.color.lgrey_underline), thickness);
                                } catch (Exception e) {
                                    ds.setUnderlineText(true); // <- set what ever decoration you want here instead, e.g., background
                                }
                            }

                            @Override
                            public void onClick(View widget) {
                                try {
                                    // Puts storySpannable back on the text before the dialog
                                    // opens.
                                    resetHighlight();
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    if (inflater == null) return;
                                    // voc_items is inflated without a parent and passed to the
                                    // dialog as its custom view. Every view below is then looked
                                    // up through the dialog and null-checked.
                                    View vocLog = inflater.inflate(R.layout.voc_items, null);
                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                                    builder.customView(vocLog, false);
                                    builder.title(R.string.title_activity_vocabulary);
                                    builder.iconRes(R.drawable.vocabulary_grey_36dp);

                                    final MaterialDialog dialog = builder.build();
                                    // Gravity is set before the first show, so the dialog opens at
                                    // the top of the window.
                                    dialog.getWindow().getAttributes().gravity = Gravity.TOP;
                                    dialog.show();
                                    // On dismiss, any vocab clip still playing is stopped and the
                                    // story links are reset.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            if (mp.isPlaying()) {
                                                mp.stop();
                                            }
                                            resetHighlight();
                                        }
                                    });
                                    try{
                                        // Records a vocab-viewed statement on each tap. A failure
                                        // is logged and does not stop the dialog from being
                                        // filled.
                                        tincan = new TinCanLrsSaveStatements(_activity);
                                        tincan.saveStatementsTabDetails(context.getString(R.string.tincan_activity_tab_vocab),
                                                context.getString(R.string.tincan_vocab_viewed),
                                                context.getString(R.string.tincan_verb_viewed),
                                                context.getString(R.string.tincan_activity_tab_text), tabId, lesson_id,title);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                    if (dialog.findViewById(R.id.titleDivider) != null)
                                        dialog.findViewById(R.id.titleDivider).setVisibility(View.VISIBLE);
                                    final TextView voc_title = (TextView) dialog.findViewById(R.id.voc_title);
                                    if (voc_title != null) {
                                        voc_title.setText(voc_word);
                                        // The vocab id is kept as the title view's tag.
                                        voc_title.setTag(voc_id);
                                        voc_title.setTextColor(_activity.getResources().getColor(R.color.correctmissedcolor));
                                    }
                                    TextView voc_type = (TextView) dialog.findViewById(R.id.voc_type);
                                    if (voc_type != null) {
                                        voc_type.setVisibility(View.GONE);
                                    }
                                    final TextView voc_descrip = (TextView) dialog.findViewById(R.id.voc_desc);
                                    // The description is drawn as HTML in the large text size. An
                                    // empty description hides its view.
                                    if (voc_desc != null && !voc_desc.equalsIgnoreCase("")) {
                                        if (voc_descrip != null) {
                                            voc_descrip.setText(Html.fromHtml(voc_desc));
                                            voc_descrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, _activity.getResources().getDimension(R.dimen.textsize_large));
                                            voc_descrip.setTextColor(_activity.getResources().getColor(R.color.correctmissedcolor));
                                        }
                                    } else {
                                        if (voc_descrip != null) {
                                            voc_descrip.setVisibility(View.GONE);
                                        }
                                    }
                                    ImageView voc_img = (ImageView) dialog.findViewById(R.id.voc_img);
                                    if(icon_name!=null&&!icon_name.equalsIgnoreCase("")) {
                                        try {
                                            // The icon's zip entry uses the tab id from
                                            // getVocTabId instead of tabId. getVocTabId returns 0
                                            // when the lesson has no active vocab tab.
                                            InputStream ims = ZipFileReader.getImageFromZip(context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lesson_id),
                                                    context.getString(R.string.download_story_image_file_path,lesson_id, getVocTabId(), icon_name));
                                            // load image as Drawable

                                            Drawable d = Drawable.createFromStream(ims, null);
                                            if (voc_img != null) {
                                                voc_img.setAdjustViewBounds(true);
                                                voc_img.setImageDrawable(d);
                                                // Tapping the vocab image closes the dialog.
                                                voc_img.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                            if (voc_img != null) {
                                                voc_img.setVisibility(View.GONE);
                                            }
                                        }
                                    }else {
                                        if (voc_img != null) {
                                            voc_img.setVisibility(View.GONE);
                                        }
                                    }

                                    final ImageView voc_audio = (ImageView) dialog.findViewById(R.id.voc_audio);
                                    // addEvent makes the icon visible and sets up its click to
                                    // play word_audio. When there is no word audio, the icon is
                                    // hidden.
                                    if (word_audio != null && !word_audio.equalsIgnoreCase("") ) {
                                        if (voc_audio != null) {
                                            try {
                                                addEvent(word_audio, _activity.getString(R.string.lang_en), voc_audio, voc_title, voc_descrip);
                                            } catch (IOException e) {
                                                Crashlytics.logException(e);
                                                e.printStackTrace();
                                            }
                                        }
                                        audioFile = word_audio;
                                    } else {
                                        if (voc_audio != null)
                                            voc_audio.setVisibility(View.GONE);
                                    }

                                    final ImageView voc_audio_sp = (ImageView) dialog.findViewById(R.id.voc_audio_sp);
                                    if (desc_audio != null && !desc_audio.equalsIgnoreCase("") ) {
                                        if (voc_audio_sp != null) {
                                            try {
                                                // Same setup for the description clip, tagged with
                                                // the lang_sp string. addEvent uses that value to
                                                // highlight the description instead of the title.
                                                addEvent(desc_audio, _activity.getString(R.string.lang_sp), voc_audio_sp, voc_title, voc_descrip);
                                            } catch (IOException e) {
                                                Crashlytics.logException(e);
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (voc_audio_sp != null)
                                            voc_audio_sp.setVisibility(View.GONE);
                                    }
                                    // Collapses the selection to an offset equal to the word
                                    // length, counted from the start of the tapped text. For "cat"
                                    // that offset is 3. invalidate then redraws the widget.
                                    Selection.setSelection((Spannable) ((TextView) widget).getText(), voc_name.length());
                                    widget.invalidate();

                                    // Shows the dialog again now that its views are filled; it was
                                    // first shown before setup.
                                    dialog.show();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    Log.e("clickableSpan", String.valueOf(e));
                                }
                            }
                        };
                        // The span range is read from start_index and end_index. They are both 0
                        // when the word is found only inside a longer word, and then no span is
                        // set.
                        if (end_index > start_index)
                            storySpannable.setSpan(spanText, start_index, end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        // The spans are visible only after this setText. LinkMovementMethod is what sends taps to
        // ClickableSpan.onClick.
        storyTv.setText(storySpannable);
        storyTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the first match is used. Its group 1 bounds are stored in start_index and end_index,
     * and with no match both fields are set to 0.
     */
    public void findFirstMatch(String text, String inputPattern, String inputStr) {
        // A new Pattern is compiled for each word. The caller quotes the word, so a word such as
        // "c++" is matched as literal text.
        Pattern pattern = Pattern.compile(inputPattern);
        Matcher matcher = pattern.matcher(text);
        // Both bounds are reset before the search, so a miss leaves 0 and 0, which fails the
        // caller's end_index > start_index check.
        start_index = end_index = 0;

        if (matcher.find()) {

            start_index= matcher.start(1);
            end_index= matcher.end(1);

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            try {
                ttsConvertor.shutdown();
                pause = false;
                if (ttsPlayRecorded.mediaPlayer!= null) {
                    if (ttsPlayRecorded.mediaPlayer.isPlaying()) {
                        BottomBarItems.stop = true;
                        ttsPlayRecorded.mediaPlayer.stop();
                        ttsPlayRecorded.mediaPlayer.release();
                    } else {
                        BottomBarItems.stop = true;
                        ttsPlayRecorded.mediaPlayer.stop();
                    }
                }
                if (mp.isPlaying()) {
                    mp.stop();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            // finish runs before startActivity, so this story screen does not stay under
            // ShowStory.
            Intent intent = new Intent(getApplicationContext(), ShowStory.class);
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d("onPause","onPause");
        try {
            if (playing==false) {
                pause = true;
                if (use_tts) {
                    ttsConvertor.shutdown();
                } else {
                    if (ttsPlayRecorded.mediaPlayer!= null) {
                        if (ttsPlayRecorded.mediaPlayer.isPlaying()) {
                            ttsPlayRecorded.mediaPlayer.pause();
                        }
                    }
                }
            } else {
                if (ttsPlayRecorded.mediaPlayer!= null) {
                    if (ttsPlayRecorded.mediaPlayer.isPlaying()) {
                        ttsPlayRecorded.mediaPlayer.stop();
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            // for vocab
            if (mp.isPlaying()) {
                mp.stop();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (playing == false) {
            pause = false;
            if (!use_tts) {
                ttsPlayRecorded.mediaPlayer.start();
            } else {
                String paratoSpeak = storyTv.getText().toString();
                try {
                    ttsConvertor = new TtsConvertor(this);
                    ttsConvertor.speech(html, paratoSpeak, storyTv,audioMenuItem);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("error:tts", String.valueOf(e));
                }
            }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.story, menu);
        // Kept so the speech helpers and the two icon methods below can change the speaker icon.
        // It is null until the menu has been created.
        audioMenuItem= menu.findItem(R.id.action_speaker);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // playing set to true means nothing is being read, so a tap starts reading; otherwise the
        // tap stops it.
        if (id == R.id.action_speaker) {
            if (playing) {
                String paratoSpeak = storyTv.getText().toString();
                Log.d("text----", paratoSpeak);
                item.setIcon(R.drawable.ic_stop_white_24dp);
                try {
                    // Starting to read records two statements, one for reading the text and one
                    // for playing its audio. Each is logged on failure and does not block
                    // playback.
                    tincan.saveStatementsTabDetails(getString(R.string.tincan_activity_type_text),
                            getString (R.string.tincan_activity_tab_text_read),
                            getString(R.string.tincan_verb_read),
                            getString(R.string.tincan_activity_type_text),
                            tabId, lesson_id, title);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                try {
                    tincan.saveStatementsTabDetails(
                            getString(R.string.tincan_activity_audio),
                            getString(R.string.tincan_audio_text_played),
                            getString(R.string.tincan_verb_played),
                            getString(R.string.tincan_activity_type_text),
                            tabId, lesson_id, title);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                // The flag is cleared before speech starts, so onPause treats the screen as
                // reading even if the start call fails.
                playing = false;
                if (use_tts) {
                    Log.d("in--tts", ttsConvertor.toString());
                    try {
                        ttsConvertor.speech(html, paratoSpeak, storyTv,audioMenuItem);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    Log.d("in--tts--else", ttsConvertor.toString());
                    BottomBarItems.stop = false;
                    try {
                        // The stop flag is cleared before the recorded player gets the HTML and
                        // the text view.
                        ttsPlayRecorded.speech(html, storyTv,audioMenuItem);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

            } else {
                // Stopping puts back the speaker icon and the idle flags. Text-to-speech is shut
                // down and started again with ttsStart, and the recorded player is stopped.
                item.setIcon(R.drawable.speaker_white);
                playing = true;
                pause = false;
                if (use_tts) {
                    ttsConvertor.shutdown();
                    ttsConvertor.ttsStart();
                } else {
                    try {
                        BottomBarItems.stop = true;
                        ttsPlayRecorded.mediaPlayer.stop();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                // storyTv was passed to the speech helpers, so the text is drawn again from html
                // and showPopup adds the vocab links again. This getter looks up each img tag's
                // source with the jpg path format string.
                storyTv.setText(Html.fromHtml(html, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {

                        Drawable d = null;
                        try {
                            InputStream ims = ZipFileReader.getImageFromZip(getString(R.string.download_lesson_zip_file_path, getExternalFilesDir(null).getAbsolutePath(),lesson_id),
                                    getString(R.string.download_story_jpg_file_path, lesson_id, tabId,source));
                            d = Drawable.createFromStream(ims, null);
                            if (d != null)
                                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                        return d;
                    }
                }, null));
                showPopup(this);
            }

            return true;
        }
        if (id == R.id.picture_menu_icon) {
            startActivity(new Intent(this, PictureMenuActivity.class));
            return true;
        }
        // Records the back selection, then takes the same path as the back key.
        if (id == R.id.back_menu_icon) {
            try {
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected),
                        getString (R.string.tincan_activity_back));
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
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mp.start();
    }
    @Override
    protected void onDestroy() {
        // Clears pause, shuts down text-to-speech if it exists and stops the recorded player if it
        // is playing. Errors are only logged, because the screen is being destroyed.
        super.onDestroy();
        try {
            pause = false;
            if (ttsConvertor != null)
                ttsConvertor.shutdown();
            if (ttsPlayRecorded.mediaPlayer!=null) {
                if (ttsPlayRecorded.mediaPlayer.isPlaying()) {
                    BottomBarItems.stop = true;
                    ttsPlayRecorded.mediaPlayer.stop();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Makes one dialog audio icon visible and stores the clip name in its tag, which playAudio
     * reads. A tap plays the clip and highlights the title, or the description when lan equals
     * lang_sp. mp holds only one completion listener, so a second addEvent call replaces the
     * first. Both calls pass the same title and description, so either listener resets both
     * colours when a clip ends.
     */
    private void addEvent(final String audioFile, final String lan, final ImageView voc_audio, final TextView voc_title, final TextView voc_descrip) throws IOException {
        this.audioFile = audioFile;
        try {
            voc_audio.setVisibility(View.VISIBLE);
            voc_audio.setTag(audioFile);
            voc_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    playAudio(voc_audio,lan);
                    voc_title.setTextColor(_activity.getResources().getColor(R.color.correctmissedcolor));
                    voc_descrip.setTextColor(_activity.getResources().getColor(R.color.correctmissedcolor));
                    if(lan.equalsIgnoreCase(_activity.getString(R.string.lang_sp))){
                        voc_descrip.setTextColor(_activity.getResources().getColor(R.color.highlight_txt));
                    }else{
                        voc_title.setTextColor(_activity.getResources().getColor(R.color.highlight_txt));
                    }
                }

            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voc_title.setTextColor(_activity.getResources().getColor(R.color.correctmissedcolor));
                    voc_descrip.setTextColor(_activity.getResources().getColor(R.color.correctmissedcolor));
                }
            });
        } catch (Exception e) {
            /* Handle error */
            Crashlytics.logException(e);
            voc_audio.setVisibility(View.GONE);
            // The error goes back to the dialog code as an IOException, which that code logs. The
            // icon has already been hidden.
            throw new IOException("Could not open robot png", e);
        }
    }
    /**
     * reset returns mp to its idle state so a new data source can be set, even if a clip is
     * playing. The clip is read from the lesson zip with getVocTabId and the icon's tag. A null
     * descriptor leaves mp idle, but the played statement is still recorded.
     */
    private void playAudio(ImageView voc_audio, String lan) {
        try {
            try {
                mp.reset();
                mp.setOnPreparedListener(this);
                FileDescriptor fileDescriptor = ZipFileReader.getAudioFromZip(_activity.getString(R.string.download_lesson_zip_file_path, Objects.requireNonNull(_activity.getExternalFilesDir(null)).getAbsolutePath(), lesson_id),
                        _activity.getString(R.string.download_story_audio_file_path, lesson_id,getVocTabId(), voc_audio.getTag()));
                if (fileDescriptor != null) {
                    mp.setDataSource(fileDescriptor);
                    mp.prepare();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            try{
                Context applicationContext = _activity.getApplicationContext();
                tincan.saveStatementsTabDetails(applicationContext.getString(
                        R.string.tincan_activity_audio),
                        applicationContext.getString(R.string.tincan_activity_audio_vocab_played,lan),
                        applicationContext.getString(R.string.tincan_verb_played),
                        applicationContext.getString(R.string.tincan_activity_tab_text),
                        tabId, lesson_id, title);
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        catch (Exception e)
        {
            Log.e("playAudio",e+"");
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
    /**
     * Sets storySpannable back on the text view with LinkMovementMethod, so the vocab links work
     * again.
     */
    private void resetHighlight() {
        selectedpara = "";
        storyTv.setText(storySpannable);
        storyTv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Puts the speaker back to idle: speaker icon, playing set to true, pause cleared and stop set
     * to true. audioMenuItem must already exist.
     */
    private void resetPlayAudio() {
        audioMenuItem.setIcon(R.drawable.speaker_white);
        playing = true;
        pause = false;
        BottomBarItems.stop = true;
    }

    /**
     * The opposite of resetPlayAudio: stop icon, playing set to false and stop cleared.
     */
    private void setPlayAudio() {
        audioMenuItem.setIcon(R.drawable.ic_stop_white_24dp);
        playing = false;
        BottomBarItems.stop = false;
    }
    /**
     * Records a text-completed statement for the current tab and lesson, using the given context.
     * Failures are only logged.
     */
    public void storyRead(Context context){
        try {
            tincan = new TinCanLrsSaveStatements(context);
            tincan.saveStatementsTabDetails(context.getString(R.string.tincan_activity_type_text),
                    context.getString(R.string.tincan_activity_tab_text_completed),
                    context.getString(R.string.tincan_verb_completed),
                    context.getString(R.string.tincan_activity_type_text),
                    tabId, lesson_id,title);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
    /**
     * Returns the _id of the lesson's active vocab tab with the lowest tab_order. For example,
     * with vocab tabs at orders 2 and 5 it returns the id of the order-2 tab. It returns 0 when
     * there is no such tab or the query fails. The local tabId hides the field of the same name.
     */
    private int getVocTabId() {
        int tabId = 0;
        String[] tab_fields = {"_id", "lesson_id", "tab_name", "tab_description",
                "tab_icon", "content_type", "tab_order", "tab_status"};
        try {
            Cursor cursor = db.query("lesson_tab_details", tab_fields, "lesson_id=? AND content_type=? AND tab_status=?", new String[]{String.valueOf(lesson_id), "vocab", "A"}, null, null, "tab_order ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    tabId = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return tabId;
    }
}
