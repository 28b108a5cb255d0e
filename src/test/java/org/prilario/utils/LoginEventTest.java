package org.prilario.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import dalroto.xprizecommunitiessdk.CommunitiesEventSender;
import dalroto.xprizecommunitiessdk.CommunitiesRepo;
import dalroto.xprizecommunitiessdk.CommunityEvent;
import dalroto.xprizecommunitiessdk.RetryEvents;
import dalroto.xprizecommunitiessdk.XprizeCommunitiesClient;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class LoginEventTest {

    /**
     * The events server can't be reached here: the login event of a reader with a community code
     * ends queued with its retry alarm, and the alarm sends the queue again. A server that answers
     * with an error status leaves the event queued too.
     */
    @Test
    public void loginOfAReaderWithACommunityCodeQueuesTheEventAndItsAlarmRetries() throws Exception {
        AppRun.host();
        Context app = AppRun.app();
        // The code as an install referrer brings it: LearningApplication hands it to the client.
        new XprizeCommunitiesClient(app).setCode("1122");
        AppRun.loginPrefs().edit().putString("loginId", "member@example.com")
                .putString("introVideoViewed", "viewed").putString("assessmentCompleted", "true")
                .putString("reassessmentStatus", "skipped").apply();

        AppRun.start(null);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // 60000 is the first retry delay. A queue stored with any other delay is not accepted
        // here.
        RetryEvents queued = await(app, alarms, 60000);
        CommunityEvent login = queued.getEvents().get(0);
        assertEquals(1, queued.getEvents().size());
        assertEquals("member@example.com", login.getStudentId());
        assertEquals("1122", login.getCommunityCode());
        assertEquals(android.os.Build.MODEL, login.getModel());

        // Replaces the sender's static client so every request gets a 500 with an empty body, with
        // no network used.
        ReflectionHelpers.setStaticField(CommunitiesEventSender.class, "client", new OkHttpClient.Builder()
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(500).message("Server Error").body(ResponseBody.create(null, "")).build())
                .build());
        try {
            // The retry resends the queue. After the 500 it is stored again with a delay of
            // 120000, double the first, and still holds the one event.
            alarms.getNextScheduledAlarm().operation.send();

            assertEquals(1, await(app, alarms, 120000).getEvents().size());
        } finally {
            // Puts back a plain client so the failing interceptor doesn't reach other tests in
            // this JVM.
            ReflectionHelpers.setStaticField(CommunitiesEventSender.class, "client", new OkHttpClient());
        }
    }

    /** Waits for the sender's thread to store the queue with this delay and set its alarm. */
    private static RetryEvents await(Context app, ShadowAlarmManager alarms, int delay) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, because the sender works off the main thread.
        for (int i = 0; i < 200; i++) {
            // Runs whatever the sender posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            RetryEvents stored = CommunitiesRepo.INSTANCE.findRetryEvents(app);
            if (stored != null && stored.getDelay() == delay && alarms.peekNextScheduledAlarm() != null) {
                return stored;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no queue with delay " + delay + " and an alarm");
    }
}
