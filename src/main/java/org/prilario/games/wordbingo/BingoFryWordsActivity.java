/*
 * Lists the Fry word sets as a grid of cards that FryItemsAdapter builds from titles,
 * descriptions, banner images and the id array, inside a navigation drawer and a toolbar menu. The
 * grid has 2 columns in portrait and 3 in landscape. Leaving by back closes this screen and starts
 * GameActivity, and onDestroy wipes the Game_Bingo preferences.
 */
package org.prilario.games.wordbingo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.GridSpacingItemDecoration;
import org.prilario.ui.SetNavigationView;

public class BingoFryWordsActivity extends AppCompatActivity {
    /**
     * Name of the preferences file that onDestroy clears entirely.
     */
    public static final String GAME_BINGO_PREFERENCES = "Game_Bingo";
    //TinCan implementation
    TinCanLrsSaveStatements tincan;

    // These constants are used to scale the grid layout.
    // They represent the number of grid columns that will contain gridview items.
    int GRID_SPAN_COUNT = 2;
    int GRID_SPAN_COUNT_LANDSCAPE = 3;
    // This is the space between the gridview items.
    int GRID_SPACING = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingo_fry_words);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState makes the drawer icon match whether the drawer is currently open or closed.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        tincan = new TinCanLrsSaveStatements(getApplicationContext());

        NavigationView navigationView = findViewById(R.id.nav_view);
        new SetNavigationView(BingoFryWordsActivity.this, navigationView, drawer);

        // setup the RecyclerView
        RecyclerView recyclerView = findViewById(R.id.game);
        // setup the grid layout manager with default GRID_SPAN_COUNT of 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, GRID_SPAN_COUNT);
        // Modify the GridLayoutManager span count for landscape mode
        int orientation = this.getResources().getConfiguration().orientation;
        // The orientation is read only here. Rotation recreates the activity by default, which
        // runs this choice again.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, GRID_SPAN_COUNT_LANDSCAPE);
        }
        // The spacing decoration uses the span count of the layout manager chosen above.
        RecyclerView.ItemDecoration itemDecoration = new GridSpacingItemDecoration(layoutManager.getSpanCount(), dpToPx(GRID_SPACING), true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // populate the Fry words array array
        List<String> wordsList = new ArrayList<>();
        String[] wordsArray = getResources().getStringArray(R.array.words_fry_array);
        List<String> wordsDescList = new ArrayList<>();
        String[] wordsDescArray = getResources().getStringArray(R.array.words_fry_desc_array);
        List<Integer> banners = new ArrayList<>();
        int[] banner_items = {R.drawable.fry1_banner, R.drawable.fry2_banner, R.drawable.fry3_banner,
                R.drawable.fry4_banner, R.drawable.fry5_banner};
        int[] wordsIdArray = getResources().getIntArray(R.array.words_fry_array_ids);
        // The loop runs over wordsArray, so the description array must have at least as many
        // entries. There can be at most five words, one per banner, or the indexing throws
        // ArrayIndexOutOfBoundsException. The id array is passed to the adapter whole instead of
        // being indexed here.
        for (int i = 0; i < wordsArray.length; i++) {
            wordsList.add(wordsArray[i]);
            wordsDescList.add(wordsDescArray[i]);
            banners.add(banner_items[i]);
        }

        // specify an adapter
        recyclerView.setAdapter(new FryItemsAdapter(BingoFryWordsActivity.this, wordsList, wordsDescList, banners, wordsIdArray));

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press, and the screen stays where it is.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // super.onBackPressed finishes this activity, and the lines after it then open
            // GameActivity in its place.
            super.onBackPressed();
            //Navigate back to GameActivity
            Intent intent = new Intent(getApplicationContext(), GameActivity.class);
            finish();//Kill earlier activity before call GameActivity.class.
            startActivity(intent);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true displays the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.picture_menu_icon) {
            startActivity(new Intent(BingoFryWordsActivity.this, PictureMenuActivity.class));
            return true;
        }
        if (id == R.id.back_menu_icon) {
            try {
                // The statement is recorded before navigating. If recording fails, the error is
                // logged and back navigation still happens.
                tincan.saveStatementsEvent(getString ( R.string.tincan_verb_selected ), getString ( R.string.tincan_activity_back ));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
            onBackPressed();
            return true;
        }
        if (id == R.id.ic_action_help) {
            startActivity(new Intent(BingoFryWordsActivity.this, HelpMenuActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Deleting old shared preferences key-value pairs
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear removes every key in Game_Bingo, including keys this screen did not write.
        // onDestroy also runs when the activity is recreated, for example on rotation by default,
        // so the preferences are wiped then too.
        SharedPreferences sharedPreferences = getSharedPreferences(GAME_BINGO_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    //Convert dimensions
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts using the screen density and rounds the result: 10 dp gives 20 px at density
        // 2.0 and 15 px at density 1.5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
