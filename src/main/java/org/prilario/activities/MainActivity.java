/*
 * Hosts the lesson list screen. On creation it prepares the folder for lesson zip files, re-queues
 * downloads for lessons the database reports as not updated, loads the user's lessons into a grid
 * RecyclerView and may open a level video. The adapter, activity, drawer, navigation view and list
 * are kept in static fields, so refreshDownloadStatus, refreshTextStatus and updateDataSet can
 * update the list and rebuild the navigation drawer. Several SharedPreferences files hold shared
 * state: the login name, the active lesson position restored on resume, filter terms set by the
 * filter dialog, per-lesson download flags and pending download references. Most database lookups
 * are wrapped in DatabaseOperations.initDB and closeDB.
 */
package org.prilario.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;

import org.prilario.adapter.LessonViewAdapter;
import org.prilario.download.DownloadHandler;
import org.prilario.json.JsonModel;
import org.prilario.model.LessonData;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.ui.FilterPopUp;
import org.prilario.ui.GridSpacingItemDecoration;
import org.prilario.ui.SetNavigationView;
import org.prilario.view.ExpListViewAdapterWithCheckbox;
import org.prilario.viewholder.LessonViewHolder;
import org.prilario.zip.ZipFileReader;

public class MainActivity extends BaseActivity{


    public static final String LESSON_PREFERENCES = "Lesson";
    /**
     * Static, so the last list loaded by onCreate is shared across instances; updateDataSet does
     * not reassign it and hands its new map to the adapter instead.
     */
    public static LinkedHashMap<Integer, LessonData> data;
    public static LessonViewAdapter adapter;

    public static final String LessonActive = "lesson_active";
    private static final String ACTIVE_LESSON_PREFERENCES = "Lesson_active";
    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";
    private static final String DOWN_STATUS_PREF="download_status";
    /**
     * When false, setLessonActivePosition skips scrolling to the saved lesson; applying a filter
     * sets it false and clearing the filter sets it true.
     */
    public static Boolean is_active_position = true;

    private static DrawerLayout drawer;
    private static Context context;
    private final static int START = 0;
    /**
     * Columns for the lesson grid in portrait; GRID_SPAN_COUNT_LANDSCAPE is used when the device
     * is landscape, and GRID_SPACING is in dp, converted by dpToPx.
     */
    int GRID_SPAN_COUNT = 2;
    int GRID_SPAN_COUNT_LANDSCAPE = 3;
    int GRID_SPACING = 10;
    private static NavigationView navigationView;
    DatabaseOperations databaseOperations;
    LinearLayoutManager llManager;
    private static Activity activity;
    public static FrameLayout layoutDimFrame;
    /**
     * positionIndex and topView are the adapter position and pixel offset handed to
     * scrollToPositionWithOffset when the saved lesson is restored.
     */
    private int positionIndex;
    private int topView;
    /**
     * Folder for downloaded lesson zips, built from a string resource and the app's external files
     * directory; downloadLessons formats each lesson's zip path from it.
     */
    private static String ZIP_FILE_PATH;

    SharedPreferences sharedpreferences, activePreferences;
    String usrName="";
    ImageView nolessons;
    private static RecyclerView recyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    Boolean fromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        activity = this;
        layoutDimFrame = findViewById(R.id.dim_frame);
        // Alpha 0 hides the dim overlay; loadLevelVideo raises it before the video screen opens.
        layoutDimFrame.getForeground().setAlpha(0);
        databaseOperations = new DatabaseOperations();
        String downloadStatus = null;
        // If getExternalFilesDir returns null, requireNonNull throws before the assignment, so
        // ZIP_FILE_PATH keeps its earlier value and the error is only logged.
        try{
            ZIP_FILE_PATH = getString(
                    R.string.download_lesson_file_path,
                    Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath());
            File f = new File(ZIP_FILE_PATH);
            if (!f.exists()) {
                Log.v("TAG", "Directory does not exist: " + ZIP_FILE_PATH);
                // Creates any missing parent folders too, so later downloads have a place to
                // write.
                f.mkdirs();
            }
        }catch (Exception e){
            Log.e("EXCEPTION TAG: ",""+e);
            Crashlytics.logException(e);
        }

        // Setting ActionBar on the top of screen and to display toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle(getResources().getString(R.string.app_subtitle));
        setSupportActionBar(toolbar);

        //Getting Username of user logged in
        sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        // Read before sharedpreferences is reused for the lesson file below; an absent login gives
        // an empty name, not null.
        usrName = sharedpreferences.getString("loginId", "");
        // Download recovery runs only when LessonViewHolder.downloadStatus is false.
        if(!LessonViewHolder.downloadStatus) {
            DownloadManager.Query query = new DownloadManager.Query();
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                // An empty Query matches every download known to DownloadManager, and only the
                // first row is passed to DownloadHandler.DownloadStatus.
                Cursor cursor = downloadManager.query(query);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        downloadStatus = DownloadHandler.DownloadStatus(cursor);
                    }
                }
                // Lessons are re-queued unless the first download is still running; with no rows,
                // or a null cursor, downloadStatus stays null and the check runs as well.
                if (downloadStatus != null) {
                    if (!downloadStatus.equals("STATUS_RUNNING")) {
                        checkLessonsUpdateCompleted();
                    }
                }else{
                    checkLessonsUpdateCompleted();
                }
            }
        }

        // Initializing drawers used for menu with SetNavigationView Callbacks
        drawer = findViewById(R.id.drawer_layout);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // SetNavigationView is built again by the refresh methods and updateDataSet, so the drawer
        // picks up changed lesson state.
        new SetNavigationView(this, navigationView, drawer);


        nolessons = findViewById(R.id.nolessons);

        // creating new preference file for lessons
        sharedpreferences = getSharedPreferences(LESSON_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The lesson preference file is wiped on every creation, so nothing kept there lasts past
        // a fresh start of this screen.
        editor.clear();
        editor.apply();

        //Clearing Game preferences
        editor = getSharedPreferences("Game_Bingo", Activity.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

        //Initializing Database for lesson
        DatabaseOperations.initDB(context);
        //Passing Data from Database to LessonViewAdapter
        data = databaseOperations.fill_with_data(usrName);
        // The database is closed right after the lessons are read; later reads reopen it with
        // initDB.
        DatabaseOperations.closeDB();
        recyclerView = findViewById(R.id.lessonList);
        adapter = new LessonViewAdapter(data, getApplication());
        recyclerView.setAdapter(adapter);

        //Set no lesson view
        setNoLessonView();



        activePreferences = context.getSharedPreferences(ACTIVE_LESSON_PREFERENCES, Context.MODE_PRIVATE);
        // Once setLayoutManager below installs a GridLayoutManager, later casts to
        // LinearLayoutManager still succeed because GridLayoutManager extends it.
        llManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager = new GridLayoutManager(this, GRID_SPAN_COUNT_LANDSCAPE);
            // Landscape uses 3 columns, portrait 2; both get the same 10dp spacing converted to
            // pixels.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(GRID_SPAN_COUNT_LANDSCAPE, dpToPx(GRID_SPACING), true));
        } else {
            mLayoutManager = new GridLayoutManager(this, GRID_SPAN_COUNT);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(GRID_SPAN_COUNT, dpToPx(GRID_SPACING), true));
        }


        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Bundle appData = getIntent().getExtras();
        if (appData != null) {

            try {
                // getBoolean returns false when the extra is absent, so onBackPressed then moves
                // the task back instead of finishing.
                fromMenu = appData.getBoolean("fromMenu");
            }catch (Exception e){
                Crashlytics.logException(e);
            }

        }

        //Loading Video at the start of the level
        loadLevelVideo();
    }

    //Starting activity to load video at startup
    private void loadLevelVideo() {
        // A boolean resource turns the level video on or off.
        boolean isVideoAvailable = getApplicationContext().getResources().getBoolean(R.bool.levelVideo);
        //If video is available loading video
        if(isVideoAvailable){
            SharedPreferences activePreferences;
            activePreferences = getSharedPreferences("Level_active", Context.MODE_PRIVATE);
            // -1 is the default when no level is stored, and no video is shown then.
            int level = activePreferences.getInt("level_active_id",-1);

            //Video opens when a level is active, except levels 7 and 14
            if(level!=-1 && level!=7 && level!=14){
                // 220 of 255 nearly covers the list while PopUpVideoActivity is on top.
                layoutDimFrame.getForeground().setAlpha(220);
                Intent intent = new Intent(MainActivity.this, PopUpVideoActivity.class);
                startActivity(intent);
            }
        }

    }

    private void setNoLessonView() {
        try{
            nolessons = findViewById(R.id.nolessons);
            // Shows the empty image when the adapter has zero items and hides it otherwise;
            // updateDataSet calls this again after each reload.
            if (adapter.getItemCount() == 0) {
                nolessons.setVisibility(View.VISIBLE);
            } else {
                nolessons.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }



    }

    /**
     * Asks the database which of the user's lessons are not updated and passes them to
     * downloadLessons; a null list skips the download step.
     */
    private void checkLessonsUpdateCompleted() {
        ArrayList<JsonModel> non_updatedLessons = new ArrayList<>();
        if(null!=usrName) {
            // initDB and closeDB surround the lookup, just as in onCreate.
            DatabaseOperations.initDB(context);
            non_updatedLessons = DatabaseOperations.getNonUpdatedLessonIds(usrName);
            DatabaseOperations.closeDB();
        }
        if(null != non_updatedLessons){
            try{
                downloadLessons(non_updatedLessons);
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }  
        }

    }

    /**
     * For each lesson, a usable local zip only updates its status; otherwise a download is started
     * when a network is present.
     */
    private void downloadLessons(ArrayList<JsonModel> non_updatedLessons) {
        int lessonId;
        String lesson_name, urlPath;
        if (non_updatedLessons != null) {
            // One try wraps the whole loop, so an exception for one lesson also skips every lesson
            // after it.
            try{
                for (int i = 0; i < non_updatedLessons.size(); i++) {
                    lessonId = non_updatedLessons.get(i).getLesson_id();
                    DatabaseOperations.initDB(context);
                    lesson_name = DatabaseOperations.getLessonName(lessonId);
                    DatabaseOperations.closeDB();
                    // Local zip path for this lesson, formatted from ZIP_FILE_PATH and the lesson
                    // id.
                    urlPath = getString(
                            R.string.download_lessonzip_file_path,
                            ZIP_FILE_PATH,
                            lessonId);
                    DownloadHandler downloadHandler = new DownloadHandler(this);
                    ZipFileReader zipreader = new ZipFileReader();
                    // A zip counts as present only if the file exists and ZipFileReader finds it
                    // non-empty; then the lesson's status is set to "Y" and nothing is downloaded.
                    if (downloadHandler.isDownloadFileExist(urlPath) && !zipreader.isZipFileEmpty(urlPath)) {
                        DatabaseOperations.updateLessonStatus(usrName, lessonId, "Y");
                    } else {
                        if (DownloadHandler.isNetworkAvailable(context)) {
                            //Store in preferences
                            SharedPreferences.Editor editor;
                            editor = getSharedPreferences(DOWN_STATUS_PREF, Context.MODE_PRIVATE).edit();
                            // Marks lesson as downloading under key "lesson" plus its id, e.g.
                            // "lesson12" for id 12.
                            editor.putBoolean("lesson" + lessonId, Boolean.TRUE);
                            editor.apply();
                            Toast.makeText(context, R.string.toast_download_previous_msg, Toast.LENGTH_LONG).show();
                            // The installed version name is sent to the server as the third URI
                            // argument.
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);//getting version name from Manifest file
                            String version_name = pInfo.versionName;
                            long downloadReference;
                            // Every API level builds the lesson URI from the download_server_link
                            // resource, so none falls back to cleartext http. It takes lesson id,
                            // user name and app version in that order.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                Uri Download_Uri = Uri.parse(getString(
                                        R.string.download_server_link,
                                        lessonId,
                                        usrName,
                                        version_name));
                                // DownloadData returns the reference id of the queued download,
                                // which is stored below.
                                downloadReference = downloadHandler.DownloadData(Download_Uri, lessonId, lesson_name);
                            } else {
                                Uri Download_Uri = Uri.parse(getString(
                                        R.string.download_server_link,
                                        lessonId,
                                        usrName,
                                        version_name));
                                downloadReference = downloadHandler.DownloadData(Download_Uri, lessonId, lesson_name);
                            }
                            SharedPreferences sharedPreferences = context.getSharedPreferences("DownloadPreference", Context.MODE_PRIVATE);
                            // The set is copied because Android's docs forbid changing the set
                            // that getStringSet returns; without the copy the new entry may not be
                            // saved.
                            Set<String> set = new HashSet<>(sharedPreferences.getStringSet("set", new HashSet<>()));
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // Entries pair lesson id and download reference with a space, e.g.
                            // lesson 12 with reference 345 gives "12 345".
                            set.add(lessonId + " " + downloadReference);
                            edit.putStringSet("set", set);
                            edit.apply();
                        } else {
                            // With no network the lesson stays un-updated, and the next creation
                            // of this screen tries it again.
                            Toast.makeText(context, R.string.toast_interrupted_download_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }catch (Exception e){
                Log.e("Exception TAG ",""+e);
                Crashlytics.logException(e);
            }

        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so back never leaves the screen while the menu shows.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if(fromMenu)
                super.onBackPressed();
            else
                moveTaskToBack(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the scroll position every time the screen returns to the front.
        setLessonActivePosition();
    }

    /**
     * Scrolls to the lesson index saved under LessonActive (0 by default) at the offset saved by
     * onPause; a stored -1 leaves the list where it is.
     */
    private void setLessonActivePosition() {
        if (is_active_position) {
            llManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            activePreferences = context.getSharedPreferences(ACTIVE_LESSON_PREFERENCES, Context.MODE_PRIVATE);
            positionIndex = activePreferences.getInt(LessonActive, START);
            if (positionIndex != -1)
                llManager.scrollToPositionWithOffset(positionIndex, topView);

        }
    }



    @Override
    public void onPause() {
        super.onPause();
        llManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The index comes from the preference file, not from the list's current scroll; only the
        // pixel offset is read from the views.
        positionIndex = activePreferences.getInt(LessonActive, START);

        View startView = recyclerView.getChildAt(0);
        // Offset of the first visible child below the top padding, e.g. child top 40px with
        // padding 10px gives 30; with no children it is 0.
        topView = (startView == null) ? 0 : (startView.getTop() - recyclerView.getPaddingTop());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.picture_menu_icon:
                Intent intent = new Intent(this, PictureMenuActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_filter:

                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.menu_filter, null);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.customView(customView, false);

                builder.title(R.string.filter);
                builder.positiveText(R.string.apply);
                builder.positiveColor(getResources().getColor(R.color.filter_button));
                // Apply stores the level, category and status sets from the checkbox adapter as
                // active_term_0, active_term_1 and active_term_2, then reloads the list.
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferences.Editor editor = getSharedPreferences(ACTIVE_TERM_PREFERENCES, Context.MODE_PRIVATE).edit();
                        Set<String> set_level = ExpListViewAdapterWithCheckbox.temp_set_level;
                        Set<String> set_category = ExpListViewAdapterWithCheckbox.temp_set_category;
                        Set<String> set_status = ExpListViewAdapterWithCheckbox.temp_set_status;

                        editor.putStringSet("active_term_" + 0, set_level);
                        editor.putStringSet("active_term_" + 1, set_category);
                        editor.putStringSet("active_term_" + 2, set_status);
                        editor.apply();
                        sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
                        usrName = sharedpreferences.getString("loginId", "");
                        // Turns off scroll restoring so the filtered list is not moved to a lesson
                        // position that may not match it.
                        is_active_position = false;
                        updateDataSet(usrName);
                        dialog.dismiss();
                    }
                });
                builder.negativeText(R.string.filter_clear);
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferences.Editor editor = getSharedPreferences(ACTIVE_TERM_PREFERENCES, Context.MODE_PRIVATE).edit();
                        // Clear removes every filter term and turns scroll restoring back on
                        // before the reload.
                        editor.clear();
                        editor.apply();
                        sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
                        usrName = sharedpreferences.getString("loginId", "");
                        is_active_position = true;
                        updateDataSet(usrName);
                        dialog.dismiss();
                    }
                });
                builder.negativeColor(getResources().getColor(R.color.filter_button));
                MaterialDialog materialDialog = builder.build();

                Window window = materialDialog.getWindow();
                Point size = new Point();
                if (window != null) {
                    @SuppressLint("ServiceCast") Display display = window.getWindowManager().getDefaultDisplay();
                    display.getSize(size);
                    // Dialog width is 70% of the display width, truncated, e.g. 1080px gives
                    // 756px; height wraps the content.
                    int width = (int) (size.x * 0.7);
                    window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                }


                materialDialog.show();

                // FilterPopUp gets the dialog only after show(), so its views already exist.
                new FilterPopUp(getApplicationContext(), materialDialog);

                return true;
            case R.id.ic_action_help:
                intent = new Intent(this, HelpMenuActivity.class);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts dp to pixels with the display density and rounds, e.g. 10dp at density 1.5 gives
     * 15px and at 2.0 gives 20px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        r.getDisplayMetrics()
                )
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Passes a download change at an adapter index to the shared adapter and rebuilds the drawer;
     * null checks keep it harmless before onCreate has set the statics.
     */
    public void refreshDownloadStatus(int index, boolean status) {
        if (null != adapter)
            adapter.updateDownloadStatus(index, status);
        if (null != activity) {
            new SetNavigationView(activity, navigationView, drawer);
        }

    }

    /**
     * Same as refreshDownloadStatus, but for a status string at that index.
     */
    public void refreshTextStatus(int index, String status) {
        if (null != adapter)
            adapter.updateTextStatus(index, status);
        if (null != activity) {
            new SetNavigationView(activity, navigationView, drawer);
        }

    }

    /**
     * Reloads lessons for the given user, pushes them into the existing adapter, updates the empty
     * view and drawer, then scrolls to the saved lesson unless a filter turned that off.
     */
    public void updateDataSet(String usrName){
        DatabaseOperations.initDB(context);
        databaseOperations = new DatabaseOperations();
        // Read while the database is open; closeDB follows right away, as in onCreate.
        LinkedHashMap<Integer, LessonData> dataset = databaseOperations.fill_with_data(usrName);
        DatabaseOperations.closeDB();

        if(adapter!=null){
            adapter.updateDataSet(dataset);
            setNoLessonView();
        }
        new SetNavigationView(activity, navigationView, drawer);
        setLessonActivePosition();

    }

}
