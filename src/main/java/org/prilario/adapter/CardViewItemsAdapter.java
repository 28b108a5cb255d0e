/*
 * Fills a list of game cards and, when a card is tapped, records a learning statement through
 * TinCanLrsSaveStatements and starts the matching game activity. The constructor reads the lesson
 * id, lesson name and tab id once from the "Lesson" preferences, and every click listener reuses
 * those captured values. A nonzero lesson id makes a tap record a tab-detail statement carrying
 * the tab and lesson, while zero records a plain game statement; for bingo it also selects a
 * different activity. onCreateViewHolder inflates the card layout, onBindViewHolder sets the text
 * and icon and attaches the listener, and getItemCount reports the list size.
 */
package org.prilario.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.prilario.activities.LDGameActivity;
import org.prilario.games.dragdrop.DragDropActivity;
import org.prilario.games.flashcard.Flashcard_vocabulary_activity;
import org.prilario.games.wordbingo.BingoFryWordsActivity;
import org.prilario.games.wordbingo.BingoMainActivity;
import org.prilario.games.wordwheel.WordWheelActivity;
import org.prilario.model.GamesData;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.viewholder.CardViewHolder;

/**
 * Each GamesData entry becomes one card; its game type string decides which activity a tap opens.
 */
public class CardViewItemsAdapter extends RecyclerView.Adapter<CardViewHolder> {

    /**
     * Same preference file and keys as Vocabulary, so the lesson and tab saved for that screen are
     * what this adapter reads.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonId = "lesson_id";
    public static final String LessonName = "lesson_name";
    public static final String TabId = "tab_id";
    private Context mContext;
    private int lesson_id;
    private String lesson_name;
    private ArrayList<GamesData> gameList;
    private TinCanLrsSaveStatements tincan;
    private int tabId;

    public CardViewItemsAdapter(Context context, ArrayList<GamesData> gameList) {
        this.mContext = context;
        this.gameList = gameList;
        // One statement recorder is created per adapter and shared by all of its cards' listeners.
        tincan = new TinCanLrsSaveStatements(mContext);
        SharedPreferences pref = context.getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        // Values are captured here only, so preference changes made after the adapter is built are
        // not seen by its cards.
        lesson_id = pref.getInt(LessonId, 0);
        lesson_name = pref.getString(LessonName, "");
        tabId = pref.getInt(TabId, 0);

    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the inflated card to the parent
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_items, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        // Any exception while binding, such as a position outside the list, is logged and the card
        // is left as it was.
        try {
            GamesData gamesData = gameList.get(position);
            // A null entry skips all binding, so the holder keeps whatever it showed before.
            if (gamesData != null) {
                String cardTitle = gamesData.getGame_name();
                String game_desc = gamesData.getGame_desc();
                Drawable icon = gamesData.getGame_icon();
                final String gameType = gamesData.getGame_type();
                final int gameLevel = gamesData.getGame_level();
                holder.title.setText(cardTitle);
                holder.subtitle.setText(game_desc);
                // Set even when there is no icon, so a recycled holder drops the one it showed.
                holder.mCardViewImage.setImageDrawable(icon);

                // A new listener replaces the previous one on each bind, so a recycled holder
                // opens the game of its current position.
                holder.mCardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // gameType must not be null: a switch on a null String throws, and this
                        // listener runs after onBindViewHolder's try has ended.
                        switch (gameType) {
                            case "wordwheel":
                                // With a lesson selected, the statement carries the tab id, lesson
                                // id and lesson name; with lesson_id 0 only the game is recorded.
                                if (lesson_id != 0) {
                                    try {
                                        tincan.saveStatementsTabDetails(mContext.getString(R.string.tincan_activity_game_WordWheel), mContext.getString(R.string.tincan_activity_game_selected, cardTitle), mContext.getString(R.string.tincan_verb_selected), mContext.getString(R.string.tincan_activity_tab_game), tabId, lesson_id, lesson_name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                } else {
                                    try {
                                        tincan.saveStatementsGame(mContext.getString(R.string.tincan_activity_game_WordWheel), mContext.getString(R.string.tincan_activity_event_game), mContext.getString(R.string.tincan_verb_selected));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }

                                }
                                // The activity starts even when recording the statement failed,
                                // because each failure is caught and logged above.
                                v.getContext().startActivity(new Intent(v.getContext(), WordWheelActivity.class));

                                break;
                            case "bingogame":
                                Intent intent;
                                // Example: with lesson_id 5 a bingo tap opens BingoMainActivity
                                // and records tab details; with lesson_id 0 it opens
                                // BingoFryWordsActivity and records a plain game statement.
                                if (lesson_id != 0) {
                                    intent = new Intent(v.getContext(), BingoMainActivity.class);
                                    try {
                                        tincan.saveStatementsTabDetails(mContext.getString(R.string.tincan_activity_game_Bingo), mContext.getString(R.string.tincan_activity_game_selected, cardTitle), mContext.getString(R.string.tincan_verb_selected), mContext.getString(R.string.tincan_activity_tab_game), tabId, lesson_id, lesson_name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                } else {
                                    intent = new Intent(v.getContext(), BingoFryWordsActivity.class);
                                    try {
                                        tincan.saveStatementsGame(mContext.getString(R.string.tincan_activity_game_Bingo), mContext.getString(R.string.tincan_activity_event_game), mContext.getString(R.string.tincan_verb_selected));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                }
                                v.getContext().startActivity(intent);


                                break;
                            case "flashcard":
                                // Same lesson check as wordwheel; the activity opened is the same
                                // either way.
                                if (lesson_id != 0) {
                                    try {
                                        tincan.saveStatementsTabDetails(mContext.getString(R.string.tincan_activity_game_FlashCard), mContext.getString(R.string.tincan_activity_game_selected, cardTitle), mContext.getString(R.string.tincan_verb_selected), mContext.getString(R.string.tincan_activity_tab_game), tabId, lesson_id, lesson_name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                } else {
                                    try {
                                        tincan.saveStatementsGame(mContext.getString(R.string.tincan_activity_game_FlashCard), mContext.getString(R.string.tincan_activity_event_game), mContext.getString(R.string.tincan_verb_selected));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                }
                                v.getContext().startActivity(new Intent(v.getContext(), Flashcard_vocabulary_activity.class));

                                break;
                            case "dragdrop":
                                // Same pattern again: only the statement depends on the lesson,
                                // not the activity.
                                if (lesson_id != 0) {
                                    try {
                                        tincan.saveStatementsTabDetails(mContext.getString(R.string.tincan_activity_game_DragDrop), mContext.getString(R.string.tincan_activity_game_selected, cardTitle), mContext.getString(R.string.tincan_verb_selected), mContext.getString(R.string.tincan_activity_tab_game), tabId, lesson_id, lesson_name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                } else {
                                    try {
                                        tincan.saveStatementsGame(mContext.getString(R.string.tincan_activity_game_DragDrop), mContext.getString(R.string.tincan_activity_event_game), mContext.getString(R.string.tincan_verb_selected));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                    }
                                }
                                v.getContext().startActivity(new Intent(v.getContext(), DragDropActivity.class));

                                break;
                            // Any other game type, including unknown ones, opens LDGameActivity
                            // and always records a plain game statement, whatever the lesson id.
                            default:
                                try {
                                    tincan.saveStatementsGame(mContext.getString(R.string.tincan_activity_game_LD), mContext.getString(R.string.tincan_activity_event_game), mContext.getString(R.string.tincan_verb_selected));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }

                                Intent gameIntent = new Intent(v.getContext(), LDGameActivity.class);
                                // LDGameActivity receives the type and level as extras, so one
                                // activity serves every game type not matched above.
                                gameIntent.putExtra("game_type", gameType);
                                gameIntent.putExtra("game_level", gameLevel);
                                v.getContext().startActivity(gameIntent);
                                break;

                        }


                    }
                });
            }
        } catch (Exception e) {
            Crashlytics.logException(e);

        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read directly.
        return gameList.size();
    }

}
