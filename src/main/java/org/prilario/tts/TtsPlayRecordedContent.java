/*
 * Plays a lesson's recorded narration one segment at a time and highlights the matching segment of
 * on-screen HTML text. speech() splits the HTML into block-level segments and starts speak() at
 * segment 0. Each segment's completion listener advances the shared index and plays the next clip.
 * updateUI() posts a runnable that either redraws the text with the current segment highlighted
 * or, once the index passes the last segment, restores the original HTML and the menu icon. Audio
 * clips and inline images are both read from the lesson's zip, using lesson, tab and content-order
 * ids taken from shared preferences.
 */
package org.prilario.tts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.regex.Pattern;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.tabtypes.StoryFlip;
import org.prilario.reading.R;
import org.prilario.ui.BottomBarItems;
import org.prilario.zip.ZipFileReader;

public class TtsPlayRecordedContent implements MediaPlayer.OnPreparedListener {

    /**
     * Bound to the Looper of the thread that builds this object, so both runnables run there and
     * touch the TextView on that thread; the constructor therefore needs a thread with a Looper,
     * normally the UI thread.
     */
    private final Handler myHandler = new Handler();
    // Renders the content with the segment currently being spoken highlighted
    private final Runnable highlightRunnable = new Runnable() {
        public void run() {
            try {

                // Every segment is appended followed by a space, so the segments render as one
                // continuous text; only the segment at index gets the blue bold styling, and all
                // others are wrapped in black.
                StringBuilder sbTxt = new StringBuilder();
                for (int i = 0; i < showText.size(); i++) {
                    if (index == i) {
                        // The leading block tag is pulled out so the colour sits inside the block.
                        // For example, "<p>Hello</p>" splits into "" and "Hello</p>", giving "<p>"
                        // + "" + blue bold "Hello</p>". Only the first two pieces of the split are
                        // used.
                        if (showText.get(i).split("<p>").length > 1) {
                            sbTxt.append("<p>");
                            sbTxt.append(showText.get(i).split("<p>")[0]);
                            sbTxt.append("<font color=\"#1587BF\"><b>");
                            sbTxt.append(showText.get(i).split("<p>")[1]);
                            sbTxt.append("</b></font>");
                            sbTxt.append(" ");
                        } else if (showText.get(i).split("<h1>").length > 1) {
                            sbTxt.append("<h1>");
                            sbTxt.append(showText.get(i).split("<h1>")[0]);
                            sbTxt.append("<font color=\"#1587BF\"><b>");
                            sbTxt.append(showText.get(i).split("<h1>")[1]);
                            sbTxt.append("</b></font>");
                            sbTxt.append(" ");
                        } else if (showText.get(i).split("<h2>").length > 1) {
                            sbTxt.append("<h2>");
                            sbTxt.append(showText.get(i).split("<h2>")[0]);
                            sbTxt.append("<font color=\"#1587BF\"><b>");
                            sbTxt.append(showText.get(i).split("<h2>")[1]);
                            sbTxt.append("</b></font>");
                            sbTxt.append(" ");
                        } else if (showText.get(i).split("<h3>").length > 1) {
                            sbTxt.append("<h3>");
                            sbTxt.append(showText.get(i).split("<h3>")[0]);
                            sbTxt.append("<font color=\"#1587BF\"><b>");
                            sbTxt.append(showText.get(i).split("<h3>")[1]);
                            sbTxt.append("</b></font>");
                            sbTxt.append(" ");
                        } else if (showText.get(i).split("<h4>").length > 1) {
                            sbTxt.append("<h4>");
                            sbTxt.append(showText.get(i).split("<h4>")[0]);
                            sbTxt.append("<font color=\"#1587BF\"><b>");
                            sbTxt.append(showText.get(i).split("<h4>")[1]);
                            sbTxt.append("</b></font>");
                            sbTxt.append(" ");
                        } else if (showText.get(i).split("<H4>").length > 1) {
                            sbTxt.append("<H4>");
                            sbTxt.append(showText.get(i).split("<H4>")[0]);
                            sbTxt.append("<font color=\"#1587BF\"><b>");
                            sbTxt.append(showText.get(i).split("<H4>")[1]);
                            sbTxt.append("</b></font>");
                            sbTxt.append(" ");
                        } else {
                            sbTxt.append("<font color=\"#1587BF\"><b>");
                            sbTxt.append(showText.get(i));
                            sbTxt.append("</b></font>");
                            sbTxt.append(" ");
                        }
                    } else {
                        sbTxt.append("<font color=\"#000000\">");
                        sbTxt.append(showText.get(i));
                        sbTxt.append("</font>");
                        sbTxt.append(" ");
                    }
                }

                // The image getter resolves each img source to an entry inside the lesson zip
                // under this lesson, tab and content order. It returns null when loading fails,
                // and the exception is only logged.
                Spanned htmlAsSpanned = Html.fromHtml(sbTxt.toString(), source -> {
                    final Drawable[] drawable = {null};
                    try {
                        final InputStream inputstreamimage = ZipFileReader.getImageFromZip(context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lesson_id),
                                context.getString(R.string.download_storyflip_image_file_path, lesson_id, tabId, tabContentOrder, source));
                        drawable[0] = Drawable.createFromStream(inputstreamimage, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    if (drawable[0] != null)
                        drawable[0].setBounds(0, 0, drawable[0].getIntrinsicWidth(), drawable[0].getIntrinsicHeight());
                    return drawable[0];
                }, null);
                textView.setText(htmlAsSpanned);
            } catch (Exception e) {
                Log.e("Exc", "myRunnable", e);
                Crashlytics.logException(e);
            }
        }
    };

    // Restores the original content once playback has finished
    private final Runnable finishRunnable = new Runnable() {
        public void run() {
            try {
                // Re-renders the untouched original html rather than the segmented version, so any
                // text dropped by conToShow reappears once playback ends.
                Spanned htmlAsSpanned = Html.fromHtml(html, source -> {
                    final Drawable[] drawable = {null};
                    try {
                        final InputStream inputstreamimage = ZipFileReader.getImageFromZip(context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lesson_id),
                                context.getString(R.string.download_storyflip_image_file_path, lesson_id, tabId, tabContentOrder, source));
                        drawable[0] = Drawable.createFromStream(inputstreamimage, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    if (drawable[0] != null)
                        drawable[0].setBounds(0, 0, drawable[0].getIntrinsicWidth(), drawable[0].getIntrinsicHeight());
                    return drawable[0];
                }, null);
                textView.setText(htmlAsSpanned);
                // Resets the toolbar icon to the idle speaker image once narration ends.
                menuItem.setIcon(R.drawable.speaker_white);

                // Marks the story screen's shared playing flag only when that screen is the
                // current activity.
                if (Objects.equals(BaseActivity.currentActivity, context.getResources().getString(R.string.title_activity_story_flip))) {
                    Log.e("innnn---", "myRuninnnnnnnnable22");
                    StoryFlip.playing = true;

                }


            } catch (Exception e) {
                Log.e("Exc", "myRunnable", e);
                Crashlytics.logException(e);

            }
        }
    };

    private int tabContentOrder;
    /**
     * Ordered segments from conToShow; position i pairs with audio clip i.
     */
    private ArrayList<String> showText;
    /**
     * Current segment, shared by speak, the completion listener and both runnables.
     */
    private int index;
    /**
     * Original HTML kept so finishRunnable can restore it.
     */
    private String html = "";
    private TextView textView;
    private MenuItem menuItem;
    private SharedPreferences prefs;
    private int lesson_id;
    private int tabId;
    private Context context;
    public MediaPlayer mediaPlayer;
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonId = "lesson_id";
    private static final String TabId = "tab_id";
    private static final String TabContentOrder = "tab_content_order";
    private Activity _activity;

    /**
     * Ids come from the "Lesson" preferences and default to 0 when absent. The tab content order
     * is not read here but at each speech() call, so it can change between calls on the same
     * instance.
     */
    public TtsPlayRecordedContent(Activity activity) {
        this._activity = activity;
        this.context = _activity.getApplicationContext();
        prefs = context.getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        lesson_id = prefs.getInt(LessonId, 0);
        tabId = prefs.getInt(TabId, 0);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Negative indexes are ignored. reset() returns the shared player to its idle state so a new
     * data source can be set for every segment.
     */
    private void speak(int index) {
        if (index >= 0) {
            try {
                mediaPlayer.reset();
                FileDescriptor fileDescriptor = null;
                String zipFileName = context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lesson_id);
                // The clip path combines lesson, tab, content order and segment index, so clip N
                // must exist in the zip for each segment N.
                String audioFileName = context.getString(R.string.download_storyflip_mp3_file_path, lesson_id, tabId, tabContentOrder, index);
                Log.d("TAG_audiofile", audioFileName);
                fileDescriptor = ZipFileReader.getAudioFromZip(zipFileName, audioFileName);
                // When the clip is not in the zip, nothing is played and the UI is not updated.
                if (fileDescriptor != null) {
                    mediaPlayer.setDataSource(fileDescriptor);
                    // Prepared synchronously, so start() can follow at once without waiting for
                    // onPrepared.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // Playback has already started before the stop and pause flags are checked. If
                    // either flag is set, the clip is stopped right away and no listener is set,
                    // so no further segment is played.
                    if (!BottomBarItems.stop) {
                        if (!StoryFlip.pause) {
                            updateUI();
                            // Play the next segment when this one completes
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // A pause that happens during a clip is honoured at its end:
                                    // the player is stopped and the index does not advance.
                                    if (!StoryFlip.pause) {
                                        TtsPlayRecordedContent.this.index++;
                                        // Past the last segment, updateUI posts finishRunnable
                                        // instead of the highlight.
                                        if (TtsPlayRecordedContent.this.index >= showText.size()) {
                                            updateUI();
                                        } else
                                            speak(TtsPlayRecordedContent.this.index);
                                    } else mp.stop();
                                }
                            });
                        } else mediaPlayer.stop();
                    } else mediaPlayer.stop();
                }
            } catch (Exception e) {
                // Failures are logged and reported but not rethrown to the caller.
                Log.e("voice catch---", String.valueOf(e));
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Entry point for one narration run. It rebinds the view, menu item and HTML, then restarts
     * from segment 0. With null html, the previous segment list is kept.
     */
    public void speech(String html, TextView tv, MenuItem menuItem1) {
        tabContentOrder = prefs.getInt(TabContentOrder, 0);
        try {
            this.textView = tv;
            this.html = html;
            this.menuItem = menuItem1;
            index = 0;
            if (html != null) showText = conToShow(html);
            try {
                speak(index);
            } catch (Exception e) {
                Log.e("Error speak", "" + e);
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            Log.e("Error", "" + e);
            Crashlytics.logException(e);
        }

    }

    // Splits the html into one segment per block element, dropping unsupported tags
    private ArrayList<String> conToShow(String txt) {
        // Any exception returns whatever segments were collected so far, possibly an empty list.
        ArrayList<String> showLst = new ArrayList<>();
        try {
            // Existing newlines become spaces, so only the newlines inserted after closing tags
            // below mark segment boundaries.
            txt = txt.replaceAll("\n", " ");
            String new_html = txt.replaceAll("</p>", "</p>\n");
            String html_new_h = new_html.replaceAll("</h1>", "</h1>\n");
            String html_new_h2 = html_new_h.replaceAll("</h2>", "</h2>\n");
            String html_new_h3 = html_new_h2.replaceAll("</h3>", "</h3>\n");
            String html_new_h4 = html_new_h3.replaceAll("</h4>", "</h4>\n");
            String html_new_h5 = html_new_h4.replaceAll("</H4>", "</H4>\n");
            // Removes every tag whose name does not begin with a listed name, ignoring case. The
            // check only looks at the start of the name, so any tag starting with i or p is also
            // kept.
            String htmlmin = html_new_h5.replaceAll("(?i)<(?!img|/img|font|/font|h1|/h1|h2|/h2|h3|/h3|i|/i|h4|/h4|H4|/H4|p|/p|/br|br).*?>", "");
            final Pattern newline = Pattern.compile("\\r?\\n", Pattern.DOTALL);
            // Example: "<p>A</p><p>B</p>" becomes "<p>A</p>\n<p>B</p>\n", which is trimmed and
            // split into two segments.
            Collections.addAll(showLst, newline.matcher(htmlmin).replaceAll("\n").trim().split("\\n"));
            // Drops empty strings left by consecutive line breaks.
            showLst.removeAll(Arrays.asList(null, ""));
            Log.d("array--", String.valueOf(showLst));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return showLst;
    }

    private void updateUI() {
        try {
            // This comparison is the only thing that chooses between highlighting the current
            // segment and restoring the original text.
            if (index < showText.size()) {
                myHandler.post(highlightRunnable);
            } else {
                myHandler.post(finishRunnable);
            }
        } catch (Exception e) {
            Log.e("Exc", "updateUI", e);
            Crashlytics.logException(e);

        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as the player reports that preparation has finished.
        mp.start();
    }
}
