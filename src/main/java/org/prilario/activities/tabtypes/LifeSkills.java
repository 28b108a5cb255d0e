/*
 * Shows a fixed Life Skills screen with a toolbar, a navigation drawer, a bottom bar and a
 * two-column grid of six cards built from hard-coded arrays. It reads nothing from the database or
 * from shared preferences. Back closes an open drawer before leaving, and the settings menu item
 * opens SettingsActivity.
 */
package org.prilario.activities.tabtypes;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.prilario.activities.BaseActivity;
import org.prilario.activities.SettingsActivity;
import org.prilario.adapter.CardViewItemsAdapter;
import org.prilario.model.GamesData;
import org.prilario.reading.R;
import org.prilario.ui.BottomBarItems;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.Utils;

public class LifeSkills extends BaseActivity {
    /**
     * Same preference file and key names as LD_HtmlViewer; this class does not read any of them.
     */
    public final static String LESSON_PREFERENCES = "Lesson";
    public final static String LessonId = "lesson_id";
    public final static String LessonName = "lesson_name";
    LinearLayout linearLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_skills);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Life Skills");
        toolbar.setBackgroundColor(getResources().getColor(R.color.color5));
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView nview = findViewById(R.id.nav_view);

        SetNavigationView setNavigationView = new SetNavigationView(this,nview,drawer);
        linearLayout = findViewById(R.id.timeline);
        ProgressBar progressBar = findViewById(R.id.progress);

        BottomBarItems bottomBarItems = new BottomBarItems(this,linearLayout,progressBar);

        RecyclerView resourceRecyclerView = findViewById(R.id.life_skills);
        // Span count 2, so the six cards fill three rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        resourceRecyclerView.setLayoutManager(mLayoutManager);
        resourceRecyclerView.setItemAnimator(new DefaultItemAnimator());


        try {


            // The four arrays are parallel: entry i of each one describes card i, so they must
            // keep the same length. A shorter array throws an ArrayIndexOutOfBoundsException,
            // which the catch below reports, and the grid is then left without an adapter.
            String[] valueArr = {"Reference", "Wikipedia", "External Videos","Reference", "Wikipedia", "External Videos"};
            String[] subArr = {"Subtitle", "Subtitle", "Subtitle","Subtitle", "Subtitle", "Subtitle"};
            String[] previewArr = {"no_preview", "no_preview", "no_preview","no_preview", "no_preview", "no_preview"};
            int[] gameIdArr = {0,0,0, 0,0,0};
            ArrayList<GamesData> itemsData = new ArrayList<GamesData>();
            Utils utils = new Utils(getApplicationContext());
            // counter always equals i, so either one can index the arrays.
            int counter = 0;
            for (int i = 0; i < valueArr.length; i++) {
                GamesData cardData = new GamesData();
                cardData.setGame_name(valueArr[counter]);
                cardData.setGame_desc(subArr[counter]);
                // The icon is looked up by resource name through Utils; every card here uses
                // "no_preview".
                cardData.setGame_icon(utils.getDrawableByName(previewArr[counter]));
                cardData.setGame_id(gameIdArr[counter]);
                itemsData.add(cardData);
                counter++;
            }
            resourceRecyclerView.setAdapter(new CardViewItemsAdapter(this, itemsData));

        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the base class.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(LifeSkills.this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


}
