/*
 * Shows one card per Fry word list in a RecyclerView and turns a tap on a card into the start of a
 * Bingo game for that list. Each bound card gets its background image from bgDataset and a touch
 * listener that enlarges the card while it is pressed. On release the listener stores the card's
 * id in the Game_Bingo preferences, records a TinCan selection statement and starts
 * Bingo_Display_Tile_Activity. The item count comes from the title list, so the other lists and
 * the id array must be at least as long.
 */
package org.prilario.games.wordbingo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;

public class FryItemsAdapter extends RecyclerView.Adapter<FryItemsHolder> {

    private List<String> titleDataSet;
    private List<String> subtitleDataSet;
    private List<Integer> bgDataset;
    private Context mContext;
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonId = "lesson_id";
    public static final String LessonName = "lesson_name";
    public static final String TabId = "tab_id";
    /**
     * Key under which the tapped card's id is stored in the Game_Bingo preferences.
     */
    public static final String FryId = "fry_words";
    public static final String GAME_BINGO_PREFERENCES = "Game_Bingo";
    /**
     * Ids indexed by adapter position; the tapped card's value is the one saved under FryId.
     */
    int[] cardidArray;

    // Define a constructor to store the card data.
    public FryItemsAdapter(Context mContext, List<String> titledata, List<String> subtitleData, List<Integer> bgImg,int[] cardidArray) {
        this.mContext = mContext;
        this.titleDataSet = titledata;
        this.subtitleDataSet = subtitleData;
        this.bgDataset = bgImg;
        this.cardidArray=cardidArray;
    }

    // onCreateViewHolder accepts a group which is the RecyclerView.
    // Then, we inflate the specified layout and return a ViewHolder.
    @Override
    public FryItemsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_fry_items, parent, false);
        return new FryItemsHolder(view);
    }

    // In onBindViewHolder method, we retrieve the data from the array and bind it to views
    @Override
    public void onBindViewHolder(final FryItemsHolder holder, int position) {
        // An index past the end of a list or of the id array throws inside this block and is
        // caught below, so that card is left without a touch listener.
        try {
            String titledata = titleDataSet.get(position);
            String subtitle = subtitleDataSet.get(position);
            Integer bgImg = bgDataset.get(position);
            holder.mCardViewImage.setImageResource(bgImg);

            //Add listener for object animation on touch

            final int cardid = cardidArray[position];
            holder.mCardView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("IMAGE","motion event: " + event.toString());
                    int action = event.getAction();
                    Intent intent = null;
                    switch(action)
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            holder.mCardView.setScaleY(1.1f);
                            holder.mCardView.setScaleX(1.1f);

                            // Returning true claims the gesture; without it the view would not
                            // receive the later ACTION_UP or ACTION_CANCEL for this press.
                            return true;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        // On cancel the 1.1 scale from ACTION_DOWN is reset, and false is
                        // returned.
                        holder.mCardView.setScaleY(1f);
                        holder.mCardView.setScaleX(1f);
                        break;
                        case MotionEvent.ACTION_UP:
                        {
                            holder.mCardView.setScaleY(1f);
                            holder.mCardView.setScaleX(1f);

                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the activity started below already sees the
                            // id.
                            SharedPreferences.Editor prefs = v.getContext().getSharedPreferences(GAME_BINGO_PREFERENCES, Context.MODE_PRIVATE).edit();
                            prefs.putInt(FryId, cardid);
                            prefs.apply();
                            intent = new Intent(v.getContext(), Bingo_Display_Tile_Activity.class);
                            intent.putExtra("FROM_MAIN", "true");

                            TinCanLrsSaveStatements tinCanLrsSaveStatements=
                                    new TinCanLrsSaveStatements(mContext);
                            // A failure to record the statement is caught and logged, so the game
                            // still starts.
                            try {
                                // The activity id is the Bingo game string plus "/Fry" and the
                                // card id; card 3 gives a suffix of "/Fry3".
                                tinCanLrsSaveStatements.saveStatementsGame(mContext.getString(R.string.tincan_activity_game_Bingo)+
                                                "/Fry"+cardid,mContext.getString(R.string.tincan_activity_event_game),
                                        mContext.getString(R.string.tincan_verb_selected));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                            v.getContext().startActivity(intent);

                        }
                        return true;
                    }
                    // Other actions, such as ACTION_MOVE, return false and leave the card's scale
                    // as it is.
                    return false;
                }
            });
        }
	    catch(Exception e){ Crashlytics.logException(e);}

    }

    // getItemCount in general returns the size of your input
    @Override
    public int getItemCount() {
        return titleDataSet.size();
    }
}
