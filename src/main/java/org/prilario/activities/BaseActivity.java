package org.prilario.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Superclass of the app's screens. It records which screen is in front, by simple class name, for
 * the readers that compare it (tts/*, SettingsActivity).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Simple class name of the last screen resumed, for example "MainActivity" or "Story".
     */
    public static String currentActivity;

    @Override
    protected void onResume() {
        super.onResume();
        // This is set on every resume, so it names the screen now in front. All screens share the
        // one static field.
        currentActivity = getClass().getSimpleName();
    }
}
