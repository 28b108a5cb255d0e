/*
 * Context-bound helpers that load drawables by resource name or asset path, run two view
 * animations, read a JSON asset into a string, hide navigation menu entries, store or clear the
 * active level in its own preferences file, clear the filter-terms file, and force the English
 * locale. Most methods catch errors, report them to Crashlytics, and return null or do nothing
 * instead of throwing.
 */
package org.prilario.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.prilario.reading.R;

public class Utils {

    /**
     * Key strings. LevelActiveId and LevelActiveName are the keys setLevelPreference writes into
     * the ACTIVE_LEVEL_PREFERENCES file.
     */
    public static final String VideoId = "video_id";
    public static final String VideoType = "video_type";
    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";
    public static final String ACTIVE_LEVEL_PREFERENCES = "Level_active";
    public static final String LevelActiveName = "level_active_name";
    public static final String LevelActiveId = "level_active_id";
    public static final String LevelLocale = "level_locale";

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Takes a resource name without extension, such as "star" for a drawable named star. An
     * unknown name gives identifier 0, which makes getDrawable throw; that exception is caught and
     * null is returned.
     */
    public Drawable getDrawableByName(String FileName) {
        Drawable dr = null;
        try {
            Resources res = context.getResources();
            int idDrawable = res.getIdentifier(FileName, "drawable", context.getPackageName());

            dr = res.getDrawable(idDrawable);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return dr;
    }

    /**
     * The path is relative to the assets folder. A missing file throws IOException, which is
     * caught, and null is returned.
     */
    public Drawable getDrawableFromAssets(String FileName) {
        Drawable d = null;
        try {
            InputStream ims = context.getAssets().open(FileName);
            d = Drawable.createFromStream(ims, null);
            ims.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

        return d;
    }

    public void setBounceAnimation(View v) {
        try {
            Animation a = AnimationUtils.loadAnimation(context, R.anim.bounce);
            v.startAnimation(a);

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    public void fromLeftAnimation(View v) {
        try {
            Animation a = AnimationUtils.makeInAnimation(context, true);
            // Slides the view in from the left over 300 ms, since makeInAnimation with true starts
            // from the left edge.
            a.setDuration(300);
            v.startAnimation(a);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes the bytes as
     * UTF-8. Returns null when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String filename) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            return null;
        }
        return json;
    }

    /**
     * Performs the same name-to-drawable lookup as getDrawableByName, with the same null result on
     * failure.
     */
    public Drawable getResourceByName(String FileName) {
        Drawable dr = null;
        try {
            Resources res = context.getResources();
            int idDrawable = res.getIdentifier(FileName, "drawable", context.getPackageName());
            dr = res.getDrawable(idDrawable);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return dr;
    }

    /**
     * Hides the home item, the whole filter_lessons group and the games item. A menu without those
     * ids would make findItem return null.
     */
    public void hideItem(NavigationView nav_view) {
        Menu nav_Menu = nav_view.getMenu();
        nav_Menu.findItem(R.id.nav_home).setVisible(false);
        nav_Menu.setGroupVisible(R.id.filter_lessons, false);
        nav_Menu.findItem(R.id.games).setVisible(false);
    }


    /**
     * apply() updates memory at once and writes to disk in the background.
     */
    public void setLevelPreference(int id, String Name) {
        SharedPreferences defaultPreferences = context.getSharedPreferences(ACTIVE_LEVEL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putInt(LevelActiveId, id);
        editor.putString(LevelActiveName, Name);
        editor.apply();
    }

    /**
     * clear() removes every key in that file, including any written by other code.
     */
    public void clearLevelPreference() {
        SharedPreferences defaultPreferences = context.getSharedPreferences(ACTIVE_LEVEL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.clear();
        editor.apply();
    }
    public void clearTermPreference() {
        SharedPreferences defaultPreferences = context.getSharedPreferences(ACTIVE_TERM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Sets both the JVM default locale and this context's resource configuration to English, so
     * strings resolved afterwards through these resources come from the English set.
     */
    public void resetLocale(){
        try {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
