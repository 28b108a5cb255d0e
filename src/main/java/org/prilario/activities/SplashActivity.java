package org.prilario.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import org.prilario.notification.CheckRecentRunService;
import org.prilario.reading.R;

/**
 * Launcher. Records this run for the reminder service, starts that service and hands on to
 * SignInActivity.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // CheckRecentRunService reminds the user when this is more than three days old.
        SharedPreferences preferences = getSharedPreferences("PrefsNotification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes in the background. The in-memory value is set at once.
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.apply();

        // A failure to start the service is only logged, so sign-in still opens.
        try {
            // From Android O the service runs in the foreground (it calls startForeground), as its
            // alarm starts it.
            Intent serviceIntent = new Intent(this, CheckRecentRunService.class);
            // From Android O, apps in the background cannot use startService here;
            // startForegroundService requires the service to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(serviceIntent);
            else
                startService(serviceIntent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        startActivity(new Intent(this, SignInActivity.class));
        // The splash finishes, so back from sign-in does not return to it.
        finish();
    }
}
