/*
 * Runs the board logic for a 3×3 word bingo round: checkforBingo scans a grid of marks for
 * complete rows, columns and diagonals, and setAnimationonbingoline then highlights the cards on
 * those lines and awards a bonus when all three cards of a line carry the same prize image. Found
 * lines pass between the two through bingoData (row and column numbers) and the digonal and
 * antidigonal fields, so checkforBingo must run first on the same instance. Other helpers check a
 * chosen word, resolve a word id, update the score, play asset sounds and animate static views of
 * Bingo_Display_Tile_Activity.
 */
package org.prilario.games.wordbingo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.prilario.reading.R;
import org.prilario.utils.MediaPlayerHandler;

public class BingoUtils {
    /**
     * Word list from the three-argument constructor; checkforCorrectchoose indexes it by card
     * position.
     */
    private List<Word_audio_cache> bingo_wordarray;
    /**
     * Side of the square board; cell r,c is numbered r*3+c, and that number is compared with each
     * card view's id.
     */
    private int MATRIX_DIMENSION = 3;
    /**
     * Set when a completed line's three prizes match; nothing here clears them, so once true on an
     * instance they keep the win display on in later showanimation calls.
     */
    private boolean is_prizeitem_same_row = false;
    private boolean is_prizeitem_same_col = false;
    private boolean is_prizeitem_same_dig1 = false;
    private boolean is_prizeitem_same_dig0 = false;
    private Context mContext;
    private boolean gameover = false;
    private boolean correctchoose = false;
    private BingoData bingoData;
    private BingoDatabaseHelper bingodb;
    /**
     * Prize drawable of the most recently visited card in setAnimationonbingoline; the
     * animation-end listener shows it after the whole scan.
     */
    private int drawableid;
    private String bonus_id;
    private boolean rowflag = false;
    private boolean colflag = false;
    private boolean cardselect = false;
    /**
     * -1 until checkforBingo finds the main diagonal complete, then 0; antidigonal likewise goes
     * from -1 to 1 for the other diagonal.
     */
    private int digonal = -1;
    private int antidigonal = -1;

    /**
     * Only this constructor sets the word list, bingoData and the database helper, so every method
     * that uses them needs an instance built here.
     */
    public BingoUtils(Context mContext, List<Word_audio_cache> bingo_wordarray, BingoData bingoData){
        this.mContext =mContext;
        this.bingo_wordarray=bingo_wordarray;
        this.bingoData=bingoData;
        bingodb = new BingoDatabaseHelper(mContext);
    }

    /**
     * Leaves bingoData, bingodb and the word list null, so only helpers that need just the
     * context, such as getSound or getCurrentTime, work on such an instance.
     */
    public BingoUtils(Context mContext) {
        this.mContext =mContext;

    }

    /**
     * Maps a prize drawable to its bonus key, bumps that prize's counter on screen and in the
     * database, and stores the key in bingoData. An id matching none of the six cases changes no
     * counter and leaves bonus_id at its previous value.
     */
    private String getBonus_id(int imageid){
        switch (imageid) {
            case R.drawable.coin_bag: bonus_id="coin_bag";addBonus_TextValue(Bingo_Display_Tile_Activity.coin_bag,bonus_id);
                break;
            case R.drawable.diamond: bonus_id="diamond";addBonus_TextValue(Bingo_Display_Tile_Activity.diamond,bonus_id);
                break;
            case R.drawable.gold:bonus_id="gold"; addBonus_TextValue(Bingo_Display_Tile_Activity.gold,bonus_id);
                break;
            case R.drawable.magic_chest:bonus_id="magic_chest"; addBonus_TextValue(Bingo_Display_Tile_Activity.jackpot,bonus_id);
                break;
            case R.drawable.platinum:bonus_id="platinum"; addBonus_TextValue(Bingo_Display_Tile_Activity.platinum,bonus_id);
                break;
            case R.drawable.silver: bonus_id="silver";addBonus_TextValue(Bingo_Display_Tile_Activity.silver,bonus_id);
                break;
        }
        bingoData.setBonus_id(bonus_id);
        return bonus_id;
    }

    /**
     * The counter text must hold a plain integer or parseInt throws; for example "4" becomes "5"
     * before the zoom and the database update.
     */
    private void addBonus_TextValue(TextView textview,String bonus_id){
        int cntvalue = Integer.parseInt(textview.getText().toString());
        cntvalue++;
        textview.setText(String.valueOf(cntvalue));
        zoomAnimation(textview);
        bingodb.updateBonusDetails(bonus_id);
    }

    /**
     * Loads both animations from resources and starts them in turn on the same view.
     */
    private void zoomAnimation(TextView textview){
        //zoom_in animation
        Animation zoomIn = AnimationUtils.loadAnimation(mContext, R.anim.zoom_in);
        textview.startAnimation(zoomIn);
        //zoom_out animation
        Animation zoomOut = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out);
        textview.startAnimation(zoomOut);

    }
    /**
     * Disables every stored card, then for each recorded line collects the prize tags of its three
     * cards, adds the database bonus rate when they all match, and animates each card of the line.
     * A negative row or column number, or an unset diagonal field, skips that line; any exception
     * is logged and ends the method.
     */
    public void setAnimationonbingoline(ArrayList<BingoViewHolder> bingoViewHolderList_store, ArrayList<BingoViewHolder> bingoViewHolderArrayList){

        try {
            PrizeItemStorage prizeItemStorage = new PrizeItemStorage(MATRIX_DIMENSION);

            int colindexcount = 0,rowindexcount = 0,digindex1count = 0, digindex2count =0;
            for (int i = 0; i < bingoViewHolderList_store.size(); i++) {
                bingoViewHolderList_store.get(i).mCardView.setClickable(false);
            }

            int rowno = bingoData.getCheckrowno();
            int colno = bingoData.getColumnno();
            int[] checkcolId = new int[MATRIX_DIMENSION];
            int[] checkrowId = new int[MATRIX_DIMENSION];
            int[] checkdig = new int[MATRIX_DIMENSION];
            if (colno >= 0) {
                colindexcount = 0;
                for (int i = 0; i < bingoViewHolderArrayList.size(); i++) {
                    for (int j = 0; j < MATRIX_DIMENSION; j++) {
                        // Column cells are colno, colno+3 and colno+6; for colno 1 the ids sought
                        // are 1, 4 and 7.
                        checkcolId[j] = (j * MATRIX_DIMENSION) + colno;
                        if (checkcolId[j] == bingoViewHolderArrayList.get(i).mCardView.getId()) {
                            drawableid = (int) bingoViewHolderArrayList.get(i).imagetitle.getTag();
                            prizeItemStorage.columnprize[colindexcount] = drawableid;
                            colindexcount++;
                            // The equality test runs only once the third card of the line has been
                            // stored.
                            if (colindexcount == MATRIX_DIMENSION) {
                                is_prizeitem_same_col = prizeItemStorage.isAllEqual_column();
                                if (is_prizeitem_same_col) {
                                    bonus_id=getBonus_id(drawableid);
                                    // Adds this prize's rate from the database to the running
                                    // bonus total kept in bingoData.
                                    int sum_bonus_value = bingoData.getBonus_point() + bingodb.getBonusRate(bonus_id);
                                    bingoData.setBonus_point(sum_bonus_value);
                                }
                            }
                            // Runs for every card on the line, whether or not the prizes match.
                            showanimation(i,bingoViewHolderArrayList);
                        }
                    }
                }
            }
            if (rowno >= 0) {
                rowindexcount = 0;
                for (int i = 0; i < bingoViewHolderArrayList.size(); i++) {
                    for (int j = 0; j < MATRIX_DIMENSION; j++) {
                        // Row cells are consecutive; for rowno 2 the ids are 6, 7 and 8.
                        checkrowId[j] = (rowno * MATRIX_DIMENSION) + j;
                        if (checkrowId[j] == bingoViewHolderArrayList.get(i).mCardView.getId()) {
                            drawableid = (int) bingoViewHolderArrayList.get(i).imagetitle.getTag();
                            prizeItemStorage.rowprize[rowindexcount] = drawableid;
                            rowindexcount++;
                            if (rowindexcount == MATRIX_DIMENSION) {
                                is_prizeitem_same_row = prizeItemStorage.isAllEqual_row();
                                if (is_prizeitem_same_row) {
                                    bonus_id=getBonus_id(drawableid);
                                    int sum_bonus_value = bingoData.getBonus_point() + bingodb.getBonusRate(bonus_id);
                                    bingoData.setBonus_point(sum_bonus_value);
                                }
                            }
                            showanimation(i,bingoViewHolderArrayList);

                        }
                    }
                }
            }

            // digonal and antidigonal are set by checkforBingo on this same instance, so that must
            // run first.
            if (digonal == 0) {
                digindex1count = 0;
                for (int i = 0; i < bingoViewHolderArrayList.size(); i++) {
                    for (int j = 0; j < MATRIX_DIMENSION; j++) {
                        // Main diagonal ids are j*3+j, giving 0, 4 and 8.
                        checkdig[j] = (j * MATRIX_DIMENSION)+j;
                        if (checkdig[j] == bingoViewHolderArrayList.get(i).mCardView.getId()) {
                            drawableid = (int) bingoViewHolderArrayList.get(i).imagetitle.getTag();
                            prizeItemStorage.dig1[digindex1count] = drawableid;
                            digindex1count++;
                            if (digindex1count == MATRIX_DIMENSION) {
                                is_prizeitem_same_dig0 = prizeItemStorage.isAllEqual_dig0();
                                if (is_prizeitem_same_dig0) {
                                    bonus_id=getBonus_id(drawableid);
                                    int sum_bonus_value = bingoData.getBonus_point() + bingodb.getBonusRate(bonus_id);
                                    bingoData.setBonus_point(sum_bonus_value);
                                }
                            }
                            showanimation(i,bingoViewHolderArrayList);
                        }
                    }
                }
            }
            if (antidigonal == 1) {
                digindex2count = 0;
                for (int i = 0; i < bingoViewHolderArrayList.size(); i++) {
                    for (int j = 0; j < MATRIX_DIMENSION; j++) {
                        // Anti-diagonal ids are (j+1)*2, giving 2, 4 and 6, the cells where row
                        // plus column equals 2.
                        checkdig[j] = ((j + 1) * (MATRIX_DIMENSION-1));
                        if (checkdig[j] == bingoViewHolderArrayList.get(i).mCardView.getId()) {
                            drawableid = (int) bingoViewHolderArrayList.get(i).imagetitle.getTag();
                            prizeItemStorage.dig2[digindex2count] = drawableid;
                            digindex2count++;
                            if (digindex2count == MATRIX_DIMENSION) {
                                is_prizeitem_same_dig1 = prizeItemStorage.isAllEqual_dig1();
                                if (is_prizeitem_same_dig1) {
                                    bonus_id=getBonus_id(drawableid);
                                    int sum_bonus_value = bingoData.getBonus_point() + bingodb.getBonusRate(bonus_id);
                                    bingoData.setBonus_point(sum_bonus_value);
                                }
                            }
                            showanimation(i,bingoViewHolderArrayList);
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("setAnimationonbingoline",e.toString());
        }
    }



    /**
     * Gives the card at id_pos a rounded, outlined background and rotates it; when the rotation
     * ends, shows the win message and prize image if any line matched, and re-enables the next and
     * play controls.
     */
    private void showanimation(int id_pos,ArrayList<BingoViewHolder> bingoViewHolderArrayList){
        try {

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.rgb(223, 238, 255));
            shape.setCornerRadius(60);
            shape.setStroke(3, Color.BLACK);
            bingoViewHolderArrayList.get(id_pos).mCardView.setBackground(shape);


            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotateanim);
            bingoViewHolderArrayList.get(id_pos).mCardView.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // The flags and drawableid are read when the animation ends, so they
                        // reflect the finished line scan, not the state when this card began
                        // animating.
                        if (is_prizeitem_same_row || is_prizeitem_same_col || is_prizeitem_same_dig0 || is_prizeitem_same_dig1) {
                            getSound(5);
                            Bingo_Display_Tile_Activity.winmessagetxt.setVisibility(View.VISIBLE);
                            Bingo_Display_Tile_Activity.showprize.setVisibility(View.VISIBLE);
                            Bingo_Display_Tile_Activity.showprize.setBackgroundResource(drawableid);
                        }
                        Bingo_Display_Tile_Activity.b_next.setVisibility(View.VISIBLE);
                        Bingo_Display_Tile_Activity.b_next.setClickable(true);
                        Bingo_Display_Tile_Activity.play.setClickable(true);

                    }catch (Exception e){
                        Log.e("onAnimationEnd",String.valueOf(e));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }catch (Exception e){
            Log.e("showanimation",e.toString());
        }

    }

    /**
     * Sums each row, column and diagonal of the mark grid; a sum equal to MATRIX_DIMENSION counts
     * as complete, and true is returned if any line is. With several complete rows or columns, the
     * last one scanned is the one stored in bingoData. A grid smaller than 3×3 throws, which is
     * logged, and whatever was found so far is returned.
     */
    public Boolean checkforBingo(int[][] gameboardarray){
        Boolean isbingo = false;
        try {
            // Diagonal sums are not reset per row because each diagonal spans all rows; sum_row
            // and sum_col restart for each line.
            int sum_col = 0, sum_dig1 = 0, sum_dig2 = 0, sum_row = 0;
            for (int r = 0; r < MATRIX_DIMENSION; r++) {
                sum_row = 0;
                for (int c = 0; c < MATRIX_DIMENSION; c++) {
                    if (r == c)
                        sum_dig1 += gameboardarray[r][c];
                    if ((r + c) == (MATRIX_DIMENSION - 1))
                        sum_dig2 += gameboardarray[r][c];
                    sum_row += gameboardarray[r][c];
                    // Rows and both diagonals are checked apart, so a diagonal completing in the
                    // same cell as a full row, or as the other diagonal, is recorded too.
                    if (sum_row == MATRIX_DIMENSION) {
                        isbingo = true;
                        rowflag = true;
                        bingoData.setCheckrowno(r);
                        Log.d("row count", String.valueOf(bingoData.getCheckrowno()));
                    }
                    if (sum_dig1 == MATRIX_DIMENSION ) {
                        digonal = 0;
                        isbingo = true;
                        Log.d("dig_left", String.valueOf(digonal));
                    }
                    if (sum_dig2 == MATRIX_DIMENSION ) {
                        antidigonal = 1;
                        isbingo = true;
                        Log.d("dig_right", String.valueOf(antidigonal));
                    }
                }
            }

            // Columns need a second pass because the first pass walks the grid row by row.
            for (int c = 0; c < MATRIX_DIMENSION; c++) {
                sum_col = 0;
                for (int r = 0; r < MATRIX_DIMENSION; r++) {
                    sum_col += gameboardarray[r][c];
                    if (sum_col == MATRIX_DIMENSION) {
                        isbingo = true;
                        colflag = true;
                        bingoData.setColumnno(c);
                    }
                }
            }
        }catch (Exception e){
            Log.e("checkforBingo",e.toString());
        }
        return  isbingo;
    }


    /**
     * True when the word at that card position equals the current bingo word, ignoring case; an
     * out-of-range position throws.
     */
    public Boolean checkforCorrectchoose(int gamecardposition){
        return bingo_wordarray
                    .get(gamecardposition)
                    .getWord()
                    .equalsIgnoreCase(bingoData.getBingo_word());
    }


    /**
     * Formats the current time with a pattern taken from a string resource.
     */
    public String getCurrentTime(){
        SimpleDateFormat formatter = new SimpleDateFormat(
                mContext.getResources().getString(R.string.word_bingo_date_time_format));
        return formatter.format(new Date());
    }

    /**
     * Only an argument of 1 starts the blink: alpha 0.5 to 0 over 200 ms, reversed on each of 5
     * repeats, so six runs last 1.2 s in all.
     */
    public void showBingoTextAnimation(int image_card2card) {
        if(image_card2card==1) {
            try {
                Animation animation = new AlphaAnimation(0.5f, 0.0f);

                animation.setDuration(200);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(5);
                animation.setRepeatMode(Animation.REVERSE);

                Bingo_Display_Tile_Activity.bingotext.startAnimation(animation);
            }catch (Exception e){
                Log.e("showBingoTextAnimation",e.toString());
            }

        }
    }



    /**
     * Posts the scroll so it runs after pending layout, when the scroll view knows its full
     * height.
     */
    private void scrolldownScreen() {
        Bingo_Display_Tile_Activity.sv.post(new Runnable() {
            @Override
            public void run() {
                Bingo_Display_Tile_Activity.sv.fullScroll(View.FOCUS_DOWN);

            }
        });
    }

    /**
     * Adds card2card to the score kept in bingoData and shows it; a score of 10 with card2card 5
     * displays "Score: 15".
     */
    public void scoreCalculate(TextView textView,int card2card) {
        try {
            int score = bingoData.getBingo_current_score();
            score += card2card;
            bingoData.setBingo_current_score(score);
            textView.setText("Score: " + String.valueOf(score));

            //zoom_in animation
           zoomAnimation(textView);


        }catch (Exception e){
            Log.e("scoreCalculate",e.toString());
        }
    }

    /**
     * Scans the whole list for a case-insensitive id match and copies its word and audio into
     * bingoData; with duplicates the last match wins, and with none an empty string is returned
     * and bingoData is left unchanged.
     */
    public String getWordfromid(String bingo_wordid_frmrandom,List<Word_audio_cache> bingo_wordarray){
        String bingo_word="";
        for (int i = 0;i<bingo_wordarray.size();i++) {
            if(bingo_wordarray.get(i).getWord_id().equalsIgnoreCase(bingo_wordid_frmrandom)){
                bingo_word=bingo_wordarray.get(i).getWord();
                bingoData.setBingo_audio(bingo_wordarray.get(i).getAudio());
                bingoData.setBingo_word(bingo_word);
                bingoData.setBingo_word_id(bingo_wordid_frmrandom);
            }
        }
        return bingo_word;
    }

    /**
     * Maps codes 1 to 5 to asset paths held in string resources and plays the file through
     * MediaPlayerHandler; a failure to open the asset is caught and printed.
     */
    public void getSound(int source) {
        String soundPath = "";
        try {
            switch (source) {
                case 1:// wrong coin sound
                    soundPath =mContext.getResources().getString(R.string.bingo_sound_pathfrom_asset_wrong_coin);
                    break;
                case 2:// applause sound
                    soundPath = mContext.getResources().getString(R.string.bingo_sound_pathfrom_asset_applause);
                    break;
                case 3:// wrong sound
                    soundPath =mContext.getResources().getString(R.string.bingo_sound_pathfrom_asset_wrong);
                    break;
                case 4:// card display sound
                    soundPath =mContext.getResources().getString(R.string.bingo_sound_pathfrom_asset_carddisplay);
                    break;
                case 5:// prize notification sound.
                    soundPath =mContext.getResources().getString(R.string.bingo_sound_pathfrom_asset_prizenotification);
                    break;
            }
            Log.d("BIngo_audio", soundPath);

            MediaPlayerHandler.playFromAssets(mContext.getAssets().openFd(soundPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
