package org.prilario.games.wordbingo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.zip.ZipFileReader;

/**
 * The 3x3 bingo board. Each tile shows a word on its colour and hides a prize; the card view's id
 * is the cell index and the prize image's tag its drawable id, as BingoUtils reads them. Once
 * Play is pressed, the current word is called out; tapping its tile reveals the prize, scores and
 * calls the next word, until a row, column or diagonal is complete.
 */
public class BingoItemsAdapter extends RecyclerView.Adapter<BingoViewHolder> {

    /**
     * Cell index to board cell: position 5 is row 5 / 3 = 1, column 5 % 3 = 2.
     */
    private static final int MATRIX_DIMENSION = 3;
    private static final int WORD_POINTS = 10;

    private Context mContext;
    private List<Word_audio_cache> wordList;
    private List<Integer> bgArray;
    private Integer[] prizeArray;
    private TextView txt_score;
    private GameCacheDetails dimen;
    private BingoData bingoData = new BingoData();
    private BingoUtils bingoUtils;
    private BingoDatabaseHelper bingodb;
    /**
     * A cell holds 1 once its tile is found, otherwise 0.
     */
    private int[][] board = new int[MATRIX_DIMENSION][MATRIX_DIMENSION];
    /**
     * A holder is rebound many times, so it is added only once (see onBindViewHolder).
     */
    private ArrayList<BingoViewHolder> allHolders = new ArrayList<>();
    private ArrayList<BingoViewHolder> foundHolders = new ArrayList<>();
    private Random random = new Random();

    public BingoItemsAdapter(Context context, List<Word_audio_cache> wordList, List<Integer> bgArray,
                             Integer[] prizeArray, TextView txt_score, GameCacheDetails dimen, String fromMapScreen) {
        this.mContext = context;
        this.wordList = wordList;
        this.bgArray = bgArray;
        this.prizeArray = prizeArray;
        this.txt_score = txt_score;
        this.dimen = dimen;
        bingoUtils = new BingoUtils(context, wordList, bingoData);
        bingodb = new BingoDatabaseHelper(context);
        // Scoring resumes from the total stored for this user, not from zero.
        bingoData.setBingo_current_score(bingodb.getCurrentScore(dimen.getUserDetails()));
    }

    @Override
    public BingoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_bingo_items, parent, false);
        return new BingoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BingoViewHolder holder, int position) {
        holder.mCardView.setId(position);
        holder.mCardView.setCardBackgroundColor(bgArray.get(position));
        holder.title.setText(wordList.get(position).getWord());
        // A null prize leaves the tag null and the image not set.
        Integer prize = prizeArray[position];
        holder.imagetitle.setTag(prize);
        if (prize != null) {
            holder.imagetitle.setImageResource(prize);
        }
        // Set on every bind, because a reused holder may have shown another cell's state.
        holder.imagetitle.setVisibility(isFound(position) ? View.VISIBLE : View.INVISIBLE);
        if (!allHolders.contains(holder)) {
            allHolders.add(holder);
        }
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is -1 while the holder is unbound, and selectTile ignores
                // negative positions.
                selectTile(holder, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // bgArray and prizeArray are read at the same positions, so each needs at least this many
        // entries. The board has only 9 cells.
        return wordList.size();
    }

    private boolean isFound(int position) {
        return board[position / MATRIX_DIMENSION][position % MATRIX_DIMENSION] == 1;
    }

    /**
     * Taps count only while a game is playing, and only on tiles not found yet.
     */
    private void selectTile(BingoViewHolder holder, int position) {
        if (!Bingo_Display_Tile_Activity.play_flag || position < 0 || isFound(position)) {
            return;
        }
        if (!bingoUtils.checkforCorrectchoose(position)) {
            // A wrong tap only plays a sound; the board, the score and the current word do not
            // change.
            bingoUtils.getSound(3);
            return;
        }
        board[position / MATRIX_DIMENSION][position % MATRIX_DIMENSION] = 1;
        foundHolders.add(holder);
        holder.imagetitle.setVisibility(View.VISIBLE);

        boolean bingo = bingoUtils.checkforBingo(board);
        if (bingo) {
            bingoUtils.showBingoTextAnimation(1);
            // Adds the line's bonus points to bingoData when all its prizes match.
            bingoUtils.setAnimationonbingoline(allHolders, foundHolders);
        }
        // For example, a bonus of 5 gives 15 points. The bonus is reset right after, so it counts
        // only once.
        bingoUtils.scoreCalculate(txt_score, WORD_POINTS + bingoData.getBonus_point());
        bingoData.setBonus_point(0);
        // Each correct tap is logged with status "C", together with the running score.
        bingodb.insertScoreDetails(dimen.getUserDetails(), bingoData.getBingo_current_score(), bingoUtils.getCurrentTime(),
                dimen.getDeviceId(), bingoData.getBonus_id(), Bingo_Display_Tile_Activity.level,
                bingoData.getBingo_word_id(), "C");

        if (bingo) {
            // Clearing play_flag stops taps and leaves no next word called until a new game
            // starts.
            Bingo_Display_Tile_Activity.play_flag = false;
            Bingo_Display_Tile_Activity.play.setText(R.string.word_bingo_next_buttontext);
            bingoUtils.getSound(2);
        } else {
            setselected_audio();
        }
    }

    /**
     * Picks a random word not found yet as the bingo word, and calls it out when a game is
     * playing; before that, the Play button calls it out.
     */
    public void setselected_audio() {
        // Only tiles not found yet can become the next word, so an answered word is never called
        // again.
        ArrayList<Integer> open = new ArrayList<>();
        for (int i = 0; i < wordList.size(); i++) {
            if (!isFound(i)) {
                open.add(i);
            }
        }
        // When every tile is found, the previous word stays current.
        if (open.isEmpty()) {
            return;
        }
        bingoUtils.getWordfromid(wordList.get(open.get(random.nextInt(open.size()))).getWord_id(), wordList);
        if (Bingo_Display_Tile_Activity.play_flag) {
            getCurrentselectedwordagain();
        }
    }

    /**
     * Plays the current word's audio: from the lesson zip's vocabulary tab for a lesson, as the
     * drag-drop game does, or from the assets for the Fry word lists (lesson 0).
     */
    public void getCurrentselectedwordagain() {
        int lessonId = dimen.getLesson_no();
        try {
            if (lessonId != 0) {
                // The db is opened just for this lookup and closed again before the audio plays.
                DatabaseOperations.initDB(mContext);
                int voctabid = DatabaseOperations.getVocTabId(lessonId);
                DatabaseOperations.closeDB();
                FileDescriptor audio = ZipFileReader.getAudioFromZip(
                        mContext.getString(R.string.download_lesson_zip_file_path,
                                mContext.getExternalFilesDir(null).getAbsolutePath(), lessonId),
                        mContext.getString(R.string.download_story_audio_file_path, lessonId, voctabid, bingoData.getBingo_audio()));
                MediaPlayerHandler.playFromNoMedia(audio);
            } else {
                MediaPlayerHandler.playFromAssets(mContext.getAssets().openFd("game/bingo/audio/" + bingoData.getBingo_audio()));
            }
        } catch (Exception e) {
            // When the audio cannot be played, the failure is only logged and the game goes on
            // silently.
            Crashlytics.logException(e);
        }
    }

    /**
     * The path is relative to the assets folder. A missing file is only logged.
     */
    public static void playIntroAudio(Context context, String path) {
        try {
            MediaPlayerHandler.playFromAssets(context.getAssets().openFd(path));
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }
}
