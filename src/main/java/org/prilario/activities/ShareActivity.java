/*
 * Shows a level-completion certificate loaded from a downloaded lesson zip, with the login id
 * written on it in a script font and a per-level colour, plus share, continue and home buttons.
 * The intent extras supply the level id and name and the lesson and tab ids. onCreate stores
 * lesson_id and tabId before calling getImage, because that method builds its zip paths from them.
 * If no image can be read, the certificate and the name are hidden, but the buttons are still
 * wired.
 */
package org.prilario.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.InputStream;

import org.prilario.reading.R;
import org.prilario.utils.Utils;
import org.prilario.zip.ZipFileReader;

public class ShareActivity extends AppCompatActivity {
    /**
     * The level name from the extras, used in the share message built in setActions.
     */
    String level ;
    int lesson_id;
    int tabId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), MODE_PRIVATE);
        String login_id = pref.getString("loginId", "");
        TextView username_txtView= findViewById(R.id.username);
        Bundle extra = getIntent().getExtras();
        if(extra!=null) {
            // A value of -1 means the extra is missing, and no certificate is loaded.
            int level_active_id=extra.getInt("level_active_id",-1);
            level=extra.getString("level_active_name","");
            lesson_id = extra.getInt("lesson_id", 0);
            tabId = extra.getInt("tab_id", 0);
            if(level_active_id!=-1) {
                // Ids above 7 are reduced by 7 once, so 9 becomes 2; certificate files and colours
                // are then looked up with the reduced id.
                if (level_active_id > 7)
                    level_active_id -= 7;

                ImageView certificate = findViewById(R.id.certificate);
                Drawable d=getImage(level_active_id);
                if(d!=null) {
                    certificate.setImageDrawable(d);

                    username_txtView.setText(login_id);
                    try {
                      // If the font asset fails to load, the error is logged and the default
                      // typeface stays.
                      Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/fleurishscript.ttf");
                      username_txtView.setTypeface(appFont);

                    }catch (Exception ex){
                        Crashlytics.logException(ex);
                    }
                    try{
                        int[] certificateLevelColor= getResources().getIntArray(R.array.level_color);
                        // The colour array is indexed from zero, so level 2 uses the second
                        // colour; an out-of-range index is caught and logged.
                        username_txtView.setTextColor(certificateLevelColor[level_active_id-1]);
                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }
                }else {
                    certificate.setVisibility(View.INVISIBLE);
                    username_txtView.setVisibility(View.INVISIBLE);
                }
            }
        }
        setActions();

    }

    private void setActions() {
        final Utils utils =new Utils(ShareActivity.this);
        ImageView share_Button = findViewById(R.id.shareButtonIV);
        // Built once, when the buttons are wired, from the level name already read in onCreate.
        final String shareMsg = getString(R.string.share_message_completed_level,level);
        share_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                utils.setBounceAnimation(v);
                String finalMsg = getString(R.string.share_message_tag,shareMsg);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, finalMsg);
                startActivity(Intent.createChooser(sendIntent , getString(R.string.share_message_share)));


                }catch (Exception ex){
                    Crashlytics.logException(ex);
                }
            }
        });
        ImageView continue_Button = findViewById(R.id.continueButtonIV);
        continue_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                utils.setBounceAnimation(v);

                // Closes this screen and returns to whatever opened it.
                finish();
                   }catch (Exception ex){
                    Crashlytics.logException(ex);
                }

            }
        });
        ImageView home_Button = findViewById(R.id.homeButtonIV);
        home_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                utils.setBounceAnimation(v);
                // Closes this screen and opens MainActivity as a new start.
                finish();
                Intent gotoHomeScreenIntent = new Intent(ShareActivity.this, MainActivity.class);
                startActivity(gotoHomeScreenIntent);
                   }catch (Exception ex){
                    Crashlytics.logException(ex);
                }
            }
        });
    }

    private Drawable getImage(int level_active_id) {
        Drawable drawable=null;
        try {
            // The zip path comes from the app's external files directory and lesson_id; the entry
            // path comes from lesson_id, tabId and the certificate file for the level.
            InputStream inputStream = ZipFileReader.getImageFromZip(getString(R.string.download_lesson_zip_file_path,getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),lesson_id), getString(R.string.download_story_image_file_path,lesson_id, tabId,getString(R.string.certificates_file_path, level_active_id)));
            drawable = Drawable.createFromStream(inputStream, null);
        }catch (Exception ex){
            Crashlytics.logException(ex);
        }
        // Null after any failure, for example an unreadable zip or a missing entry, which makes
        // onCreate hide the certificate and the name.
        return drawable;
    }
}
