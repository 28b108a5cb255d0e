/*
 * Reminds the user to come back after three days without a run: each start reads the saved run
 * time from the "PrefsNotification" preferences, posts a notification that opens SplashActivity
 * when that time is older than the delay, re-arms an exact alarm that starts this service again,
 * and stops itself. This class only reads "enabled" and "lastRun" and writes "last_notification".
 * All work happens in onCreate, and sendNotification runs before setAlarm so that a reminder just
 * sent moves the next check forward.
 */
package org.prilario.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.prilario.activities.SplashActivity;
import org.prilario.reading.R;

public class CheckRecentRunService extends Service {
    /**
     * Channel id used both for the foreground placeholder and for the reminder; it also serves as
     * the channel name, which the system shows in its settings.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "default";
    private static final String TAG = "CheckRecentRunService";
    private static Long MILLISECS_PER_DAY = 86400000L;
    /**
     * Three days: 86,400,000 ms per day times 3 gives 259,200,000 ms, used both as the inactivity
     * threshold and as the alarm interval.
     */
    private static long delay = MILLISECS_PER_DAY * 3;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Clears every earlier notification from this app, including a reminder still showing
            // from a previous start, before anything new is posted.
            NotificationManager notifManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
            if (notifManager != null) {
                notifManager.cancelAll();
                // On Android 8.0 and later the alarm starts this service through
                // getForegroundService, and such a service must call startForeground soon after
                // starting or the system raises an error; the channel has to exist before a
                // notification can be shown on it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = getNotificationChannel();
                    Notification.Builder builder =
                            new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                    builder.setContentTitle("")
                            .setContentText("")
                            .setChannelId(NOTIFICATION_CHANNEL_ID);

                    if (channel != null)
                        notifManager.createNotificationChannel(channel);
                    // Id 1 keeps the placeholder apart from the reminder, which is posted with id
                    // 0.
                    startForeground(1, builder.build());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Crashlytics.logException(e);
        }

        try {
            SharedPreferences preferences = getSharedPreferences("PrefsNotification", Context.MODE_PRIVATE);

            //Check whether notifications are enabled
            if (preferences.getBoolean("enabled", true)) {
                // With no saved run the Long.MAX_VALUE default makes the comparison below false,
                // so no reminder is sent.
                long lastRun = preferences.getLong("lastRun", Long.MAX_VALUE);

                // Example: a run saved four days ago is below now minus 259,200,000 ms, so a
                // reminder is sent; one saved two days ago is not.
                if (lastRun < (System.currentTimeMillis() - delay)) {
                    sendNotification();
                }
                //Reschedule the alarm relative to the last run or notification
                setAlarm();
            }
            // Reached whether or not notifications are enabled; when they are disabled no alarm
            // was set above, so the chain of checks ends here.
            stopSelf();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Crashlytics.logException(e);
        }
    }

    /**
     * Arms one exact wake-up alarm that restarts this service, timed from whichever is later of
     * the last app run and the last reminder.
     */
    public void setAlarm() {
        try {
            Intent serviceIntent = new Intent(this, CheckRecentRunService.class);
            PendingIntent pi;
            // The fixed request code with FLAG_CANCEL_CURRENT replaces the pending intent from any
            // earlier call, so only one check is pending at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                pi = PendingIntent.getForegroundService(this, 131313, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            else
                pi = PendingIntent.getService(this, 131313, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (pi != null && am != null) {
                SharedPreferences prefs = getSharedPreferences("PrefsNotification", Context.MODE_PRIVATE);
                // Defaults to 0 here, unlike the Long.MAX_VALUE default read in onCreate.
                long lastAppRun =
                        prefs.getLong("lastRun", 0);
                long lastNotifSent = prefs.getLong("last_notification", 0);

                // Takes the later of the two, so a recent reminder pushes the next check back just
                // as a recent run does.
                long lastRun = lastAppRun > lastNotifSent ? lastAppRun : lastNotifSent;
                long triggerTime = 0;

                // triggerTime stays 0 when the later time is already at least three days old, and
                // a time in the past makes AlarmManager fire at once. Example: last activity at T
                // and now T plus one day gives T plus three days; now T plus four days leaves 0.
                if ((System.currentTimeMillis() - lastRun) < delay) {
                    triggerTime = lastRun + delay;
                }

                // From KitKat on plain set may be deferred and batched, so setExact keeps the
                // check on time; older releases treat set as exact.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pi);
                else
                    am.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Crashlytics.logException(e);
        }

    }


    /**
     * Posts the reminder with id 0, which opens SplashActivity and dismisses itself on tap, then
     * records the time in "last_notification" for setAlarm.
     */
    public void sendNotification() {
        try {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // NEW_TASK is required because the activity is started from a service context rather
            // than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across reminders,
            // updating it in place.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_action_notif_icon)
                    .setContentTitle(getString(R.string.notification_title))
                    .setContentText(getString(R.string.notification_content))
                    .setSound(getNotificationSound())
                    .setColor(getResources().getColor(R.color.color8))
                    .setAutoCancel(true)
                    .setColorized(true)
                    .setContentIntent(pi);


            NotificationManager notifManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifManager != null) {
                // On Android 8.0 and later a notification shows only if its channel exists;
                // creating a channel that already exists keeps the sound and vibration it was
                // first given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = getNotificationChannel();
                    notifBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    if (channel != null)
                        notifManager.createNotificationChannel(channel);
                }
                notifManager.notify(0, notifBuilder.build());
            }

            // Written even when no notification manager was found, since this write sits outside
            // the null check.
            SharedPreferences preferences = getSharedPreferences("PrefsNotification", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("last_notification", System.currentTimeMillis());
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Crashlytics.logException(e);
        }

    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id, so the sound
     * comes from the app's own resources.
     */
    private Uri getNotificationSound() {
        return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_6_6);
    }

    /**
     * Describes the shared channel with the app's own sound and a fixed vibration pattern; returns
     * null below Android 8.0 or when building it throws, and each caller checks for null before
     * creating it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel getNotificationChannel() {
        NotificationChannel mChannel = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                final String channelName = NOTIFICATION_CHANNEL_ID;

                final int importance = NotificationManager.IMPORTANCE_DEFAULT;
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                mChannel.setSound(getNotificationSound(), audioAttributes);
                mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Crashlytics.logException(e);
        }
        return mChannel;
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
