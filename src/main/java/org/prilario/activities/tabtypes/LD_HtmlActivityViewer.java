/*
 * Shows one lesson tab's HTML page in a WebView, loaded from files unpacked under the app's
 * external files directory. onCreate reads the user's login details and the lesson and tab from
 * shared preferences, sets up the bottom timeline bar and opens the database. If the lesson_<id>
 * folder does not exist yet, it unpacks lesson_<id>.zip into the lessons folder first. initViews
 * then looks up the tab's content folder in lesson_tab_content and loads that folder's index.html,
 * passing the user, lesson, tab, pass level and app version as query parameters. Unzip and
 * extractFile stream each entry to disk through a fixed-size buffer and skip entries whose paths
 * resolve outside the target folder.
 */
package org.prilario.activities.tabtypes;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.prilario.activities.BaseActivity;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.ui.BottomBarItems;

public class LD_HtmlActivityViewer extends BaseActivity {
    WebView browser;
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    ImageView storyImg1;
    LinearLayout linearLayout;
    LinearLayout layout;
    /**
     * Number of bytes copied per read in extractFile.
     */
    final int BUFFER_SIZE = 4096;
    public static final String TabId = "tab_id";
    public static final String TabName = "tab_name";
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonId = "lesson_id";
    public static final String LessonName = "lesson_name";
    public static final String LessonPass = "lesson_pass";
    /**
     * levelmax starts at 2 and is replaced by the stored pass mark, which is read as a float and
     * truncated, e.g. 2.9 becomes 2; it is sent to the page as levelMax.
     */
    int tabId, lesson_id, levelmax = 2;
    String content, story_img;
    private String tabName, lesson_name;
    private String emailId, username;
    private static String html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_ld_html_content);
        }catch (Exception e){
            Log.d("inside ","htmltype");
        }
        // Read the logged-in user's details
        SharedPreferences sharedPreferencesLogin = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), 0);
        emailId = sharedPreferencesLogin.getString("loginId", "");
        username = sharedPreferencesLogin.getString("displayName", "");

        Log.d("inside ","html");
        layout=findViewById(R.id.layout1);
        // Read lesson id and tab id from shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences(LESSON_PREFERENCES, MODE_PRIVATE);
        tabId = sharedPreferences.getInt(TabId, 0);
        tabName = sharedPreferences.getString(TabName, "");
        lesson_id = sharedPreferences.getInt(LessonId, 0);
        lesson_name = sharedPreferences.getString(LessonName, "");
        try {
            // getFloat throws if the stored value is not a float; levelmax then keeps its default
            // of 2.
            levelmax=(int)sharedPreferences.getFloat(LessonPass,2);
        }catch(Exception e){
            Crashlytics.logException(e);
            Log.e("LEVELMAX",e.toString());
        }

        linearLayout = findViewById(R.id.timeline);
        // Slides the timeline in from the side over 300 ms.
        Animation in = AnimationUtils.makeInAnimation(this, true);
        in.setDuration(300);
        linearLayout.startAnimation(in);
        ProgressBar progressBar = findViewById(R.id.progress);
        FrameLayout timeline_footer = findViewById(R.id.timeline_footer);
        timeline_footer.setVisibility(View.GONE);
        BottomBarItems bottomBar = new BottomBarItems(this, linearLayout, progressBar);
        // initialise WebView view
        browser = findViewById(R.id.webview_htmlcontent);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        browser.setWebViewClient(new WebViewClient());
        //Initialise the database helper object
        dbHelper = new DatabaseHelper(getApplicationContext());
        try {
            // connect to database
            db = dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        // get the path of the folder that has html content unzipped
        String path_lesson_folder = getExternalFilesDir(null).getAbsolutePath() + "/Download/.nomedia/lessons/lesson_" + lesson_id;
        // get the path of the zipped folder that has html content in it
        String path_zipfile = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/Download/.nomedia/lessons/lesson_" + lesson_id + ".zip";
        String zip_folder_path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/Download/.nomedia/lessons";
        // check if the folder exists
        File lesson_folder = new File(path_lesson_folder);
        boolean lesson_folder_exists = lesson_folder.exists();
        // An existing folder is used as it is and the zip is not read again.
        if (!lesson_folder_exists) {
            // folder does not exist
            try {
                //unzip the zipped folder
                Unzip(path_zipfile, zip_folder_path);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed unpack, e.g. a missing zip, is only logged; initViews still runs and
                // loads the URL.
                Log.e("errfileunzip",e.toString());
            }
            Log.e("path_file2", path_lesson_folder);
        }
        initViews();
        Log.d("Version",getVersion());
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails; it is
     * appended to the page URL as app_version.
     */
    private String getVersion() {
        String versionName="";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        return versionName;
    }

    // Read a raw resource into a string, line by line
    private String getRawFileFromResource(int resId) {

        // String that will contain the whole text
        StringBuilder text = new StringBuilder();

        // Each line gets a "\n" appended, so the result also ends with a newline.
        InputStream raw = getResources().openRawResource(resId);
        Scanner scan = new Scanner(raw);
        // While there are lines to scan
        while (scan.hasNextLine()) {
            // Get line and append it
            text.append(scan.nextLine() + "\n");
        }

        return text.toString();
    }

    private void initViews() {
        try {
            storyImg1 = findViewById(R.id.htmlcontent_story_image1);

            Cursor cursor = null;
            try {
                // get the html file name from database
                cursor = db.query("lesson_tab_content", new String[]{}, "lesson_tab_id=?", new String[]{String.valueOf(tabId)}, null, null, null);
                // Stays null when no row matches, and string concatenation then puts the text
                // "null" in the folder part of the URL.
                String htmlContent = null;

                // read data from cursor if it is not null
                if (cursor != null && cursor.moveToFirst()) {
                    Log.d("db count", String.valueOf(cursor.getCount()) + "tab_id " + tabId);
                    htmlContent = cursor.getString(cursor.getColumnIndex("tab_content"));
                    Log.d("html cont1--", String.valueOf(cursor.getCount() + " tab id" + tabId + " url " + htmlContent));

                }

                String destination_path = getExternalFilesDir(null).getAbsolutePath() + "/Download/.nomedia/lessons";
                // Load HTML content onto the web view
                String url = "file:///" + destination_path + "/lesson_" + lesson_id + "/" + htmlContent + "/index.html?"+"username="+username+"&emailId="+emailId+"&tabId="+tabId+"&levelMax="+levelmax+"&lesson_id="+lesson_id+"&lesson_name="+lesson_name+"&app_version="+getVersion();
                browser.setInitialScale((int)getResources().getDimension(R.dimen.webview_setscale_value));
                // File access and JavaScript are enabled so the page loaded from local storage can
                // load its files and run its scripts.
                browser.getSettings().setAllowFileAccess(true);
                browser.getSettings().setJavaScriptEnabled(true);
                browser.loadUrl(url);
                int window_height = getWindowManager().getDefaultDisplay().getHeight();

                Log.d("flag--", "after zipreader fn call");

            } catch (Exception e) {
                Log.d("HtmlContent", e.toString());
                Crashlytics.logException(e);
            } finally {
                // Closing in finally releases the cursor whether the lookup succeeded or threw.
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            Log.e("HTML", e.toString());
            Crashlytics.logException(e);
        }

    }

    private void Unzip(String zipFile, String location) throws IOException {

        // mkdir creates only the last folder level, so the parent of location must already exist.
        File f = new File(location);
        if (!f.exists()) {
            f.mkdir();
        }

        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry = null;

        while ((zipEntry = zipInputStream.getNextEntry()) != null) {

            // Entry names are joined to location as they appear in the archive, so nested entries
            // keep their folder structure.
            String path = location + File.separator + zipEntry.getName();

            // skip entries that would end up outside the target folder
            if (!new File(path).getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
                zipInputStream.closeEntry();
                continue;
            }

            if (!zipEntry.isDirectory()) {
                // if the entry is a file, make its folders (the archive need not list them) and
                // extract it
                new File(path).getParentFile().mkdirs();
                extractFile(zipInputStream, path);
            } else {
                // if the entry is a directory, make the directory
                File dir = new File(path);
                // Missing parent folders are made too, so entries may come in any order.
                dir.mkdirs();

            }
            // Each entry is closed before getNextEntry moves on to the next one.
            zipInputStream.closeEntry();
        }
        zipInputStream.close();

    }

    private void extractFile(ZipInputStream zipInputStream, String path) throws IOException {

        Log.d("File path inside"," extract file "+path);
        // FileOutputStream truncates any existing file, so a file extracted again is replaced
        // rather than appended to.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
        Log.d("File path inside"," after extract file ");
        byte[] bytes = new byte[BUFFER_SIZE];
        int read = 0;
        // read returns -1 at the end of the current entry, not the whole archive; only the bytes
        // actually read are written, so a short final chunk is not padded.
        while ((read = zipInputStream.read(bytes)) != -1) {

            bufferedOutputStream.write(bytes, 0, read);

        }
        bufferedOutputStream.close();

    }

}
