/*
 * Shows one of the bundled HTML games in a WebView. onCreate reads the login id and display name
 * from the login preferences and the game type and level from the intent. It then slides the
 * timeline layout in, hides the footer and opens a readable database. initViews builds a file URL
 * into the folder for that game type, with the user, level, lesson and app version as query
 * parameters. The database is closed in onDestroy.
 */
package org.prilario.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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

import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.ui.BottomBarItems;

public class LDGameActivity extends BaseActivity {
    LinearLayout linearLayout;
    ImageView storyImg1;
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    WebView browser;
    LinearLayout layout;
    String content;
    String gameType;
    final int BUFFER_SIZE = 4096;
    /**
     * Fixed value passed to the game as lesson_name, alongside lesson_id.
     */
    private String lesson_name = "game";
    int lesson_id = 0;
    String tabId;
    private String username, emailId;
    /**
     * Default maximum level; when extras exist it is replaced by "game_level", which getInt reads
     * as 0 if that key is missing.
     */
    int levelmax = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_ld_html_content);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin),
                Context.MODE_PRIVATE);
        emailId = sharedPreferences.getString("loginId", "");
        username = sharedPreferences.getString("displayName", "");
        layout = findViewById(R.id.layout1);
        try {
            if (getIntent().getExtras() != null) {
                gameType = getIntent().getExtras().getString("game_type");
                // The game type is also sent to the game as tabId.
                tabId = gameType;
                levelmax = getIntent().getExtras().getInt("game_level");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        linearLayout = findViewById(R.id.timeline);

        // define the in animation
        final Animation animFadein = AnimationUtils.makeInAnimation(this, true);
        // makeInAnimation with true slides the layout in from the left, here over 300 ms.
        animFadein.setDuration(300);

        // set in animation
        linearLayout.startAnimation(animFadein);

        final ProgressBar progressBar = findViewById(R.id.progress);

        final FrameLayout footer = findViewById(R.id.timeline_footer);
        footer.setVisibility(View.GONE);

        new BottomBarItems(this, linearLayout, progressBar);

        browser = findViewById(R.id.webview_htmlcontent);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // another app.
        browser.setWebViewClient(new WebViewClient());
        dbHelper = new DatabaseHelper(getApplicationContext());
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        initViews();

    }

    /**
     * Returns the installed versionName, or "" if the package lookup fails, in which case
     * app_version is empty.
     */
    private String getVersion() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        return version;
    }

    private void initViews() {
        try {
            storyImg1 = findViewById(R.id.htmlcontent_story_image1);

            try {

                // The values are URL-encoded, so an '&', '#' or space in a name or login id stays
                // within its own parameter.
                String htmlURL = "file:///android_asset/game/LD/" + gameType + "/index.html?username=" + Uri.encode(username)
                        + "&emailId=" + Uri.encode(emailId, "@") + "&tabId=" + Uri.encode(tabId) + "&levelMax=" + levelmax
                        + "&lesson_id=" + lesson_id + "&lesson_name=" + Uri.encode(lesson_name) + "&app_version=" + Uri.encode(getVersion());             //game page from the assets folder

                // getDimension returns a density-scaled pixel value, which is truncated to an int
                // and used as the initial zoom percentage.
                browser.setInitialScale((int) (getResources().getDimension(R.dimen.webview_setscale_value)));
                // File access and JavaScript are needed for the scripted game page loaded from the
                // assets.
                browser.getSettings().setAllowFileAccess(true);
                browser.getSettings().setJavaScriptEnabled(true);
                browser.loadUrl(htmlURL); //load the game page into the webview

            } catch (Exception e) {
                Log.e("HtmlContent", e.toString());
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            Log.e("HTML", e.toString());
            Crashlytics.logException(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db stays null if opening it failed in onCreate, hence the check.
        if (db != null) {
            db.close();
        }
    }

}
