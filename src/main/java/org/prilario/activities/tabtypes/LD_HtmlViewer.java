/*
 * Shows one lesson tab as formatted HTML with a header picture, both read from the lesson's
 * downloaded zip archive. onCreate reads the lesson and tab ids from the "Lesson" shared
 * preferences, records the tab as unlocked, and opens the database before initViews runs, because
 * initViews needs both the ids and the open database. initViews takes the first lesson_tab_content
 * row for the tab and looks up the header image and every image the HTML names under
 * lesson_<id>/image/<tabId>/ inside lesson_<id>.zip. unZipFolder is a separate helper that copies
 * every entry of a zip file into a folder.
 */
package org.prilario.activities.tabtypes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.prilario.activities.BaseActivity;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.tts.TtsConvertor;
import org.prilario.tts.TtsPlayRecorded;
import org.prilario.ui.BottomBarItems;
import org.prilario.ui.SetNavigationView;
import org.prilario.utils.db.LockTab;
import org.prilario.view.htmltextview.HtmlTextView;
import org.prilario.zip.ZipFileReader;

public class LD_HtmlViewer extends BaseActivity{

    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    public final static String LESSON_PREFERENCES = "Lesson";
    public final static String LessonId = "lesson_id";
    public final static String LessonName = "lesson_name";
    public final static String TabId = "tab_id";
    public final static String TabName = "tab_name";
    /**
     * Static, so every instance shares these flags; onCreate sets them back to playing and not
     * paused each time the activity is created.
     */
    public static boolean pause = false;
    public static boolean playing = true;

    int tabId,lesson_id;
    String content, audio, language, story_img, audioFile= "",title,tabName;
    MediaPlayer mp = new MediaPlayer();
    Boolean use_tts = true;
    private TtsConvertor ttsConvertor;
    private TtsPlayRecorded ttsPlayRecorded;
    /**
     * Static and overwritten by each unZipFolder call, so it holds the folder of the most recent
     * extraction.
     */
    private static String OUTPUT_FOLDER="";
    private TextView storyTv;
    ImageView storyImg,storyImg1;
    LinearLayout linearLayout;
    Activity _activity;
    BottomBarItems bottomBarItems;
    TinCanLrsSaveStatements tincan;
    /**
     * Static: holds the HTML of the tab most recently loaded by any instance.
     */
    private static String html;
    LockTab lockTab;
    private MenuItem audioMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_ld_story);
        }catch (Exception e){
            Log.e("exc", e.toString());
        }

        //Getting Tab Id from Shared Preference
        SharedPreferences lessonIdSharedPreference = getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        // Missing keys fall back to 0 and the empty string, so with nothing stored the zip path
        // becomes lesson_0.zip and the query looks for tab id 0.
        lesson_id = lessonIdSharedPreference.getInt(LessonId, 0);
        title = lessonIdSharedPreference.getString(LessonName, "");
        tabId = lessonIdSharedPreference.getInt(TabId, 0);
        tabName = lessonIdSharedPreference.getString(TabName, "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(tabName);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color2));
        setSupportActionBar(toolbar);

        playing = true;
        pause = false;

        lockTab = new LockTab(getApplicationContext());
        // The entry is inserted only when none is reported for this tab, so reopening the same tab
        // does not add another one.
        if(!lockTab.user_tab_pass_logExists(tabId)){
            //insert tab unlock entry on student activity
            lockTab.insertTo_user_tab_pass_log(tabId);
        }



        dbHelper = new DatabaseHelper(getApplicationContext());
        // If opening fails, db stays null; the query in initViews then throws, its catch block
        // logs the error, and the tab shows no content.
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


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

        //Initialising view and data
        initViews();


        bottomBarItems = new BottomBarItems(this,linearLayout,progressBar);
        //to check whether to execute next tab or not
        bottomBarItems.stop = false;

        playing = true;
        pause = false;


    }

    /**
     * Only the first row that matches tabId is used. With no row, or a null or empty tab_content,
     * nothing is loaded and the layout's default views stay on screen. Any exception is logged and
     * sent to Crashlytics instead of being thrown.
     */
    private void initViews(){


        storyImg1 = findViewById(R.id.story_image);

        Cursor cursor1 = null;

        try {

            cursor1 = db.query("lesson_tab_content", new String[]{}, "lesson_tab_id" + "=?",
                    new String[]{String.valueOf(tabId)}, null, null, null);
            Log.d("html cont1",cursor1.getCount() + " tab id" + tabId);

            if (cursor1 != null) {
                if (cursor1.moveToFirst()) {
                    story_img = (cursor1.getString(cursor1
                            .getColumnIndex("tab_image")));
                    content = cursor1.getString(cursor1.getColumnIndex("tab_content"));
                    Log.d("html cont1","cursor.movefrist"+story_img);
                    Log.d("","");

                }

                cursor1.close();

                if((content != null) && (!(content.equalsIgnoreCase("")))){
                    // Example: lesson 7, tab 12 and image story.png open <external files
                    // dir>/Download/.nomedia/lessons/lesson_7.zip and read the entry
                    // lesson_7/image/12/story.png.
                    String zipfilepath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+ "/Download/.nomedia/lessons/lesson_"+ lesson_id + ".zip";

                    String IMG_Path = "lesson_"+ lesson_id + "/image/" + tabId + "/" + story_img;

                    Log.d("zipfilepath", zipfilepath + " IMG_Path " + IMG_Path);

                    Drawable d = Drawable.createFromStream(
                            ZipFileReader.getImageFromZip(zipfilepath,
                                    IMG_Path), null);

                    // If no drawable could be built, the header view is hidden rather than left as
                    // an empty gap.
                    if(d != null) {
                        storyImg1.setImageDrawable(d);
                    }else{
                        storyImg1.setVisibility(View.GONE);
                    }

                    html = content;
                    Log.d("content",content);

                    final HtmlTextView htmlTextView = findViewById(R.id.story_tv);

                    // images referenced in the html are loaded from the lesson zip and scaled to the screen width
                    htmlTextView.setHtml(html,
                            new Html.ImageGetter() {
                                // Html.ImageGetter calls this once for each image in the HTML;
                                // source is the image's src, looked up in the same zip folder as
                                // the header picture.
                                public Drawable getDrawable(String source) {
                                    Log.d("getDrawable", source);
                                    Drawable d = null;
                                    try {


                                        String zipfilepath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/Download/.nomedia/lessons/lesson_" + lesson_id + ".zip";

                                        String IMG_Path = "lesson_" + lesson_id + "/image/" + tabId + "/" + source;

                                        d = Drawable.createFromStream(
                                                ZipFileReader.getImageFromZip(zipfilepath,
                                                        IMG_Path), null);
                                        // If the zip has no such entry, d is null: no picture is
                                        // given for it and the rest of the HTML is still shown.
                                        if (d == null)
                                            return null;
                                        Log.d("getDrawable-d", d.toString() + "path " + zipfilepath + "image path" + IMG_Path);


                                        //find display size
                                        Display display = getWindowManager().getDefaultDisplay();
                                        Point size = new Point();
                                        display.getSize(size);
                                        int width = size.x;

                                        //find left-right margin
                                        float leftRight_margin = getResources().getDimension(R.dimen.margin_start);
                                        //apply left right margin in image width
                                        float image_width = (size.x - leftRight_margin * 2);
                                        float ratio = 1;

                                        //check if image is equation
                                        if (source.contains("eq")) {
                                            image_width = image_width * 0.16f;
                                        } else {
                                            image_width = image_width * 1;
                                        }

                                        //update image width
                                        width = (int) image_width;
                                        Log.d("getDrawable-width", String.valueOf(width));
                                        int intwidth = d.getIntrinsicWidth();
                                        int intheight = d.getIntrinsicHeight();
                                        // The height keeps the aspect ratio. Example: a 400x200
                                        // image scaled to 1048 px gives a ratio of 2.62 and a
                                        // height of 524.
                                        ratio = (float) width / intwidth;
                                        Log.d("getDrawable-r", String.valueOf(ratio));
                                        float height = intheight * ratio;
                                        Log.d("getDrawable-calc", intwidth + " " + intheight + " " + height);

                                        // The renderer sizes the image from these bounds, so they
                                        // must be set before the drawable is returned.
                                        d.setBounds(0, 0, width, (int) height);


                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.d("getDrawable-ioexec", e.toString());
                                    }
                                    // Only getImageFromZip can throw the IOException caught above,
                                    // and it runs before d is set, so after that error this
                                    // returns null.
                                    return d;
                                }
                            });


                    Log.d("flag--", "after zipreader fn call");

                }
            }

        }
        catch (Exception e){
            Log.d("err_disp", e.toString());
            Crashlytics.logException(e);
        }

        finally {
            if(cursor1 != null)
                cursor1.close();

        }
    }


    /**
     * Extracts the given zip file into the given output folder
     */
    private void unZipFolder(String inputZipFile, String OUTPUT_FOLDER) {
        this.OUTPUT_FOLDER = OUTPUT_FOLDER;
        // Each entry is copied 1024 bytes at a time through this one buffer.
        byte[] buffer = new byte[1024];
        try {

            File folder = new File(OUTPUT_FOLDER);
            Log.e("before check folder", OUTPUT_FOLDER);
            // mkdir creates only the last folder level; the deeper folders each entry needs are
            // made with mkdirs inside the loop.
            if (!folder.exists()) {

                Log.e("folder if exists", OUTPUT_FOLDER);
                folder.mkdir();
            }

            ZipInputStream zis = new ZipInputStream(new FileInputStream(
                    inputZipFile));
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                String fileName = ze.getName();
                // Entry names can contain sub-folders, so each file is rebuilt under OUTPUT_FOLDER
                // with its full relative path.
                File newFile = new File(OUTPUT_FOLDER + File.separator + fileName);

                System.out.println("file unzip : " + newFile.getAbsoluteFile());

                // create folder if not exists
                new File(newFile.getParent()).mkdirs();

                FileOutputStream fos = new FileOutputStream(newFile);

                int len;
                // read returns -1 at the end of the current entry, which ends this loop;
                // getNextEntry then moves on and returns null after the last entry.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();
            Log.e("Done", "");
            System.out.println("Done");

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


}
