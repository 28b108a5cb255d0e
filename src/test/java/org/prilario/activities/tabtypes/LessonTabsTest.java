/*
 * Drives the lesson tab screens end to end under Robolectric. Each test builds a lesson's tab list
 * through ShowStoryTest, opens the activity a tapped tab starts with AppRun.open, then works its
 * views, menu items and shadows. It checks shown text, started intents and rows written to the
 * lesson database. Static helpers rewrite lesson 1's downloaded zip, patch lesson tables with raw
 * SQL, answer exercise questions through their views and tap grid cards. Tests that change the zip
 * or tables do so after the tab list is built and before opening the tab that reads them, so the
 * new screen sees the change.
 */
package org.prilario.activities.tabtypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerStandIn;
import com.rusticisoftware.tincan.Statement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.activities.MainActivity;
import org.prilario.activities.ShareActivity;
import org.prilario.activities.ShowStory;
import org.prilario.activities.ShowStoryTest;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.reading.rs.RSTinCanOfflineConnector;
import org.prilario.tts.TtsConvertor;
import org.prilario.tts.TtsPlayRecorded;
import org.prilario.tts.TtsPlayRecordedContent;
import org.prilario.utils.db.LockTab;
import org.prilario.utils.db.ProfileData;
import org.prilario.zip.ZipFileReader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LessonTabsTest {

    /** Lesson 1's tab list, then the screen of the tab at the list position. */
    private static Activity openTab(int position) {
        // tapTab gives the intent the tapped tab would start. It is null when nothing is started,
        // as the exercise test shows. AppRun.open turns that intent into a running activity.
        Activity showStory = ShowStoryTest.lessonOne();
        return AppRun.open(ShowStoryTest.tapTab(showStory, position));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted work such as speech progress, media
        // preparation and page changes is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File lessonOneZip() {
        // Builds the path from the download_lesson_zip_file_path format, the external files
        // directory and lesson id 1, the same way zipReadersGiveNothingForAMissingEntry does.
        return new File(AppRun.app().getString(R.string.download_lesson_zip_file_path,
                AppRun.app().getExternalFilesDir(null).getAbsolutePath(), 1));
    }

    /** Writes lesson 1's zip again with its files but no folder entries, plus an empty entry for each name given. */
    private static void rezipLessonOne(String... added) throws IOException {
        // Writing to a sibling ".new" file keeps the source zip readable while it is copied. The
        // rename at the end replaces the source.
        File rezipped = new File(lessonOneZip().getPath() + ".new");
        // Try-with-resources closes both streams before the rename, so the output's central
        // directory is written before the file moves.
        try (ZipFile in = new ZipFile(lessonOneZip()); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(rezipped))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                // Folder entries are dropped, giving a zip that holds only file entries, which is
                // the shape the html activity test unzips a second time.
                if (!entry.isDirectory()) {
                    // A new ZipEntry takes only the name, so the copy uses default settings rather
                    // than the source entry's stored size, method or CRC.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(in.getInputStream(entry).readAllBytes());
                }
            }
            for (String name : added) {
                // Each added name becomes an entry with no bytes. For example,
                // "lesson_1/audio/4/3/0.mp3" gives the book test an empty audio file.
                out.putNextEntry(new ZipEntry(name));
            }
        }
        // renameTo reports failure by returning false rather than throwing, so the assertion is
        // what catches a rename that did not happen.
        assertTrue(rezipped.renameTo(lessonOneZip()));
    }

    private static void lessonDb(String sql) {
        // Runs one complete SQL statement with no bind arguments on the app's writable database,
        // so callers pass finished SQL text.
        new DatabaseHelper(AppRun.app()).getWritableDatabase().execSQL(sql);
    }

    private static boolean highlighted(TextView view) {
        // Assumes the view holds styled text. Only a foreground span in exactly this colour counts
        // as the reading highlight; spans of other colours are ignored.
        for (ForegroundColorSpan span : ((Spanned) view.getText()).getSpans(0, view.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.parseColor("#1587BF")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storyShowsItsTextLinksWordsReadsAloudAndMovesOnThroughTheTimeline() {
        // In lesson 1, tab position 1 opens the story screen.
        Activity story = openTab(1);
        TextView text = story.findViewById(R.id.story_tv);
        assertTrue(text.getText().toString().startsWith("The cat has a hat."));
        assertNotNull(((ImageView) story.findViewById(R.id.story_image)).getDrawable());

        String shown = text.getText().toString();
        // Links are matched by their start offset in the shown text. Only the link starting with
        // "hat" is clicked, which opens the meaning dialog checked below.
        for (ClickableSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            int start = ((Spanned) text.getText()).getSpanStart(link);
            if (shown.startsWith("hat", start)) {
                link.onClick(text);
            }
        }
        // getLatestDialog returns the dialog shown most recently, that is, the one the click
        // opened.
        Dialog meaning = ShadowDialog.getLatestDialog();
        assertEquals("hat", ((TextView) meaning.findViewById(R.id.voc_title)).getText().toString());
        assertEquals("You wear it on your head.", ((TextView) meaning.findViewById(R.id.voc_desc)).getText().toString());
        meaning.dismiss();

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test reports SUCCESS through the speech engine's init listener by hand before
        // pressing the speaker item.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(story).clickMenuItem(R.id.action_speaker);
        // Runs at most nine queued tasks one at a time and stops as soon as a highlight appears.
        // This lets the highlight be seen while reading is under way, not just after it ends.
        for (int i = 0; i < 9 && !highlighted(text); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(highlighted(text));
        // Draining the rest of the queue ends the reading. The whole story is then the last spoken
        // text, and the highlight must be gone.
        idle();
        assertEquals("The cat has a hat. The cat sat on a mat. A bat and a dog run in the sun.", tts.getLastSpokenText());
        assertTrue(!highlighted(text));

        LinearLayout timeline = story.findViewById(R.id.timeline);
        // Lesson 1's timeline has 11 entries with progress at 3. Clicking entry 4 finishes this
        // screen and starts the exercise.
        assertEquals(11, timeline.getChildCount());
        assertEquals(3, ((ProgressBar) story.findViewById(R.id.progress)).getProgress());
        timeline.getChildAt(4).performClick();
        assertTrue(story.isFinishing());
        assertEquals(StoryExercise.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void readingAloudEndsPastAnEmptyParagraphAndAMissingPicture() {
        Activity story = openTab(1);
        TextView text = story.findViewById(R.id.story_tv);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The speaker item is read from a private field. Setting the stop icon first lets the test
        // see that finishing the reading puts back speaker_white.
        MenuItem speaker = ReflectionHelpers.getField(story, "audioMenuItem");
        speaker.setIcon(R.drawable.ic_stop_white_24dp);

        ((TtsConvertor) ReflectionHelpers.getField(story, "ttsConvertor"))
                .speech("<p>One.</p><p></p><p>Two.<img src=\"none.png\"></p>", "", text, speaker);
        idle();

        // The empty middle paragraph gives no utterance, and the missing picture does not stop the
        // next one, so exactly two texts are spoken.
        assertEquals(Arrays.asList("One.", "Two."), tts.getSpokenTextList());
        assertTrue(!highlighted(text));
        assertEquals(R.drawable.speaker_white, shadowOf(speaker.getIcon()).getCreatedFromResId());
    }

    @Test
    public void storyWithRecordedAudioPlaysItFromTheZip() {
        // Lesson 2, "The Sun", has its story at tab 0 with recorded audio in its zip.
        Activity story = AppRun.open(ShowStoryTest.tapTab(ShowStoryTest.lesson(2, "The Sun"), 0));
        TextView text = story.findViewById(R.id.story_tv);
        shadowOf(story).clickMenuItem(R.id.action_speaker);
        idle();
        // The player is the public mediaPlayer field of the TtsPlayRecorded held in the activity's
        // private ttsPlayRecorded field.
        MediaPlayer recorded = ((TtsPlayRecorded) ReflectionHelpers.getField(story, "ttsPlayRecorded")).mediaPlayer;
        assertTrue(recorded.isPlaying());
        assertTrue(highlighted(text));

        // Firing the completion listener ends playback as if the recording had run out.
        shadowOf(recorded).invokeCompletionListener();
        idle();
        assertTrue(!highlighted(text));
        assertEquals("The sun is up. We run and have fun.", text.getText().toString().trim());
        // The completed reading is recorded for this lesson.
        String read = story.getString(R.string.tincan_activity_tab_text_completed);
        boolean logged = false;
        // Reads the statements cached by the offline connector. logged is OR-ed, so any single
        // statement holding both the completed-tab text and the quoted lesson name is enough.
        for (Statement kept : new RSTinCanOfflineConnector(new HashMap<>(), story).getCachedStatements()) {
            logged |= kept.toJSON().contains(read) && kept.toJSON().contains("\"The Sun\"");
        }
        assertTrue(logged);
    }

    @Test
    public void storyLinksWordsAtTheEdgesOfItsTextAndNotInsideLongerWords() {
        Activity showStory = ShowStoryTest.lessonOne();
        // Replaces lesson tab 3's text before the story opens. "Sun" at the start and "run" at the
        // very end are linked, while "Dogs" is not, because the word sits inside a longer word.
        lessonDb("UPDATE lesson_tab_content SET tab_content='<p>Sun on a hat. Dogs run</p>' WHERE lesson_tab_id=3");
        TextView text = AppRun.open(ShowStoryTest.tapTab(showStory, 1)).findViewById(R.id.story_tv);
        Spanned shown = (Spanned) text.getText();
        List<String> links = new ArrayList<>();
        for (ClickableSpan link : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            // Each link is clicked so the title of the dialog it opens can be paired with the
            // linked text.
            link.onClick(text);
            links.add(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)) + ": "
                    + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.voc_title)).getText());
        }
        // Sorting removes any reliance on span order. Uppercase "Sun" sorts before lowercase
        // "hat", which gives the expected list.
        Collections.sort(links);
        assertEquals(Arrays.asList("Sun: sun", "hat: hat", "run: run"), links);
    }

    @Test
    public void storyAndBookShowTheirTextWhenTheZipCannotBeReadAndABookWithNoPagesOpens() {
        Activity showStory = ShowStoryTest.lessonOne();
        // With the zip deleted, only database text is left, and both the story and the book must
        // still show it.
        assertTrue(lessonOneZip().delete());
        TextView story = AppRun.open(ShowStoryTest.tapTab(showStory, 1)).findViewById(R.id.story_tv);
        assertTrue(story.getText().toString().startsWith("The cat has a hat."));
        // In lesson 1, tab position 2 opens the book, whose pages live in a ViewPager.
        ViewPager pages = AppRun.open(ShowStoryTest.tapTab(showStory, 2)).findViewById(R.id.view_pager);
        assertEquals("The cat sees the sun.", ((TextView) pages.getChildAt(0).findViewById(R.id.content)).getText().toString().trim());

        // Setting content_status to 'I' for lesson tab 4 leaves the book with no pages. The pager
        // must still open, with a count of 0.
        lessonDb("UPDATE lesson_tab_content SET content_status='I' WHERE lesson_tab_id=4");
        pages = AppRun.open(ShowStoryTest.tapTab(showStory, 2)).findViewById(R.id.view_pager);
        assertEquals(0, pages.getAdapter().getCount());
    }

    @Test
    public void bookStopsThePagesRecordingWhenTurningToASpokenPage() throws IOException {
        Activity showStory = ShowStoryTest.lessonOne();
        // The added entry, plus the tab_audio value set on content row 3, gives the book a
        // recorded page. The speaker then plays it through TtsPlayRecordedContent's player.
        rezipLessonOne("lesson_1/audio/4/3/0.mp3");
        lessonDb("UPDATE lesson_tab_content SET tab_audio='0.mp3' WHERE _id=3");
        Activity book = AppRun.open(ShowStoryTest.tapTab(showStory, 2));
        shadowOf(book).clickMenuItem(R.id.action_speaker);
        idle();
        MediaPlayer recorded = ((TtsPlayRecordedContent) ReflectionHelpers.getField(book, "ttsPlayRecorded")).mediaPlayer;
        assertTrue(recorded.isPlaying());

        ((ViewPager) book.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        assertTrue(!recorded.isPlaying());
    }

    @Test
    public void bookTurnsPagesWithTheirPicturesAndReadsThePageAloud() {
        Activity book = openTab(2);
        ViewPager pager = book.findViewById(R.id.view_pager);
        LinearLayout dots = book.findViewById(R.id.layoutDots);
        // Two dots match the two pages. The first dot's colour at start is taken as the active
        // colour, which must move to dot 1 after turning.
        assertEquals(2, dots.getChildCount());
        int active = ((TextView) dots.getChildAt(0)).getCurrentTextColor();
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.story_flip_image)).getDrawable());

        pager.setCurrentItem(1);
        idle();
        assertEquals(active, ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertTrue(active != ((TextView) dots.getChildAt(0)).getCurrentTextColor());

        // With page 1 shown, the speaker reads only that page's text.
        shadowOf(book).clickMenuItem(R.id.action_speaker);
        idle();
        assertEquals("The dog has fun.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void localVideoPlaysPausesAndReturnsToTheTabsAtItsEnd() {
        Activity showStory = ShowStoryTest.lessonOne();
        Activity player = AppRun.open(ShowStoryTest.tapVideo(showStory));
        SurfaceView surface = player.findViewById(R.id.surface_view);
        // Every callback registered on the fake surface holder is told surfaceCreated, and the
        // idle that follows lets the player start playing.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        // The player activity itself implements StoryMediaPlayer, so its play and pause controls
        // are called on it directly.
        StoryMediaPlayer controls = (StoryMediaPlayer) player;
        assertTrue(controls.isPlaying());
        controls.pause();
        assertTrue(!controls.isPlaying());
        controls.start();

        // Completing the private mMediaPlayer must finish the player and start ShowStory again.
        MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
        shadowOf(media).invokeCompletionListener();
        assertTrue(player.isFinishing());
        assertEquals(ShowStory.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineVideoPlaysTheLessonsVideoAndLogsTheTab() {
        Activity story = openTab(1);
        ((LinearLayout) story.findViewById(R.id.timeline)).getChildAt(0).performClick();
        // Timeline entry 0 of the story starts the video screen.
        Activity video = AppRun.open(shadowOf(story).getNextStartedActivity());
        idle();

        // The player must have been given the lesson's video id and be playing. LockTab must find
        // a pass-log row for tab 1.
        assertEquals("vid00000001", YouTubePlayerStandIn.last.getVideoId());
        assertTrue(YouTubePlayerStandIn.last.isPlaying());
        assertTrue(new LockTab(video).user_tab_pass_logExists(1));
    }

    @Test
    public void vocabularyListsTheWordsWithPicturesAndPlaysEnglishAndSpanishAudio() {
        Activity words = openTab(0);
        RecyclerView list = words.findViewById(R.id.voc_listview);
        // The vocabulary list has 9 words, and the first bound row is "bat" with a picture.
        assertEquals(9, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("bat", ((TextView) first.findViewById(R.id.voc_title)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.voc_img)).getDrawable());

        // The adapter's private mp player serves both the English and Spanish buttons. Pausing
        // between clicks shows that the second click starts it again.
        MediaPlayer player = ReflectionHelpers.getField(list.getAdapter(), "mp");
        first.findViewById(R.id.voc_audio).performClick();
        idle();
        assertTrue(player.isPlaying());
        player.pause();
        first.findViewById(R.id.voc_audio_sp).performClick();
        idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void htmlTextShowsTheZipsPicturesInline() {
        // Tab position 8 shows HTML text with one inline picture taken from the zip.
        Activity reader = openTab(8);
        TextView text = reader.findViewById(R.id.story_tv);
        assertTrue(text.getText().toString().startsWith("Read along"));
        ImageSpan[] pictures = ((Spanned) text.getText()).getSpans(0, text.length(),
                ImageSpan.class);
        assertEquals(1, pictures.length);
        // A positive width shows the image was given bounds when it was loaded.
        assertTrue(pictures[0].getDrawable().getBounds().width() > 0);
        assertNotNull(((ImageView) reader.findViewById(R.id.story_image)).getDrawable());

        // A picture missing from the zip leaves the rest of the text shown.
        lessonDb("UPDATE lesson_tab_content SET tab_content=tab_content || '<img src=\"none.png\">' WHERE lesson_tab_id=10");
        text = AppRun.open(ShowStoryTest.tapTab(ShowStoryTest.lessonOne(), 8)).findViewById(R.id.story_tv);
        assertTrue(text.getText().toString().startsWith("Read along"));
    }

    @Test
    public void htmlActivityIsUnzippedAndShownInTheWebView() throws IOException {
        Activity viewer = openTab(9);
        // Opening tab 9 must have extracted the zip's activity folder under
        // Download/.nomedia/lessons.
        File page = new File(viewer.getExternalFilesDir(null), "Download/.nomedia/lessons/lesson_1/activity/index.html");
        assertTrue(page.exists());
        String url = shadowOf((WebView) viewer.findViewById(R.id.webview_htmlcontent)).getLastLoadedUrl();
        // The query carries user name, email, tab id 11, levelMax 70, lesson id and lesson name.
        // startsWith allows more parameters after these, and the url doubles as the failure
        // message.
        assertTrue(url, url.startsWith("file:///" + page.getParentFile().getParent() + "/activity/index.html?username=reader&emailId="
                + ShowStoryTest.USER + "&tabId=11&levelMax=70&lesson_id=1&lesson_name=Cat and Hat"));

        // A zip that lists its files without folder entries is unzipped too.
        Files.walk(page.getParentFile().getParentFile().toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        rezipLessonOne();
        openTab(9);
        assertTrue(page.exists());
    }

    /** Answers the shown question right or wrong through its views, submits it and goes on. */
    private static String answer(StoryExercise exercise, boolean right) {
        // The first child of exercise_choices holds the views of the question now shown.
        View shown = ((ViewGroup) exercise.findViewById(R.id.exercise_choices)).getChildAt(0);
        String layout = exercise.question.getQn_layout();
        // FB layouts, such as FB and FBA, are answered by typing. Right uses the first choice's
        // text; wrong uses "zzz", taken as matching no choice.
        if (layout.startsWith("FB")) {
            String word = right ? exercise.choices.get(0).getChoice() : "zzz";
            ((TextView) shown.findViewById(R.id.enteredText)).setText(word);
        } else {
            ArrayList<View> views = new ArrayList<>();
            ViewGroup group = shown.findViewById(R.id.choices);
            // For MF, views are gathered in choice order by their text, so view i lines up with
            // choices.get(i). Other layouts rely on child order matching choice order.
            if (layout.equals("MF")) {
                for (int i = 0; i < exercise.choices.size(); i++) {
                    group.findViewsWithText(views, exercise.choices.get(i).getChoice(), View.FIND_VIEWS_WITH_TEXT);
                }
            } else {
                for (int i = 0; i < group.getChildCount(); i++) {
                    views.add(group.getChildAt(i));
                }
            }
            for (int i = 0; i < views.size(); i++) {
                // Clicks each view whose correctness equals the wanted answer. MC layouts stop at
                // the first match, so one choice is picked, while CB layouts tick every match. For
                // example, a wrong MCT answer clicks the first wrong choice.
                if ((exercise.choices.get(i).getChoice_correct() == 1) == right) {
                    views.get(i).performClick();
                    if (layout.startsWith("MC")) {
                        break;
                    }
                }
            }
        }
        // Submits, reads the verdict, then moves to the next question, idling after each step so
        // the screen updates.
        shown.findViewById(R.id.submitButton).performClick();
        idle();
        String result = ((TextView) exercise.findViewById(R.id.exercise_result)).getText().toString();
        exercise.findViewById(R.id.exercise_next).performClick();
        idle();
        // Returns the layout plus the verdict, such as "MCT wrong" or "FB right", judged against
        // the exercise_correct string.
        return layout + (result.equals(exercise.getString(R.string.exercise_correct)) ? " right" : " wrong");
    }

    @Test
    public void exerciseOpensAfterTheStoryAsksEachLayoutAndPassesTheTabAndLesson() {
        Activity showStory = ShowStoryTest.lessonOne();
        // The exercise tab starts nothing until the story has been opened. After tab 1 is opened,
        // the same tap gives a StoryExercise.
        assertNull(ShowStoryTest.tapTab(showStory, 3));
        AppRun.open(ShowStoryTest.tapTab(showStory, 1));
        StoryExercise exercise = (StoryExercise) AppRun.open(ShowStoryTest.tapTab(showStory, 3));

        assertEquals(View.VISIBLE, exercise.findViewById(R.id.exercise_hint).getVisibility());
        exercise.findViewById(R.id.exercise_hint).performClick();
        assertTrue(AppRun.visibleText(exercise).contains("It says meow."));
        List<String> answers = new ArrayList<>();
        answers.add(answer(exercise, false));
        // The MCI choices show the lesson zip's pictures; hat.png is in no asset folder.
        ViewGroup pictures = ((ViewGroup) exercise.findViewById(R.id.exercise_choices)).getChildAt(0).findViewById(R.id.choices);
        for (int i = 0; i < pictures.getChildCount(); i++) {
            assertNotNull(((TextView) pictures.getChildAt(i)).getCompoundDrawables()[0]);
        }
        // Answers right at most 7 more times, stopping when the exercise is finished. The expected
        // list shows the missed MCT question asked again at the end, and the result still reads
        // passed with 100.
        for (int i = 0; i < 7 && !exercise.finished; i++) {
            answers.add(answer(exercise, true));
        }
        assertEquals(Arrays.asList("MCT wrong", "MCI right", "FB right", "FBA right", "MF right", "CBT right",
                "CBI right", "MCT right"), answers);
        assertTrue(exercise.finished);
        assertEquals(exercise.getString(R.string.exercise_passed, 100),
                ((TextView) exercise.findViewById(R.id.exercise_result)).getText().toString());
        SQLiteDatabase db = new DatabaseHelper(exercise).getReadableDatabase();
        // group_concat joins every logged answer for question 1. substring(1) drops the first,
        // wrong one and expects exactly one more, correct.
        assertEquals("Y", db.compileStatement("SELECT group_concat(ans_correct, '') FROM user_question_log WHERE qn_id=1 AND user_id='"
                + ShowStoryTest.USER + "'").simpleQueryForString().substring(1));
        // Tab 5 and lesson 1 must both be marked "P". ORDER BY _id DESC takes the latest lesson
        // row.
        assertEquals("P", db.compileStatement("SELECT tab_usage_status FROM user_tab_pass_log WHERE lesson_tab_id=5").simpleQueryForString());
        assertEquals("P", db.compileStatement("SELECT lesson_pass_status FROM user_lesson_pass_log WHERE lesson_id=1 ORDER BY _id DESC").simpleQueryForString());
    }

    @Test
    public void exerciseBelowThePassPercentageFailsTheLessonAndPointsToTheStory() {
        Activity showStory = ShowStoryTest.lesson(2, "The Sun");
        // Lesson 2's tab 1 is its exercise. The FB question comes back after a miss, and the
        // second miss ends the test: one right of two gives 50, below the 70 needed.
        StoryExercise exercise = (StoryExercise) AppRun.open(ShowStoryTest.tapTab(showStory, 1));
        assertEquals("MCT right", answer(exercise, true));
        assertEquals("FB wrong", answer(exercise, false));
        assertEquals("FB wrong", answer(exercise, false));

        assertTrue(exercise.finished);
        assertEquals(exercise.getString(R.string.exercise_failed, 50, 70) + "\n"
                + exercise.getString(R.string.exercise_read_story, "Story"),
                ((TextView) exercise.findViewById(R.id.exercise_result)).getText().toString());
        SQLiteDatabase db = new DatabaseHelper(exercise).getReadableDatabase();
        assertEquals("F", db.compileStatement("SELECT lesson_pass_status FROM user_lesson_pass_log WHERE lesson_id=2").simpleQueryForString());
    }

    /** Lesson 1's level test, opened by a reader placed at level 1. */
    private static StoryExercise levelOneTest() {
        Activity showStory = ShowStoryTest.lessonOne();
        ProfileData profile = new ProfileData(showStory);
        // A profile row for the test user is inserted and its level then set to 1.0, so that tab 7
        // opens lesson 1's level test.
        profile.insertProfile(ShowStoryTest.USER, -1.0, "", -1, "", 1, -1.0);
        profile.updateProfile(ShowStoryTest.USER, 1.0f);
        return (StoryExercise) AppRun.open(ShowStoryTest.tapTab(showStory, 7));
    }

    @Test
    public void levelTestPassMovesTheReaderUpAndShowsTheCertificateToShare() {
        StoryExercise test = levelOneTest();
        ProfileData profile = new ProfileData(test);
        assertEquals("MCT right", answer(test, true));
        assertEquals("MCT right", answer(test, true));

        // Two right MCT answers pass the test and raise the level to 2.0. Following the test's
        // next screen leads to ShareActivity.
        assertEquals(2.0f, profile.getLevelId(ShowStoryTest.USER), 0);
        Activity share = AppRun.follow(test, null);
        assertTrue(share instanceof ShareActivity);
        assertNotNull(((ImageView) share.findViewById(R.id.certificate)).getDrawable());
        assertEquals(ShowStoryTest.USER, ((TextView) share.findViewById(R.id.username)).getText().toString());

        share.findViewById(R.id.shareButtonIV).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must name the level that was passed, "Level 1".
        assertTrue(message, message.contains("Level 1"));
        share.findViewById(R.id.homeButtonIV).performClick();
        assertTrue(share.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // Reopened from its own intent, the share screen's continue button just finishes, starting
        // nothing.
        Activity again = AppRun.open(share.getIntent());
        again.findViewById(R.id.continueButtonIV).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void levelTestFailIsRecordedAndKeepsTheLevel() {
        StoryExercise test = levelOneTest();
        ProfileData profile = new ProfileData(test);
        // Answers wrong at most 6 times, until the test reports finished.
        for (int i = 0; i < 6 && !test.finished; i++) {
            assertEquals("MCT wrong", answer(test, false));
        }
        assertTrue(test.finished);
        assertEquals(1.0f, profile.getLevelId(ShowStoryTest.USER), 0);
        assertNull(shadowOf(test).getNextStartedActivity());
        SQLiteDatabase db = new DatabaseHelper(test).getReadableDatabase();
        // The concatenation must equal exactly "F", so a single failed level row is logged for the
        // user.
        assertEquals("F", db.compileStatement("SELECT group_concat(level_pass_status, '') FROM user_level_pass_log WHERE user_id='"
                + ShowStoryTest.USER + "'").simpleQueryForString());
    }

    /** Taps each card of the grid as bound by its adapter and names the screens they start. */
    private static List<String> tapCards(Activity screen, int gridId) {
        RecyclerView grid = screen.findViewById(gridId);
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<String> started = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Cards are created and bound through the adapter directly, so every item is tapped
            // even if the grid never laid it out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            String title = ((TextView) holder.itemView.findViewById(R.id.cardTitle)).getText().toString();
            holder.itemView.findViewById(R.id.cardView).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The regex strips the package from the class name, and a game_type extra is appended
            // when present, as in "Letter Game: LDGameActivity letters".
            started.add(title + ": " + next.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + (next.hasExtra("game_type") ? " " + next.getStringExtra("game_type") : ""));
        }
        return started;
    }

    @Test
    public void gamesGridCardsStartTheirGamesWithAndWithoutALesson() {
        Activity showStory = ShowStoryTest.lessonOne();
        // Opened from the lesson's screen, the games grid shows the lesson timeline footer.
        Activity games = AppRun.open(new Intent(showStory, GameActivity.class));
        assertEquals(View.VISIBLE, games.findViewById(R.id.timeline_footer).getVisibility());
        assertEquals(Arrays.asList("Word Wheel: WordWheelActivity", "Bingo: BingoMainActivity",
                "Flash Cards: Flashcard_vocabulary_activity", "Drag and Drop: DragDropActivity",
                "Letter Game: LDGameActivity letters"), tapCards(games, R.id.game));

        NavigationView drawer = games.findViewById(R.id.nav_view);
        // Finds the drawer item titled game_name and runs its action, which starts the games
        // screen again without a lesson.
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            if (games.getString(R.string.game_name).equals(String.valueOf(drawer.getMenu().getItem(i).getTitle()))) {
                drawer.getMenu().performIdentifierAction(drawer.getMenu().getItem(i).getItemId(), 0);
            }
        }
        Activity noLesson = AppRun.open(shadowOf(games).getNextStartedActivity());
        assertEquals(View.GONE, noLesson.findViewById(R.id.timeline_footer).getVisibility());
        // Without a lesson, the footer is hidden and the Bingo card starts BingoFryWordsActivity
        // instead.
        assertEquals("Bingo: BingoFryWordsActivity", tapCards(noLesson, R.id.game).get(1));
    }

    @Test
    public void lifeSkillsShowsItsCards() {
        Activity skills = openTab(6);
        RecyclerView grid = skills.findViewById(R.id.life_skills);
        // Tab 6 shows six life-skill cards, one of them naming Wikipedia.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertTrue(AppRun.visibleText(skills).contains("Wikipedia"));
    }

    @Test
    public void zipReadersGiveNothingForAMissingEntry() throws Exception {
        ShowStoryTest.lessonOne();
        String zip = AppRun.app().getString(R.string.download_lesson_zip_file_path,
                AppRun.app().getExternalFilesDir(null).getAbsolutePath(), 1);
        // A present entry gives a result, while a missing video, audio or image entry gives null
        // rather than an exception.
        assertNotNull(ZipFileReader.getVideoFromZip(zip, "lesson_1/video/1.mp4"));
        assertNull(ZipFileReader.getVideoFromZip(zip, "lesson_1/video/9.mp4"));
        assertNull(ZipFileReader.getAudioFromZip(zip, "lesson_1/audio/9/none.mp3"));
        assertNull(ZipFileReader.getImageFromZip(zip, "lesson_1/image/9/none.png"));
    }
}
