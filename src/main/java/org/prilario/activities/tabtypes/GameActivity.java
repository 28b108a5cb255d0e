/*
 * Shows the active games from the local GameMaster table as cards in a grid, inside a screen with
 * a toolbar and a side drawer. onCreate reads the current lesson id from the "Lesson" preferences.
 * A nonzero id shows the lesson timeline footer through BottomBarItems, and zero hides it. The
 * grid has two columns in portrait and three in landscape, with spacing converted from dp. Back
 * closes an open drawer first; otherwise it finishes and opens ShowStory inside a lesson or
 * MainActivity outside one. The back menu item records a statement through TinCanLrsSaveStatements
 * before going back.
 */
package org.prilario.activities.tabtypes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.HelpMenuActivity;
import org.prilario.activities.MainActivity;
import org.prilario.activities.PictureMenuActivity;
import org.prilario.activities.ShowStory;
import org.prilario.adapter.CardViewItemsAdapter;
import org.prilario.model.GamesData;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.BottomBarItems;
import org.prilario.ui.GridSpacingItemDecoration;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.Utils;

public class GameActivity extends BaseActivity {

    /**
     * Column counts for portrait and landscape and the item spacing in dp; lesson_id is set in
     * onCreate and read again in onBackPressed to choose the next screen.
     */
    int GRID_SPAN_COUNT = 2, GRID_SPAN_COUNT_LANDSCAPE = 3, GRID_SPACING = 10, lesson_id;
    TinCanLrsSaveStatements tincan;
    LinearLayout linearLayout;

    /**
     * Same preference file name and keys as LD_HtmlActivityViewer declares, so both screens read
     * the same stored lesson.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonId = "lesson_id";
    public static final String LessonName = "lesson_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences sharedPreferences = getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, and 0 is treated below as not being inside a
        // lesson.
        lesson_id = sharedPreferences.getInt(LessonId, 0);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Called after the listener is set so the toolbar's drawer indicator matches the drawer's
        // current open or closed state.
        toggle.syncState();
        tincan = new TinCanLrsSaveStatements(getApplicationContext());

        NavigationView navigationView = findViewById(R.id.nav_view);
        SetNavigationView navigationview = new SetNavigationView(GameActivity.this, navigationView, drawer);

        if (lesson_id != 0) {
            linearLayout = findViewById(R.id.timeline);
            ProgressBar progressBar = findViewById(R.id.progress);
            BottomBarItems bottomBar = new BottomBarItems(GameActivity.this, linearLayout, progressBar);
        }else{
            FrameLayout timeline_footer = findViewById(R.id.timeline_footer);
            timeline_footer.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = findViewById(R.id.game);
        GridLayoutManager layoutManager;
        // The column count is chosen from the orientation at creation time, e.g. landscape gives 3
        // columns and portrait gives 2.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, GRID_SPAN_COUNT_LANDSCAPE);
        } else {
            layoutManager = new GridLayoutManager(this, GRID_SPAN_COUNT);
        }
        // The decoration gets the same span count as the layout manager so the spacing is worked
        // out per column, e.g. 10 dp becomes 20 px on a screen with density 2.0.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), dpToPx(GRID_SPACING), true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        // The database is closed when the block ends; any exception, including a missing column,
        // is only logged, and the grid is then left without an adapter.
        try (SQLiteDatabase db = databaseHelper.getReadableDatabase()) {
            // An empty column array selects every column; only rows whose game_status is "A" are
            // listed.
            Cursor cursor = db.query("GameMaster", new String[]{}, "game_status=?", new String[]{"A"}, null, null, null);
            if (cursor != null) {
                ArrayList<GamesData> gamesData = new ArrayList<GamesData>();
                Utils utils = new Utils(getApplicationContext());
                // moveToFirst is false on an empty result, so the adapter receives an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        GamesData gameData = new GamesData();
                        gameData.setGame_name(cursor.getString(cursor.getColumnIndex("game_name")));
                        gameData.setGame_desc(cursor.getString(cursor.getColumnIndex("game_desc")));
                        gameData.setGame_type(cursor.getString(cursor.getColumnIndex("game_type")));
                        gameData.setGame_level(cursor.getInt(cursor.getColumnIndex("game_level")));
                        // The icon column holds a drawable name that Utils turns into the image
                        // shown on the card.
                        gameData.setGame_icon(utils.getDrawableByName(cursor.getString(cursor.getColumnIndex("game_icon"))));
                        gamesData.add(gameData);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                recyclerView.setAdapter(new CardViewItemsAdapter(this, gamesData));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // While the drawer is open, back only closes it and the screen stays.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // After the default handling, the next screen is picked by lesson_id and started
                // explicitly, so back does not depend on what is below in the task.
                super.onBackPressed();
                if (lesson_id != 0) {
                    Intent i = new Intent(getApplicationContext(), ShowStory.class);
                    finish();
                    startActivity(i);
                }else{
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    finish();
                    startActivity(i);
                }
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.picture_menu_icon) {
            startActivity(new Intent(GameActivity.this, PictureMenuActivity.class));
            return true;
        } else if (id == R.id.back_menu_icon) {
            try {
                // A failure to record the statement is only logged, so the back navigation below
                // still runs.
                tincan.saveStatementsEvent(getString(R.string.tincan_verb_selected), getString(R.string.tincan_activity_back));
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            onBackPressed();
            return true;
        }else if(id == R.id.ic_action_help){
            startActivity(new Intent(GameActivity.this, HelpMenuActivity.class));
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    //this is used to convert the dp value into pixel value...
    private int dpToPx(int dp) {
        // Multiplies by the screen density and rounds, e.g. 10 dp at density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
