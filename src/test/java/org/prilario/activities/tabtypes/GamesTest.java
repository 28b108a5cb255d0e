/*
 * Plays each game of the games grid end to end under Robolectric. Before every test a reader id is
 * stored in the login prefs. The "Lesson" prefs pick the lesson, with 0 meaning none, and helpers
 * click a card in GameActivity's RecyclerView and follow the screen it starts. Touch, drag and
 * click helpers act on laid-out views the way a finger would, and the main looper is idled or
 * advanced by set times so delayed work runs. Results are read back from views, toasts, the media
 * and speech shadows, and from the app's SQLite tables through count. Other tests call the Bingo
 * and Word Wheel helpers and stores directly to pin down line detection, prize rules and table
 * updates.
 */
package org.prilario.activities.tabtypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.activities.LDGameActivity;
import org.prilario.activities.ShowStory;
import org.prilario.games.dragdrop.DragDropActivity;
import org.prilario.games.flashcard.Flashcard_BackLayoutFragment;
import org.prilario.games.flashcard.Flashcard_vocabulary_activity;
import org.prilario.games.wordbingo.BingoData;
import org.prilario.games.wordbingo.BingoDatabaseHelper;
import org.prilario.games.wordbingo.BingoFryWordsActivity;
import org.prilario.games.wordbingo.BingoUtils;
import org.prilario.games.wordbingo.BingoViewHolder;
import org.prilario.games.wordbingo.Bingo_Display_Tile_Activity;
import org.prilario.games.wordbingo.Color_Word_storage;
import org.prilario.games.wordbingo.GameCacheDetails;
import org.prilario.games.wordwheel.RetrieveDataFromdb;
import org.prilario.games.wordwheel.WordWheelGameView;
import org.prilario.games.wordwheel.WordWheelActivity;
import org.prilario.games.wordwheel.Wordwheel_DisplayQuestion;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.utils.MediaPlayerHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The games of the games grid, each played from its card as a reader plays it. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private static final String READER = "reader@example.com";

    @Before
    public void signedIn() {
        // Runs before each test. It stores the reader id that every query below filters on.
        AppRun.host();
        AppRun.loginPrefs().edit().putString("loginId", READER).apply();
    }

    /** The games grid, with the lesson the reader is in (0: none), and the game its card opens. */
    private static Activity playFromGrid(int lesson, String card) {
        // Both keys are written on each call, so a lesson id left by an earlier call in the same
        // test is replaced. The lesson name is always Cat and Hat.
        AppRun.app().getSharedPreferences("Lesson", Context.MODE_PRIVATE).edit()
                .putInt("lesson_id", lesson).putString("lesson_name", "Cat and Hat").apply();
        Activity grid = AppRun.open(new Intent(AppRun.app(), GameActivity.class));
        click(grid, card);
        return AppRun.follow(grid, null);
    }

    /** Clicks the card that shows the text, scrolled into view. */
    private static void click(Activity screen, String text) {
        // Positions are tried in adapter order, each scrolled into view first, because a
        // RecyclerView only has child views for laid-out items. The first card showing a visible
        // matching text is the one clicked.
        RecyclerView cards = screen.findViewById(R.id.game);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            View view = find(scrollTo(cards, i), text);
            if (view != null) {
                // The matched text is usually a label inside the card. Walking up to the nearest
                // ancestor with an OnClickListener clicks the view that handles the reader's tap.
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                // Idling lets the click's posted work, including any startActivity, finish before
                // the caller follows the started screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the card's text once every position has been scrolled to without a match.
        throw new AssertionError(text + " not shown");
    }

    /** Scrolls the list to the item and lays it out, as a reader's swipe does. */
    private static View scrollTo(RecyclerView list, int position) {
        // scrollToPosition only requests a layout. Measuring at the list's current exact size and
        // laying it out in place makes the layout manager create the item's view, so
        // findViewByPosition returns it instead of null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static View find(View view, String text) {
        // Unlike ShowStoryTest.find, only a VISIBLE TextView matches, so a hidden label with the
        // same words is passed over. Only the TextView's own visibility is checked, not its
        // parents'.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first column of the first row as an int, so it also serves single-value selects
     * such as attempt_count or score. With no rows, moveToFirst is false and getInt throws. The
     * cursor is closed by try-with-resources.
     */
    private static int count(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(AppRun.app()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Touches a choice tile, as a finger starts its drag, and drops it on the word's frame. */
    private static void dragOnto(View tile, View frame) throws Exception {
        long now = SystemClock.uptimeMillis();
        // The down event on the tile is what starts its drag in the game; the drop is then fed
        // straight to the frame's listener.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // View offers no getter for its drag listener, so it is read from View's private
        // mListenerInfo holder.
        View.OnDragListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(frame, "mListenerInfo"), "mOnDragListener");
        // The events go in the framework's order: started, drop, ended. Each carries the tile as
        // its local state.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            listener.onDrag(frame, dragEvent(action, tile));
        }
        // Idling lets the UI work posted by the answer, such as the dialog and score, take effect
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the word's speaker and tells whether its audio was loaded into the player. */
    private static boolean sayWord(DragDropActivity game) {
        View speaker = game.findViewById(R.id.dd_sound_image);
        long now = SystemClock.uptimeMillis();
        MediaPlayerHandler.stop();
        speaker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        speaker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Only the PREPARED state counts, so a player that had already moved on to STARTED would
        // make this false.
        return shadowOf(MediaPlayerHandler.mp).getState() == ShadowMediaPlayer.State.PREPARED;
    }

    /** A drag event as the framework builds it (its factory is hidden). */
    private static DragEvent dragEvent(int action, Object localState) throws Exception {
        // The hidden, overloaded DragEvent.obtain is found by reflection, and the overload with
        // the most parameters is taken.
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) {
                obtain = m;
            }
        }
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean actionSet = false;
        // Arguments are filled by type. The first int gets the action and later ints get 0, floats
        // get 0f, booleans false, and any parameter typed exactly Object gets the local state;
        // every other type stays null. For (int, float, float, Object, ClipDescription, boolean)
        // this gives (action, 0f, 0f, localState, null, false).
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = actionSet ? 0 : action;
                actionSet = true;
            } else if (types[i] == float.class) {
                args[i] = 0f;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == Object.class) {
                args[i] = localState;
            }
        }
        // setAccessible lets the hidden method be called, and the null receiver works because
        // obtain is static.
        obtain.setAccessible(true);
        return (DragEvent) obtain.invoke(null, args);
    }

    /** The choice tile whose frame carries the flag (1: the right picture), scrolled to. */
    private static View tile(DragDropActivity game, int correct) {
        // Each tile's int tag is its flag: 1 for the word's own picture, 0 for another. Tiles are
        // scrolled to one by one because items not laid out have no view to read.
        RecyclerView choices = game.findViewById(R.id.rvTop);
        for (int i = 0; i < choices.getAdapter().getItemCount(); i++) {
            View tile = scrollTo(choices, i);
            if ((int) tile.getTag() == correct) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + correct);
    }

    @Test
    public void dragAndDropScoresTheRightPictureAndTriesAgainOnAWrongOne() throws Exception {
        // With no lesson chosen, the grid's game deals a word with two choice tiles: one tagged 1
        // and one tagged 0.
        DragDropActivity game = (DragDropActivity) playFromGrid(0, "Drag and Drop");
        ImageView word = game.findViewById(R.id.word_img);
        assertNotNull(word.getDrawable());
        assertTrue(sayWord(game));
        assertEquals(2, ((RecyclerView) game.findViewById(R.id.rvTop)).getAdapter().getItemCount());
        View frame = game.findViewById(R.id.frame_layout);

        // A wrong drop shows the try-again dialog and hides the choices. After 3.6 seconds of
        // looper time they are visible again.
        dragOnto(tile(game, 0), frame);
        Dialog tryAgain = ShadowDialog.getLatestDialog();
        assertTrue(tryAgain.isShowing());
        assertEquals(View.GONE, game.findViewById(R.id.rvTop).getVisibility());
        ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, game.findViewById(R.id.rvTop).getVisibility());

        // The right drop also shows a dialog and scores 5. The log now holds one Y row beside the
        // earlier N row, one row for each drop.
        dragOnto(tile(game, 1), frame);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Score: 5", ((TextView) game.findViewById(R.id.dd_textscore)).getText().toString());
        assertEquals(1, count("SELECT count(*) FROM drag_drop_userlog WHERE user_id=? AND correct_answer='Y'", READER));
        assertEquals(1, count("SELECT count(*) FROM drag_drop_userlog WHERE user_id=? AND correct_answer='N'", READER));

        // Another 3.56 seconds later the choices are shown again, still two tiles.
        ShadowLooper.idleMainLooper(3560, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, game.findViewById(R.id.rvTop).getVisibility());
        assertEquals(2, ((RecyclerView) game.findViewById(R.id.rvTop)).getAdapter().getItemCount());
        // Stopped (home, screen off), the game logs no answer again.
        ReflectionHelpers.callInstanceMethod(game, "onStop");
        assertEquals(2, count("SELECT count(*) FROM drag_drop_userlog WHERE user_id=?", READER));

        // Reopened, the game goes on from the score the right answer reached.
        game = (DragDropActivity) playFromGrid(0, "Drag and Drop");
        // The reopened game shows Score: 5, the score reached before it was left.
        assertEquals("Score: 5", ((TextView) game.findViewById(R.id.dd_textscore)).getText().toString());
    }

    @Test
    public void dragAndDropWithoutWordsSaysAllArePlayed() {
        // Lesson 2 offers this game no words, so it shows the all-played toast and hides the word
        // image.
        DragDropActivity game = (DragDropActivity) playFromGrid(2, "Drag and Drop");
        assertEquals("Congratz! You Played All Words", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, game.findViewById(R.id.word_img).getVisibility());
    }

    /** Opens the screen the app started last. */
    private static Activity next() {
        // getNextStartedActivity removes the intent it returns, so two calls in a row open two
        // different starts.
        return AppRun.open(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    /** The lesson's zip where its download leaves it (the host's part of a download). */
    private static void downloaded(int lesson) throws Exception {
        // The zip is placed under the app's external files directory, where a download leaves it,
        // with its parent folders made first. Files.copy with no options throws if the file
        // already exists.
        File zip = new File(AppRun.app().getExternalFilesDir(null), "Download/.nomedia/lessons/lesson_" + lesson + ".zip");
        zip.getParentFile().mkdirs();
        try (InputStream in = AppRun.app().getAssets().open("lessons/lesson_" + lesson + ".zip")) {
            Files.copy(in, zip.toPath());
        }
    }

    @Test
    public void lessonPlaysDragAndDropFromItsTabAndBingoFromTheGrid() throws Exception {
        downloaded(1);
        AppRun.app().getSharedPreferences("Lesson", Context.MODE_PRIVATE).edit().putInt("lesson_id", 1).apply();
        ShowStory lesson = (ShowStory) AppRun.open(new Intent(AppRun.app(), ShowStory.class));
        ListView tabs = lesson.findViewById(R.id.lessonItems);
        // Every row whose freshly built view shows Drag and Drop gets an item click; the loop does
        // not stop at the first one.
        for (int i = 0; i < tabs.getCount(); i++) {
            View tab = tabs.getAdapter().getView(i, null, tabs);
            if (find(tab, "Drag and Drop") != null) {
                tabs.performItemClick(tab, i, tabs.getItemIdAtPosition(i));
            }
        }
        DragDropActivity game = (DragDropActivity) AppRun.follow(lesson, null);
        assertNotNull(((ImageView) game.findViewById(R.id.word_img)).getDrawable());
        assertTrue(sayWord(game));
        dragOnto(tile(game, 1), game.findViewById(R.id.frame_layout));
        // Played from lesson 1's tab, a right answer shows Score: 10, where the grid with no
        // lesson gave Score: 5. The log row records lesson 1 and word 3.
        assertEquals("Score: 10", ((TextView) game.findViewById(R.id.dd_textscore)).getText().toString());
        assertEquals(1, count("SELECT count(*) FROM drag_drop_userlog WHERE lesson_id=1 AND word_id=3 AND correct_answer='Y'"));

        // The bingo intro video was shown on an earlier visit.
        AppRun.app().getSharedPreferences("Game_Bingo_video", Context.MODE_PRIVATE).edit()
                .putBoolean("bingo_intro", false).apply();
        // With the intro marked as seen and lesson 1 chosen, the grid's Bingo card opens the board
        // itself, where lesson 0 gets the Fry word list.
        Activity board = playFromGrid(1, "Bingo");
        assertTrue(board instanceof Bingo_Display_Tile_Activity);
        String shown = AppRun.visibleText(board);
        // A line break is required after each of the nine words, so "cats" alone would not pass
        // for "cat".
        for (String word : new String[]{"cat", "hat", "bat", "mat", "sun", "run", "fun", "bun", "dog"}) {
            assertTrue(shown, shown.contains(word + "\n"));
        }
        board.findViewById(R.id.play_button).performClick();
        // The play button loads the called word's audio into the shared player.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(MediaPlayerHandler.mp).getState());
    }

    @Test
    public void flashCardIsSpokenFlippedAndAnswered() throws Exception {
        Activity game = playFromGrid(0, "Flash Cards");
        assertTrue(game instanceof Flashcard_vocabulary_activity);
        View card = game.findViewById(R.id.cardContainer);
        String shown = AppRun.visibleText(game);
        // The card's three texts appear as consecutive lines of the visible text.
        assertTrue(shown, shown.contains("cat\nkat\nThe cat sat on a mat."));

        // The reader's speech locale from the settings is the one the card is spoken in.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putString(game.getString(R.string.locale_key), "en_US").apply();
        // The speech locale is written just before the tap and is read when the card is spoken:
        // "en_US" leads to Locale.US.
        card.findViewById(R.id.soundImage).performClick();
        TextToSpeech speaker = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull("the speaker never started", speaker);
        assertEquals("cat", shadowOf(speaker).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(speaker).getCurrentLanguage());

        card.findViewById(R.id.flash_hint_front_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the hint button and an idle, the back of the card shows the word's hint.
        assertEquals("It says meow.", ((TextView) card.findViewById(R.id.texthintBack)).getText().toString());

        RadioGroup choices = game.findViewById(R.id.choices);
        // Of the three radio choices, only the one reading "an animal" is clicked.
        assertEquals(3, choices.getChildCount());
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (((RadioButton) choices.getChildAt(i)).getText().toString().equals("an animal")) {
                choices.getChildAt(i).performClick();
            }
        }
        assertEquals("correct", ShadowToast.getTextOfLatestToast());
        // A right answer shows "correct", sets the corrected counter to 1, and stores one row for
        // word 1 with chose_option_status 1 and attempt_count 1.
        assertEquals("1", ((TextView) game.findViewById(R.id.bottom_icon_corrected_textView)).getText().toString());
        assertEquals(1, count("SELECT count(*) FROM flash_log_master WHERE username=? AND word_id=1 AND chose_option_status=1", READER));
        assertEquals(1, count("SELECT attempt_count FROM flash_log_master WHERE username=? AND word_id=1", READER));
        // Taps on other choices while the next card loads are not taken as answers.
        for (int i = 0; i < choices.getChildCount(); i++) {
            tap(choices.getChildAt(i));
        }
        // No row has status 0, so none of the three later taps was logged as a wrong answer.
        assertEquals(0, count("SELECT count(*) FROM flash_log_master WHERE username=? AND chose_option_status=0", READER));
        // Polls up to 40 times, sleeping 50 ms of real time and running the main looper after each
        // sleep. This gives the next card about 2 seconds to show its sentence.
        for (int i = 0; i < 40 && !AppRun.visibleText(game).contains("The sun is hot."); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppRun.visibleText(game).contains("The sun is hot."));

        // A back card with no word list (as restored after the process ended) shows no hint.
        Flashcard_BackLayoutFragment back = new Flashcard_BackLayoutFragment();
        // An empty word list stands for the restored fragment; the hint text must come out as the
        // empty string.
        back.setWord_details(new ArrayList<>());
        game.getFragmentManager().beginTransaction().replace(R.id.cardContainer, back).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) game.findViewById(R.id.texthintBack)).getText().toString());
    }

    /** Touches the view as a finger does. */
    private static void tap(View view) {
        // The down and up share one downTime, and the up comes 50 ms later, so the view sees a
        // short tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks tiles as a reader who listens does: each tap on a word not called does nothing. */
    private static int playUntilBingo(Activity board) {
        RecyclerView tiles = board.findViewById(R.id.word_bingo);
        Button play = board.findViewById(R.id.play_button);
        int picks = 0;
        // Rounds run until the play button reads Next; the caller then checks that a line was
        // made.
        while (!play.getText().toString().equals("Next")) {
            boolean hit = false;
            // Only tiles whose prize image is still hidden are tried, in child order. A click on a
            // word that was not called leaves the prize hidden, so the search moves on until one
            // tile reveals its prize, which ends the round.
            for (int i = 0; i < tiles.getChildCount() && !hit; i++) {
                View prize = tiles.getChildAt(i).findViewById(R.id.tile_image);
                if (prize.getVisibility() != View.VISIBLE) {
                    tiles.getChildAt(i).performClick();
                    hit = prize.getVisibility() == View.VISIBLE;
                }
            }
            // Each round must find the called word among the unfound tiles, and the board must
            // finish within 7 picks. picks is incremented inside the assertion itself.
            assertTrue("no tile was the called word", hit);
            assertTrue(++picks <= 7);
        }
        return picks;
    }

    private static boolean[] found(Activity board) {
        RecyclerView tiles = board.findViewById(R.id.word_bingo);
        // Reads nine child views in order, so all nine tiles must be laid out. Index i stands for
        // row i / 3 and column i % 3.
        boolean[] found = new boolean[9];
        for (int i = 0; i < 9; i++) {
            found[i] = tiles.getChildAt(i).findViewById(R.id.tile_image).getVisibility() == View.VISIBLE;
        }
        return found;
    }

    @Test
    public void bingoFromTheFryListCallsWordsUntilALineAndDealsTheNextBoard() {
        Activity fry = playFromGrid(0, "Bingo");
        assertTrue(fry instanceof BingoFryWordsActivity);
        // The first card of the Fry list gets a touch down and up rather than a performClick.
        View card = ((RecyclerView) fry.findViewById(R.id.game)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Activity board = next();
        // The board opens first, marked as started from the main list, and the next queued start
        // is its Bingo intro video.
        assertEquals("true", board.getIntent().getStringExtra("FROM_MAIN"));
        Intent video = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("Bingo", video.getStringExtra("video_type"));
        // Back from the playing video: the board no longer counts a video as playing.
        Activity popup = AppRun.open(video);
        shadowOf(Looper.getMainLooper()).idle();
        popup.onBackPressed();
        // Backing out of the video popup must clear the board's static isVideoPlaying flag.
        assertFalse(Bingo_Display_Tile_Activity.isVideoPlaying);

        Button play = board.findViewById(R.id.play_button);
        play.performClick();
        // After one click the play button reads Replay, and the called word's audio is prepared.
        assertEquals("Replay", play.getText().toString());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(MediaPlayerHandler.mp).getState());

        int picks = playUntilBingo(board);
        boolean[] f = found(board);
        boolean line = false;
        // For i = 1 the checks are row 3, 4, 5 and column 1, 4, 7. The diagonals are 0, 4, 8 and
        // 2, 4, 6.
        for (int i = 0; i < 3; i++) {
            line |= f[3 * i] && f[3 * i + 1] && f[3 * i + 2];
            line |= f[i] && f[i + 3] && f[i + 6];
        }
        line |= f[0] && f[4] && f[8] || f[2] && f[4] && f[6];
        assertTrue(line);
        // Every prize of a first board is a coin bag (rate 1): each line the last pick made wins one.
        int coins = Integer.parseInt(((TextView) board.findViewById(R.id.coin_bag)).getText().toString());
        assertTrue(coins >= 1);
        // Each pick is worth 10 points and each coin 1, so 4 picks and 1 coin read Score: 41. The
        // log holds one C row per pick.
        assertEquals("Score: " + (10 * picks + coins), ((TextView) board.findViewById(R.id.bingotextScore)).getText().toString());
        assertEquals(picks, count("SELECT count(*) FROM BingoScoreBoard WHERE user_name=? AND word_answer_status='C'", READER));

        // Two seconds after the line, the next-game button appears.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Button nextGame = board.findViewById(R.id.bingo_nextgame);
        assertEquals(View.VISIBLE, nextGame.getVisibility());
        nextGame.performClick();
        Activity second = next();
        // The second board carries the score and coins over. Its label reads "Score " with no
        // colon, unlike the first board's.
        assertEquals("Score " + (10 * picks + coins), ((TextView) second.findViewById(R.id.bingotextScore)).getText().toString());
        assertEquals(String.valueOf(coins), ((TextView) second.findViewById(R.id.coin_bag)).getText().toString());
    }

    @Test
    public void bingoPrizesUnlockAtTheirScore() {
        // A stored score of 20 for this reader makes the board show the gold-unlocked toast when
        // it opens.
        new BingoDatabaseHelper(AppRun.app()).insertScoreDetails(READER, 20, "", "", "", 1, "1", "C");
        Activity board = AppRun.open(new Intent(AppRun.app(), Bingo_Display_Tile_Activity.class));
        assertEquals(AppRun.app().getString(R.string.toast_gold_unlocked), ShadowToast.getTextOfLatestToast());
        RecyclerView tiles = board.findViewById(R.id.word_bingo);
        int coins = 0, silver = 0, gold = 0;
        for (int i = 0; i < 9; i++) {
            // Each tile's image tag is the drawable id of its prize. With gold unlocked, the nine
            // tiles hold 7 coin bags, 1 silver and 1 gold.
            int prize = (int) tiles.getChildAt(i).findViewById(R.id.tile_image).getTag();
            coins += prize == R.drawable.coin_bag ? 1 : 0;
            silver += prize == R.drawable.silver ? 1 : 0;
            gold += prize == R.drawable.gold ? 1 : 0;
        }
        assertEquals(Arrays.asList(7, 1, 1), Arrays.asList(coins, silver, gold));

        // After the toasts are reset, a second board shows no toast at all, so the unlock message
        // appears only once.
        ShadowToast.reset();
        AppRun.open(new Intent(AppRun.app(), Bingo_Display_Tile_Activity.class));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void wordWheelSpinsToAWordWhoseRhymesWinItsPrize() {
        Activity wheel = playFromGrid(1, "Word Wheel");
        assertTrue(wheel instanceof WordWheelActivity);
        View spin = wheel.findViewById(R.id.button2);
        spin.performClick();
        // The first spin runs for 5 seconds of looper time and leaves the button reading NEXT. The
        // second click opens the question for the word it landed on.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("NEXT", ((TextView) wheel.findViewById(R.id.start)).getText().toString());
        spin.performClick();
        Activity question = AppRun.follow(wheel, null);
        assertTrue(question instanceof Wordwheel_DisplayQuestion);

        String word = ((TextView) question.findViewById(R.id.Text_main_Word)).getText().toString().toLowerCase();
        // The rhyme group is chosen by a substring test. For example, "hat" lies in the first
        // list, so cat, hat, bat and mat are picked; a word not found there gets the sun group.
        String rhymes = "cat,hat,bat,mat".contains(word) ? "cat,hat,bat,mat" : "sun,run,fun,bun";
        answer(question, rhymes.split(","));
        assertTrue(AppRun.visibleText(question).contains("Great! All your answers are right."));
        // All four rhymes score 1. Three seconds later the coin prize shows 1, and the log has a Y
        // row for lesson 1 with bonus b_1.
        assertEquals("1", ((TextView) question.findViewById(R.id.B_Text_Score)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("1", ((TextView) question.findViewById(R.id.coin_bag)).getText().toString());
        assertEquals(1, count("SELECT count(*) FROM word_wheel_log WHERE user_id=? AND answer_status='Y' AND lesson_id=1 AND bonus_id='b_1'", READER));

        // Submitting from the finished question goes back to the wheel.
        question.findViewById(R.id.Button_submit).performClick();
        assertEquals(WordWheelActivity.class.getName(),
                shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wordWheelStoreAndViewWorkOnTheirOwn() {
        RetrieveDataFromdb store = new RetrieveDataFromdb(AppRun.app(), READER);
        // getMaxScoretoLevelUp(1) is only called and its result is not checked. Lesson 1 must give
        // the wheel 8 words.
        store.getMaxScoretoLevelUp(1);
        assertEquals(8, store.getWords(1).size());
        // Inflated from a layout, the wheel draws its rim before it has words.
        new WordWheelGameView(AppRun.app(), null).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    /** Selects the options that show these words and submits them. */
    private static void answer(Activity question, String... picks) {
        // Options are found by the plain ids 1 to 8 rather than by R ids, and ids with no button
        // are skipped.
        for (int id = 1; id <= 8; id++) {
            Button option = question.findViewById(id);
            if (option != null && Arrays.asList(picks).contains(option.getText().toString())) {
                option.performClick();
            }
        }
        question.findViewById(R.id.Button_submit).performClick();
    }

    @Test
    public void wordWheelAnswerNeedsEveryRhymeAndNoOtherWord() {
        // Each case is the expected message followed by the picks: all four rhymes plus a wrong
        // word, one rhyme alone, and a wrong word alone. None of them earns a point.
        String[][] cases = {
                {"Good try! Some answers are right.", "cat", "hat", "bat", "mat", "sun"},
                {"Find the other right answers.", "hat"},
                {"Try again! None of the answers are right.", "dog"}};
        for (String[] c : cases) {
            // The question is opened directly for the word cat in lesson 0, with every extra
            // passed as a String, so no spin is needed.
            Intent spun = new Intent(AppRun.app(), Wordwheel_DisplayQuestion.class).putExtra("word", "cat")
                    .putExtra("word_id", "1").putExtra("spin_time", "now").putExtra("bonus_name", "coin_bag")
                    .putExtra("lesson_id", "0");
            Activity question = AppRun.open(spun);
            answer(question, Arrays.copyOfRange(c, 1, c.length));
            assertTrue(c[0], AppRun.visibleText(question).contains(c[0]));
            assertEquals("0", ((TextView) question.findViewById(R.id.B_Text_Score)).getText().toString());
        }
        // Each of the three wrong answers logs one N row, and the b_1 bonus count stays at 0.
        assertEquals(3, count("SELECT count(*) FROM word_wheel_log WHERE user_id=? AND answer_status='N'", READER));
        assertEquals(0, count("SELECT bonus_count FROM BingoBonusTable WHERE bonusid='b_1'"));
    }

    @Test
    public void bingoLineIsARowColumnOrDiagonal() {
        BingoData data = new BingoData();
        BingoUtils rules = new BingoUtils(AppRun.app(), new ArrayList<>(), data);
        // checkforBingo takes a 3x3 grid with 1 for found cells and records the line it finds in
        // the BingoData: the middle column gives column 1, the middle row gives row 1.
        assertTrue(rules.checkforBingo(new int[][]{{0, 1, 0}, {0, 1, 0}, {0, 1, 0}}));
        assertEquals(1, data.getColumnno());
        assertTrue(rules.checkforBingo(new int[][]{{0, 0, 0}, {1, 1, 1}, {0, 0, 0}}));
        assertEquals(1, data.getCheckrowno());
        assertTrue(rules.checkforBingo(new int[][]{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}));
        assertTrue(rules.checkforBingo(new int[][]{{0, 0, 1}, {0, 1, 0}, {1, 0, 0}}));
        // Six found cells with no full row, column or diagonal are not a bingo.
        assertEquals(false, rules.checkforBingo(new int[][]{{1, 1, 0}, {1, 0, 1}, {0, 1, 1}}));

        // A last pick that ends a row and both diagonals lights all three lines.
        rules = new BingoUtils(AppRun.app(), new ArrayList<>(), new BingoData());
        // A fresh BingoUtils and BingoData keep earlier checks from carrying over. This grid
        // completes row 2 and both diagonals.
        assertTrue(rules.checkforBingo(new int[][]{{1, 0, 1}, {0, 1, 0}, {1, 1, 1}}));
        // Each cell's card id and image tag are both set to its index i.
        ArrayList<BingoViewHolder> cells = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            cells.add(new BingoViewHolder(LayoutInflater.from(AppRun.app()).inflate(R.layout.cardview_bingo_items, null)));
            cells.get(i).mCardView.setId(i);
            cells.get(i).imagetitle.setTag(i);
        }
        // Row 2 is cells 6, 7, 8 and the diagonals are 0, 4, 8 and 2, 4, 6. So cells 0, 2, 4, 6,
        // 7, 8 get an animation, and only 1, 3 and 5 do not.
        rules.setAnimationonbingoline(cells, cells);
        for (int i = 0; i < 9; i++) {
            assertEquals(String.valueOf(i), i != 1 && i != 3 && i != 5, cells.get(i).mCardView.getAnimation() != null);
        }
    }

    @Test
    public void bingoStoresUpdateTheRowsTheyNameAndFillEveryBoard() {
        BingoDatabaseHelper bingo = new BingoDatabaseHelper(AppRun.app());
        bingo.insertScoreDetails(READER, 10, "", "", "", 1, "1", "C");
        bingo.insertScoreDetails(READER, 20, "", "", "", 1, "2", "C");
        // The update names word 1, so only that row changes to 15 and word 2 keeps its 20.
        bingo.updateTableScoredetails(15, READER, "", "1", "", "C");
        assertEquals(15, count("SELECT score FROM BingoScoreBoard WHERE user_name=? AND word_id='1'", READER));
        assertEquals(20, count("SELECT score FROM BingoScoreBoard WHERE user_name=? AND word_id='2'", READER));

        // A bonus table seeded afresh counts the prizes it is bumped for.
        SQLiteDatabase db = new DatabaseHelper(AppRun.app()).getWritableDatabase();
        // The bonus rows are deleted and the table is seeded again; one silver bump then reads
        // back as a count of 1 under b_2.
        db.execSQL("DELETE FROM BingoBonusTable");
        bingo.createBonusTable();
        bingo.updateBonusDetails("silver");
        assertEquals(1, bingo.getBonusDetails("b_2"));

        // Small shares, each rounded up to one prize, still give every tile a prize.
        db.execSQL("INSERT INTO game_score_prizedisplay_relation VALUES (50,'L',90,5,5,0,0,0)");
        // No tile of the nine may be left without a prize.
        assertFalse(Arrays.asList(bingo.getImageArray(50, 9, 0, AppRun.app().getSharedPreferences("unlock_state", 0))).contains(null));

        // Lesson 3, as the first board of a new process, and a sixteen-tile board.
        ReflectionHelpers.setStaticField(GameCacheDetails.class, "matrix_tile_dimension_value", 0);
        AppRun.app().getSharedPreferences("Lesson", Context.MODE_PRIVATE).edit().putInt("lesson_id", 3).apply();
        assertEquals(3, new GameCacheDetails(AppRun.app()).getMatrix_tile_dimension_value());
        // A sixteen-tile board gets sixteen colours.
        assertEquals(16, new Color_Word_storage(AppRun.app(), 16, 1, READER).getColors().length);
    }

    @Test
    public void letterGameShowsItsPage() {
        Activity game = playFromGrid(0, "Letter Game");
        assertTrue(game instanceof LDGameActivity);
        // The letter game loads a bundled asset page whose query carries the reader as username
        // and emailId, the letters tab and a levelMax of 2.
        String page = shadowOf((WebView) game.findViewById(R.id.webview_htmlcontent)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///android_asset/game/LD/letters/index.html?username="));
        assertTrue(page, page.contains("&emailId=" + READER + "&tabId=letters&levelMax=2&"));
    }
}
