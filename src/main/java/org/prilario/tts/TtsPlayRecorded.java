/*
 * Plays a lesson's recorded audio one paragraph at a time and highlights the paragraph being read
 * in a TextView. speech splits the given HTML into entries, resets the shared index i and calls
 * speak, which loads clip i from the lesson zip and plays it. On completion, speak advances i and
 * plays the next clip until the list runs out. Each step posts a runnable through a Handler:
 * highlightRunnable redraws the text with entry i in bold blue, and finishRunnable restores the
 * original HTML, resets the menu icon and notifies the story screen. Static stop and pause flags
 * held by other classes are checked after each clip starts, and pause again when it ends.
 */
package org.prilario.tts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.regex.Pattern;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.tabtypes.Story;
import org.prilario.activities.tabtypes.StoryFlip;
import org.prilario.reading.R;
import org.prilario.ui.BottomBarItems;
import org.prilario.zip.ZipFileReader;

/**
 * lesson_id and tabId are read only in the constructor, so one instance always plays from the same
 * lesson zip and tab folder.
 */
public class TtsPlayRecorded implements MediaPlayer.OnPreparedListener {
    /**
     * Preference key for the lesson id read in the constructor.
     */
    public static final String LessonId = "lesson_id";
    /**
     * Name of the private SharedPreferences file that both ids are read from.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    private TextView textView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; both runnables change the TextView through it.
     */
    private final Handler myHandler = new Handler();
    /**
     * Original HTML, kept so finishRunnable can restore the text without highlighting.
     */
    private String html = "";
    private MenuItem menuItem;
    private Activity _activity;
    private Context context;
    private static final String TabId = "tab_id";
    private int lesson_id, tabId;
    /**
     * One player is reused for every clip; speak resets it before loading the next one.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Entries produced by conToShow; entry k is paired with audio clip k.
     */
    private ArrayList<String> showText;
    /**
     * Shared by speak, the completion listener and both runnables as the index of the clip playing
     * and the entry highlighted; it equals showText.size() after the last clip, which selects
     * finishRunnable.
     */
    private int i;

    public TtsPlayRecorded(Activity activity) {
        this._activity = activity;
        this.context = activity.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(LESSON_PREFERENCES,
                Context.MODE_PRIVATE);
        lesson_id = prefs.getInt(LessonId, 0); //0 is the default value
        tabId = prefs.getInt(TabId, 0); //0 is the default value
        mediaPlayer = new MediaPlayer();

    }

    /**
     * Negative ids are ignored. The clip is prepared synchronously and started before the flags
     * are checked, so a stop or pause already set lets it begin and then halts it at once. A null
     * descriptor sets no listener and posts no runnable.
     */
    private void speak(int audioId) {
        if (audioId >= 0) {
            Log.d("audioId ---", String.valueOf(audioId));
            try {
                // Returns the player to the idle state so setDataSource is allowed again after an
                // earlier clip.
                mediaPlayer.reset();

                FileDescriptor mp3 = ZipFileReader.getAudioFromZip(context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lesson_id), context.getString(R.string.download_story_mp3_file_path, lesson_id, tabId, audioId));
                if (mp3 != null) {
                    mediaPlayer.setDataSource(mp3);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Log.d("complete----", String.valueOf(BottomBarItems.stop) + " " + Story.pause + " " + audioId);
                    if (!BottomBarItems.stop) {
                        if (!Story.pause) {
                            updateUI();
                            // Chains the clips without another call to speech. With three entries,
                            // clips 0, 1 and 2 play, then i becomes 3 and updateUI posts
                            // finishRunnable.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    Log.d("setOnCompletionListener", String.valueOf(i));
                                    if (!Story.pause) {
                                        ++i;
                                        if (i >= showText.size()) {
                                            updateUI();
                                        } else {
                                            speak(i);
                                        }
                                    } else {
                                        // A pause at the end of a clip leaves i on that clip and
                                        // posts neither runnable.
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                        } else {
                            mediaPlayer.stop();
                        }
                    } else {
                        Log.d("stop media----", String.valueOf(BottomBarItems.stop));
                        mediaPlayer.stop();
                    }
                }
            } catch (Exception e) {
                // Any load or playback failure is logged and reported, which ends the chain.
                Log.e("voice catch---", String.valueOf(e));
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Starts from entry 0; item is the menu item whose icon finishRunnable resets. When html is
     * null, the earlier showText is reused.
     */
    public void speech(String html, TextView text, MenuItem item) {
        try {
            textView = text;
            this.html = html;
            menuItem = item;
            i = 0;
            if (html != null) {
                showText = (conToShow(html));
            }
            Log.d("size----", "in" + showText.size());
            try {
                speak(i);
            } catch (Exception e) {
                Log.e("Error speak", "" + e);
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            Log.e("Error", "" + e);
            Crashlytics.logException(e);
        }
    }

    // Splits the html into one entry per paragraph/heading, keeping only the tags the display needs
    private ArrayList<String> conToShow(String content) {
        ArrayList<String> paragraphs = new ArrayList<String>();
        try {
            // Newlines become spaces, then a newline follows each closing p or h1–h4 tag. Every
            // other tag is stripped, although the lookahead tests only the start of a tag name, so
            // a tag beginning with a kept name such as i or p also stays. The result is split on
            // newlines. Example: "<p>A</p><span>x</span><h2>B</h2>" gives "<p>A</p>" and
            // "x<h2>B</h2>".
            Collections.addAll(paragraphs, Pattern.compile("\\r?\\n", Pattern.DOTALL).matcher(content.replaceAll("\n", " ").replaceAll("</p>", "</p>\n").replaceAll("</h1>", "</h1>\n").replaceAll("</h2>", "</h2>\n").replaceAll("</h3>", "</h3>\n").replaceAll("</h4>", "</h4>\n").replaceAll("</H4>", "</H4>\n").replaceAll("(?i)<(?!img|/img|font|/font|h1|/h1|h2|/h2|h3|/h3|i|/i|h4|/h4|H4|/H4|p|/p|/br|br).*?>", "")).replaceAll("\n").trim().split("\\n"));
            // Removes every empty entry; entries holding only spaces remain.
            paragraphs.removeAll(Arrays.asList(null, ""));
            Log.d("array--", String.valueOf(paragraphs));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return paragraphs;
    }


    /**
     * Rebuilds the whole text on each run, coloring every entry black except entry i, which is
     * drawn in bold blue.
     */
    private final Runnable highlightRunnable = new Runnable() {
        public void run() {
            try {
                StringBuilder str = new StringBuilder();
                Log.d("showText.size()---", String.valueOf(showText.size()));
                for (int j = 0; j < showText.size(); ++j) {
                    if (i == j) {
                        // The checks try the p tag first, then h1 to h4 and H4. Only pieces 0 and
                        // 1 of the split are appended. Example: "<p>Hello</p>" splits into "" and
                        // "Hello</p>", giving "<p><font color=\"#1587BF\"><b>Hello</p></b></font>
                        // ".
                        if (showText.get(j).split("<p>").length > 1) {
                            str.append("<p>").append(showText.get(j).split("<p>")[0]).append("<font color=\"#1587BF\"><b>").append(showText.get(j).split("<p>")[1]).append("</b></font>").append(" ");
                        } else if (showText.get(j).split("<h1>").length > 1) {
                            str.append("<h1>").append(showText.get(j).split("<h1>")[0]).append("<font color=\"#1587BF\"><b>").append(showText.get(j).split("<h1>")[1]).append("</b></font>").append(" ");
                        } else if (showText.get(j).split("<h2>").length > 1) {
                            str.append("<h2>").append(showText.get(j).split("<h2>")[0]).append("<font color=\"#1587BF\"><b>").append(showText.get(j).split("<h2>")[1]).append("</b></font>").append(" ");
                        } else if (showText.get(j).split("<h3>").length > 1) {
                            str.append("<h3>").append(showText.get(j).split("<h3>")[0]).append("<font color=\"#1587BF\"><b>").append(showText.get(j).split("<h3>")[1]).append("</b></font>").append(" ");
                        } else if (showText.get(j).split("<h4>").length > 1) {
                            str.append("<h4>").append(showText.get(j).split("<h4>")[0]).append("<font color=\"#1587BF\"><b>").append(showText.get(j).split("<h4>")[1]).append("</b></font>").append(" ");
                        } else if (showText.get(j).split("<H4>").length > 1) {
                            str.append("<H4>").append(showText.get(j).split("<H4>")[0]).append("<font color=\"#1587BF\"><b>").append(showText.get(j).split("<H4>")[1]).append("</b></font>").append(" ");
                        } else {
                            str.append("<font color=\"#1587BF\"><b>").append(showText.get(j)).append("</b></font>").append(" ");
                        }
                    } else {
                        str.append("<font color=\"#000000\">").append(showText.get(j)).append("</font>").append(" ");
                    }
                }
                textView.setText(Html.fromHtml(str.toString(), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Log.d("source:--", String.valueOf(source));
                        Drawable d = null;
                        try {
                            // Each img source names a jpg inside the same lesson zip, found
                            // through a path string resource filled with lesson_id, tabId and the
                            // source.
                            d = Drawable.createFromStream(ZipFileReader.getImageFromZip(context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lesson_id), context.getString(R.string.download_story_jpg_file_path, lesson_id, tabId, source)), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("highlightRunnable", String.valueOf(e));
                            Crashlytics.logException(e);
                        }
                        if (d != null) {
                            // Drawable bounds start empty, so they are set here to draw the image
                            // at its intrinsic size.
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                        }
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
     * Shows the unhighlighted HTML after the last clip and tells the current story screen that
     * reading has finished.
     */
    private final Runnable finishRunnable = new Runnable() {
        public void run() {
            try {
                textView.setText(Html.fromHtml(html, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable d = null;
                        try {
                            // This path is built inline, not from the string resources that
                            // highlightRunnable uses.
                            d = Drawable.createFromStream(ZipFileReader.getImageFromZip(context.getExternalFilesDir(null).getAbsolutePath() + "/Download/.nomedia/lessons/lesson_" + lesson_id + ".zip", "lesson_" + lesson_id + "/image/" + tabId + "/" + source + ".jpg"), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                        if (d != null) {
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                        }
                        return d;
                    }
                }, null));
                menuItem.setIcon(R.drawable.speaker_white);

                // The screen is chosen by comparing BaseActivity.currentActivity with the activity
                // title strings; for any other screen nothing is notified.
                if (Objects.equals(BaseActivity.currentActivity, context.getResources().getString(R.string.title_activity_story))) {
                    Log.d("innnn---", "myRuninnnnnnnnable22");
                    // A new Story object calls showPopup with the stored activity and storyRead
                    // with its application context.
                    Story story = new Story();
                    story.playing = true;
                    Log.d("finishRunnable---", "_activity " + String.valueOf(_activity));
                    if (_activity != null) {
                        story.showPopup(_activity);
                        story.storyRead(_activity.getApplicationContext());
                    }
                } else if (Objects.equals(BaseActivity.currentActivity, context.getResources().getString(R.string.title_activity_story_flip))) {
                    Log.d("innnn---", "myRuninnnnnnnnable22");
                    StoryFlip.playing = true;
                }

            } catch (Exception e) {
                Log.e("Exc", "myRunnable", e);
                Crashlytics.logException(e);
            }
        }
    };


    /**
     * Chooses the runnable by index: highlightRunnable while i is within showText, finishRunnable
     * once i reaches its size.
     */
    private void updateUI() {
        try {
            if (i < showText.size()) {
                Log.v("i", "" + i);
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
        Log.d("prepared", "prepared");
        mp.start();
    }
}
