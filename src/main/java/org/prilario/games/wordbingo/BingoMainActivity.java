package org.prilario.games.wordbingo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The lesson's entry to bingo: clears any Fry word list choice, so the board takes the lesson's
 * own words, and opens the board as its main screen (with the intro video the first time).
 */
public class BingoMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apply() updates the in-memory preferences at once, so the board started below already
        // reads FryId 0 before the disk write ends.
        getSharedPreferences(Bingo_Display_Tile_Activity.GAME_BINGO_PREFERENCES, MODE_PRIVATE).edit()
                .putInt(Bingo_Display_Tile_Activity.FryId, 0).apply();
        Intent intent = new Intent(BingoMainActivity.this, Bingo_Display_Tile_Activity.class);
        intent.putExtra("FROM_MAIN", "true");
        // Finishing first takes this screen off the back stack, so Back from the board never
        // returns here.
        finish();
        startActivity(intent);
    }
}
