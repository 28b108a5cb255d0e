/*
 * Reads an HTML lesson aloud one sentence at a time while highlighting the sentence being spoken
 * in a TextView. speech splits the HTML twice: conToSent gives plain sentences for the engine, and
 * conToShow gives display entries that keep their tags. The shared counter i indexes both lists.
 * Each speak posts a redraw that colours entry i, and when the engine reports an utterance
 * finished, onUtteranceCompleted advances i and speaks the next sentence. Once i passes the last
 * entry, the original HTML is shown again and the menu icon is reset. Images in the text come from
 * the downloaded lesson zip, found through the lesson and tab ids read at construction.
 */
package org.prilario.tts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.tabtypes.Story;
import org.prilario.activities.tabtypes.StoryFlip;
import org.prilario.reading.R;
import org.prilario.zip.ZipFileReader;

public class TtsConvertor implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    /**
     * Created with no Looper argument, so it posts to the thread that built this object; all
     * TextView and menu changes go through it rather than being made inside the engine callbacks.
     */
    private final Handler myHandler = new Handler();
    public static final String LessonId = "lesson_id";
    /**
     * Key for the tab id in the same preferences file; both ids default to 0 when absent and are
     * used to build the image paths inside the lesson zip.
     */
    private static final String TabId = "tab_id";
    public static final String LESSON_PREFERENCES = "Lesson";
    /**
     * Assigned by ttsStart and again by the paused path of speech; speak, shutdown and
     * getLocalesInfo act on whichever engine was assigned last.
     */
    private TextToSpeech engine;
    /**
     * Plain-text sentences given to the engine; entry k must correspond to display entry k in
     * showText.
     */
    private ArrayList<String> sent;
    /**
     * Display entries with formatting and image tags kept, one per sentence; the view is rebuilt
     * from them with entry i highlighted.
     */
    private ArrayList<String> showText;
    /**
     * Static, so it is shared by all instances and reassigned by each constructor.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Index of the sentence being spoken, into both sent and showText; it is 0 at the start of
     * each speech call and equals showText.size() once reading is done.
     */
    private int i;
    private Context context;
    private TextView textView;
    /**
     * The unsplit HTML last passed to speech; finishRunnable shows it again, without highlighting,
     * when reading ends.
     */
    private String html = "";
    private int lesson_id, tabId;
    /**
     * Simple class name of the owning activity, compared with title string resources in speech to
     * choose which pause flag applies.
     */
    private String classname;
    private MenuItem menuItem;
    /**
     * Passed to Story.showPopup once reading of a story ends.
     */
    private Activity _activity;

    /**
     * Converts lesson text to speech and reads the data needed for it.
     * <p/>
     * Starts the speech engine and reads the lesson ID and tab ID
     * from the LESSON_PREFERENCES.
     *
     * @param activity the activity whose text is spoken
     */
    public TtsConvertor(Activity activity) {

        _activity = activity;
        // The application context outlives the activity and is used for the engine, preferences,
        // strings and the external files dir.
        context = activity.getApplicationContext();
        classname = activity.getClass().getSimpleName();
        // The engine is created first; its onInit arrives later and sets the locale and the
        // completion listener.
        ttsStart();
        TtsConvertor.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A private preferences file separate from the default one; only the two ids are read from
        // it here.
        SharedPreferences pref = context.getSharedPreferences(LESSON_PREFERENCES,
                Context.MODE_PRIVATE);
        lesson_id = pref.getInt(LessonId, 0);
        tabId = pref.getInt(TabId, 0);

    }

    @Override
    public void onInit(int status) {
        // Receives onInit from the engines created by ttsStart and always configures the engine
        // field.
        Log.d("Speech", "OnInit - Status [" + status + "]");


        if (status == TextToSpeech.SUCCESS) {
            Log.d("Speech", "Success!");
            try {
                engine.setLanguage(Locale.UK);
                // Without this registration onUtteranceCompleted is never called, and reading
                // stops after the first sentence.
                engine.setOnUtteranceCompletedListener(this);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Speaks the given sentence on the music stream, using the sentence
     * itself as utterance id, and updates the highlighted text.
     *
     * @param text the sentence to speak
     */

    private void speak(final String text) {

        if (text != null) {
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                // STREAM_MUSIC routes the speech through the media volume.
                hashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                        String.valueOf(AudioManager.STREAM_MUSIC));
                // The utterance id is the sentence text itself; the completion callback fires only
                // for utterances that carry an id, and the id passed back is only logged.
                hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

                // QUEUE_FLUSH drops anything still queued or being spoken, so a new speech call
                // interrupts the current sentence.
                engine.speak(text,
                        TextToSpeech.QUEUE_FLUSH,
                        hashMap);
                // Redraws the text with entry i highlighted as soon as the sentence is handed to
                // the engine.
                updateUI();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        try {
            // Moves to the next sentence, and because sent and showText share the index, the
            // highlight moves too. With 3 entries, finishing sentence 2 makes i 3, which is not
            // below 3, so updateUI posts finishRunnable instead of speaking again.
            i = ++i;
            Log.i("UTTERENCE ID ",utteranceId);
            // The bound comes from showText, not sent, so the two lists must have equal length.
            if (i >= showText.size())
                updateUI();
            else
                speak(sent.get(i));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sets up pitch, speed and locale from the preferences and starts
     * speaking the given HTML sentence by sentence, highlighting it in the text view.
     *
     * @param html     the HTML text to speak
     * @param textView the view showing the text
     * @param menuItem the menu item whose icon is reset when speaking ends
     */

    public void speech(String html, String s, TextView textView, MenuItem menuItem) {

        try {
            this.textView = textView;
            this.html = html;
            this.menuItem = menuItem;
            // Each call restarts from the first sentence.
            i = 0;
            // Stored as whole numbers and widened to float; the default 1 is the engine's normal
            // value, and a stored 2 doubles the pitch or the speech rate.
            float pitch = sharedPreferences.getInt(context.getString(R.string.audio_pitch_key), 1);
            float speed = sharedPreferences.getInt(context.getString(R.string.audio_speed_key), 1);
            String locale = sharedPreferences
                    .getString(context.getResources().getString(R.string.locale_key), "");

            // A value like "en_US" splits into "en" and "US" and becomes new Locale("en", "US");
            // one without an underscore, such as "en", gives a single part and falls back to
            // Locale.UK.
            String[] localeParts = locale.split("_");
            if (localeParts.length >= 2) {
                engine.setLanguage(new Locale(localeParts[0], localeParts[1]));
            } else {
                engine.setLanguage(Locale.UK);
            }
            engine.setPitch(pitch);
            engine.setSpeechRate(speed);

            // Built before the pause check so both branches below highlight the same entries.
            showText = conToShow(html);

            Log.d("speed-pitch1", String.valueOf(speed) + "pitch--" + String.valueOf(pitch));

            // Stays false for any activity other than the two named ones, so such callers take the
            // direct path below.
            Boolean paused = false;
            if (Objects.equals(classname, context.getResources().getString(R.string.title_activity_story))) {
                paused = Story.pause;
            } else if (Objects.equals(classname, context.getResources().getString(R.string.title_activity_story_flip))) {
                paused = StoryFlip.pause;
            }

            Log.d("speech", String.valueOf(paused));

            // With the pause flag set, a new engine is created and speaking waits for its onInit;
            // otherwise the current engine speaks at once.
            if (paused) {

                Log.d("left", String.valueOf(html));
                // ttsStart assigns an engine with this object as listener, but the field is
                // overwritten by the next statement, so the engine left in use is the one whose
                // listener is the anonymous class below.
                ttsStart();

                engine = new TextToSpeech(context,
                        new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    Log.d("Speech", "Success!");


                                    // localeParts, pitch and speed are captured from the enclosing
                                    // call, so the preference values read above are applied again
                                    // once this engine is ready.
                                    if (localeParts.length >= 2) {
                                        engine.setLanguage(new Locale(localeParts[0], localeParts[1]));
                                    } else {
                                        engine.setLanguage(Locale.UK);
                                    }

                                    Log.d("speed-pitch", String.valueOf(speed) +
                                            "pitch--" + String.valueOf(pitch));
                                    engine.setPitch(pitch);
                                    engine.setSpeechRate(speed);
                                    // The sentences are split inside the callback, so sent is
                                    // replaced only when the new engine is ready.
                                    sent = conToSent(String.valueOf(html));
                                    if (sent != null && sent.size() > 0) {
                                        // status is SUCCESS here, whose value is 0, so this speaks
                                        // the first sentence, matching i reset to 0 above.
                                        speak(sent.get(status));
                                    }


                                }
                            }
                        });
            } else {

                try {
                    // conToSent catches its own errors and returns what it built, possibly an
                    // empty list; in that case nothing is spoken and no highlight is drawn.
                    sent = conToSent(String.valueOf(html));

                    if (sent != null && sent.size() > 0)
                        speak(sent.get(i));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            }
        } catch (Exception e) {
            Log.i("Error", String.valueOf(e));
            Crashlytics.logException(e);
        }
    }

    private void sentMatch(String textContent, ArrayList<String> sent, TextView
            txtView) {


        String htmlContent = "<tag>" + textContent + "</tag>";
        Matcher m = Pattern.compile("<tag>" + "(.+?)" + "</tag>").matcher(htmlContent);
        m.find();
        String match = m.group(1);

        System.out.println(match);


    }


    /**
     * Turns HTML into one plain-text sentence per block. Source newlines become spaces, a newline
     * follows each closing p or h1–h4 tag, and then every tag is removed; the pattern skips quoted
     * attribute values, so a > inside quotes does not end a tag. Example: "<p>Hi
     * <b>all</b>.</p><h1>Title</h1>" becomes "Hi all.\nTitle\n" and gives ["Hi all.", "Title"].
     */
    private ArrayList<String> conToSent(String text) {

        ArrayList<String> output = new ArrayList<>();
        // Normalises \r\n endings so the split below only has to handle \n.
        Pattern regex = Pattern.compile("\\r?\\n", Pattern.MULTILINE);
        try {

            String newText = text.replaceAll("\n", " ").
                    replaceAll("</p>", "</p>\n")
                    .replaceAll("</h1>", "</h1>\n")
                    .replaceAll("</h2>", "</h2>\n")
                    .replaceAll("</h3>", "</h3>\n")
                    .replaceAll("</h4>", "</h4>\n")
                    .replaceAll("</H4>", "</H4>\n")
                    .replaceAll("<(?:[^>=]|='[^']*'|=\"[^\"]*\"|=[^'\"][^\\s>]*)*>", "");

            Matcher matcher = regex.matcher(newText);
            Collections.addAll(output, matcher.replaceAll("\n")
                    .trim().split("\\n"));
            // Arrays.asList(null, "") removes null and exactly empty entries, such as those left
            // between consecutive block ends.
            output.removeAll(Arrays.asList(null, ""));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return output;
    }

    /**
     * Splits like conToSent, but keeps tags whose names begin with img, font, h1–h4, i, p or br,
     * in any case, so entries keep their formatting and images. Example: "<p>Hi <b>all</b>.</p>"
     * gives the entry "<p>Hi all.</p>". The lookahead tests only the start of the tag name.
     */
    private ArrayList<String> conToShow(String text) {

        ArrayList<String> output = new ArrayList<>();
        Pattern regex = Pattern.compile("\\r?\\n", Pattern.DOTALL);
        try {

            String newText = text.replaceAll("\n", " ").
                    replaceAll("</p>", "</p>\n")
                    .replaceAll("</h1>", "</h1>\n")
                    .replaceAll("</h2>", "</h2>\n")
                    .replaceAll("</h3>", "</h3>\n")
                    .replaceAll("</H4>", "</H4>\n")
                    .replaceAll("</h4>", "</h4>\n")
                    .replaceAll("(?i)<(?!img|/img|font|/font|h1|/h1|h2|/h2|h3|/h3|i|/i|h4|/h4|H4|/H4|p|/p|/br|br).*?>", "");


            Matcher matcherStrip = regex.matcher(newText);
            Collections.addAll(output, matcherStrip.replaceAll("\n")
                    .trim().split("\\n"));
            output.removeAll(Arrays.asList(null, ""));
            // An entry with no text and no image, such as an empty paragraph, is dropped as
            // conToSent drops it, so both lists keep the same count.
            for (int k = output.size() - 1; k >= 0; k--) {
                // Strips every tag except img before testing, so an entry holding only markup
                // counts as empty, while one holding an image stays.
                if (output.get(k).replaceAll("(?i)<(?!img).*?>", "").isEmpty()) {
                    output.remove(k);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return output;
    }

    /**
     * Called after each speak and after the last completion. It posts the highlighted redraw while
     * i is in range and the finishing redraw once it is not; before speech has built showText it
     * does nothing.
     */
    private void updateUI() {
        try {
            if (this.showText != null)
                if (i < this.showText.size()) {
                    Log.v("i", String.valueOf(i));
                    myHandler.post(myRunnable);
                } else {
                    myHandler.post(finishRunnable);
                }
        } catch (Exception e) {
            Log.e("Exc", "updateUI", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Rebuilds the whole text each time: every entry is wrapped in a font tag, black for the
     * others and blue bold for entry i, and the entries are joined with spaces.
     */
    private final Runnable myRunnable = new Runnable() {
        public void run() {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                for (int j = 0; j < showText.size(); j++) {


                    if (i == j) {
                        // The first opening block tag found, tried in the order p, h1, h2, h3, h4,
                        // H4, is moved outside the colour markup. Example: "<p>Hi all.</p>" splits
                        // on "<p>" into "" and "Hi all.</p>" and is rebuilt as "<p><font
                        // color=\"#1587BF\"><b>Hi all.</p></b></font> ", which keeps the paragraph
                        // break while colouring the text.
                        if (showText.get(j).split("<p>").length > 1) {
                            stringBuilder.append("<p>");
                            stringBuilder.append(showText.get(j).split("<p>")[0]);
                            stringBuilder.append("<font color=\"#1587BF\"><b>");
                            stringBuilder.append(showText.get(j).split("<p>")[1]);
                            stringBuilder.append("</b></font>");
                            stringBuilder.append(" ");
                        } else if (showText.get(j).split("<h1>").length > 1) {
                            stringBuilder.append("<h1>");
                            stringBuilder.append(showText.get(j).split("<h1>")[0]);
                            stringBuilder.append("<font color=\"#1587BF\"><b>");
                            stringBuilder.append(showText.get(j).split("<h1>")[1]);
                            stringBuilder.append("</b></font>");
                            stringBuilder.append(" ");
                        } else if (showText.get(j).split("<h2>").length > 1) {
                            stringBuilder.append("<h2>");
                            stringBuilder.append(showText.get(j).split("<h2>")[0]);
                            stringBuilder.append("<font color=\"#1587BF\"><b>");
                            stringBuilder.append(showText.get(j).split("<h2>")[1]);
                            stringBuilder.append("</b></font>");
                            stringBuilder.append(" ");
                        } else if (showText.get(j).split("<h3>").length > 1) {
                            stringBuilder.append("<h3>");
                            stringBuilder.append(showText.get(j).split("<h3>")[0]);
                            stringBuilder.append("<font color=\"#1587BF\"><b>");
                            stringBuilder.append(showText.get(j).split("<h3>")[1]);
                            stringBuilder.append("</b></font>");
                            stringBuilder.append(" ");
                        } else if (showText.get(j).split("<h4>").length > 1) {
                            stringBuilder.append("<h4>");
                            stringBuilder.append(showText.get(j).split("<h4>")[0]);
                            stringBuilder.append("<font color=\"#1587BF\"><b>");
                            stringBuilder.append(showText.get(j).split("<h4>")[1]);
                            stringBuilder.append("</b></font>");
                            stringBuilder.append(" ");
                        } else if (showText.get(j).split("<H4>").length > 1) {
                            stringBuilder.append("<H4>");
                            stringBuilder.append(showText.get(j).split("<H4>")[0]);
                            stringBuilder.append("<font color=\"#1587BF\"><b>");
                            stringBuilder.append(showText.get(j).split("<H4>")[1]);
                            stringBuilder.append("</b></font>");
                            stringBuilder.append(" ");
                        } else {
                            stringBuilder.append("<font color=\"#1587BF\"><b>");
                            stringBuilder.append(showText.get(j));
                            stringBuilder.append("</b></font>");
                            stringBuilder.append(" ");
                        }
                    } else {

                        stringBuilder.append("<font color=\"#000000\">");
                        stringBuilder.append(showText.get(j));
                        stringBuilder.append("</font>");
                        stringBuilder.append(" ");
                    }
                }
                // Html.fromHtml calls the image getter once per img tag, passing its src attribute
                // as source.
                textView.setText(Html.fromHtml(stringBuilder.toString(),
                        new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {

                                Log.d("source:--", String.valueOf(source));
                                InputStream input = null;
                                try {
                                    // The zip path is built from the app's external files dir and
                                    // the lesson id; the entry path inside it comes from the
                                    // lesson id, the tab id and the img source.
                                    input = ZipFileReader.getImageFromZip(context.getString(R.string.download_lesson_zip_file_path,
                                                    context.getExternalFilesDir(null).getAbsolutePath(),
                                                    lesson_id),
                                            context.getString(
                                                    R.string.download_story_jpg_file_path,
                                                    lesson_id,
                                                    tabId,
                                                    source));
                                    Log.d("String", String.valueOf(input));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                                // If opening the image failed, input stays null and so does d;
                                // the text then shows without that image.
                                Drawable d = Drawable.createFromStream(input, null);
                                // Bounds are set to the intrinsic size because a Drawable's bounds
                                // start empty, and it would otherwise be drawn with no size.
                                if (d != null)
                                    d.setBounds(0, 0, d.getIntrinsicWidth(),
                                            d.getIntrinsicHeight());
                                return d;
                            }
                        }, null));
            } catch (Exception e) {
                Log.e("Exc", "myRunnable", e);
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * Runs once reading ends. It shows the original HTML without highlighting, resets the speaker
     * icon, and for the story screen marks it as playing and opens its popup.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                textView.setText(Html.fromHtml(html,
                        new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {

                                InputStream input = null;
                                try {
                                    // Same zip lookup as in myRunnable, but only IOException is
                                    // caught around it.
                                    input = ZipFileReader.getImageFromZip(context.getString(R.string.download_lesson_zip_file_path,
                                                    context.getExternalFilesDir(null).getAbsolutePath(),
                                                    lesson_id),
                                            context.getString(
                                                    R.string.download_story_jpg_file_path,
                                                    lesson_id,
                                                    tabId,
                                                    source));

                                    Log.d("String", String.valueOf(input));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }

                                Drawable d = Drawable.createFromStream(input, null);
                                if (d != null)
                                    d.setBounds(0, 0, d.getIntrinsicWidth(),
                                            d.getIntrinsicHeight());

                                return d;
                            }
                        }
                        , null));

                menuItem.setIcon(R.drawable.speaker_white);
                // Checks the static current-activity name, not classname, so the popup opens only
                // while the story screen is current.
                if (Objects.equals(BaseActivity.currentActivity,
                        context.getResources().getString(R.string.title_activity_story))) {
                    // A new Story instance is created only to call showPopup with the owning
                    // activity.
                    Story story = new Story();
                    Story.playing = true;
                    story.showPopup(_activity);
                }

            } catch (Exception e) {
                Log.e("Exc", "myRunnable", e);
                Crashlytics.logException(e);
            }

        }
    };

    /**
     * Returns the device locales for which the engine reports LANG_COUNTRY_AVAILABLE, meaning an
     * exact language-and-country match only. localesInfos is not used. The engine started by the
     * constructor is queried, so it must have had its onInit.
     */
    public List<Locale> getLocalesInfo() {
        List<Locale> localesInfos = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        List<Locale> lst = new ArrayList<>();
        for (Locale l : locales) {
            Log.i("--locales--in---", String.valueOf(l));
            int isAvail = engine.isLanguageAvailable(l);
            Log.i("--locales--in if---", String.valueOf(l));
            if (isAvail == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                lst.add(l);
            }
        }
        return lst;
    }

    /**
     * Releases only the current engine.
     */
    public void shutdown() {
        if (engine != null) {
            engine.shutdown();
        }
    }

    public void ttsStart() {
        engine = new TextToSpeech(context, this);
        // This locale is set before init completes; onInit sets Locale.UK again once the engine
        // reports success.
        engine.setLanguage(Locale.UK);
    }
}
