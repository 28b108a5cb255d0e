/*
 * Checks the inactivity reminder under Robolectric. Launching SplashActivity starts
 * CheckRecentRunService, which stores a lastRun time and sets an alarm three days later without
 * notifying. The test then moves lastRun back past three days and fires that alarm's
 * PendingIntent. The service runs again, posts a "Time to read" notification whose tap opens
 * SplashActivity, and schedules the next check three days after last_notification.
 * runStartedService follows each start because Robolectric only queues started services.
 */
package org.prilario.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.activities.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class InactivityReminderTest {

    /**
     * Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
     */
    private static final long THREE_DAYS = 3 * 86400000L;

    @Test
    public void threeDaysWithoutARunBringAReminderThatOpensTheApp() throws Exception {
        AppRun.host();
        Context app = AppRun.app();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = app.getSharedPreferences("PrefsNotification", Context.MODE_PRIVATE);

        Robolectric.buildActivity(SplashActivity.class).setup();
        runStartedService();
        long lastRun = prefs.getLong("lastRun", 0);
        ShadowAlarmManager.ScheduledAlarm check = alarms.getNextScheduledAlarm();
        // The first check is due exactly at lastRun + 259,200,000, and no reminder is posted yet.
        assertEquals(lastRun + THREE_DAYS, check.triggerAtTime);
        assertNull("no reminder right after a run", shadowOf(notifications).getNotification(0));

        // Three days pass without a run (the app's clock is the real one, so the run is moved back);
        // then the alarm starts the service.
        prefs.edit().putLong("lastRun", lastRun - THREE_DAYS - 60000).apply();
        // Sending the alarm's PendingIntent only queues the service start; runStartedService then
        // creates it.
        check.operation.send();
        runStartedService();

        Notification reminder = shadowOf(notifications).getNotification(0);
        assertNotNull(reminder);
        assertEquals("Time to read", reminder.extras.getString(Notification.EXTRA_TITLE));
        reminder.contentIntent.send();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
        // After a reminder, the next check is keyed to last_notification, not to lastRun.
        assertEquals(prefs.getLong("last_notification", 0) + THREE_DAYS,
                alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Takes the next queued service start and asserts it targets CheckRecentRunService. create()
     * calls only onCreate, so the assertions after it see only what onCreate does.
     */
    private static void runStartedService() {
        Intent started = shadowOf(AppRun.app()).getNextStartedService();
        assertEquals(CheckRecentRunService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CheckRecentRunService.class, started).create();
    }
}
