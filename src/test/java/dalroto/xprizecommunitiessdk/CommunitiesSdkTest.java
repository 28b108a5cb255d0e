/*
 * Robolectric tests of the communities client. They check which codes are accepted and kept, how a
 * failed login event is queued with a retry alarm, how the retry delay doubles up to a one hour
 * cap, and how emptying the queue resets the delay. Sends run on a background thread, so the tests
 * poll the stored RetryEvents through awaitQueue instead of checking right after the call.
 */
package dalroto.xprizecommunitiessdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CommunitiesSdkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A ready-made event used to seed the retry queue; its field values are only fixtures.
     */
    private static CommunityEvent event() {
        return new CommunityEvent("id", "maker", "model", "15", "sdk-user", null, 1L, "", LearningApp.AMRITA_CREATE,
                "UTC", "event-1");
    }

    /** Waits for the sender's background thread to store a queue that satisfies the check. */
    private RetryEvents awaitQueue(java.util.function.Predicate<RetryEvents> done) throws InterruptedException {
        // 200 tries 50 ms apart give the background work up to 10 seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            RetryEvents stored = CommunitiesRepo.INSTANCE.findRetryEvents(context);
            if (stored != null && done.test(stored)) return stored;
            Thread.sleep(50);
        }
        throw new AssertionError("the queue was not stored in time");
    }

    @Test
    public void storesOnlyAKnownCodeAndNeverReplacesIt() {
        XprizeCommunitiesClient client = new XprizeCommunitiesClient(context);
        // "1234" is refused and leaves no code; "1122" is taken, and a later "2211" still returns
        // true while the stored code stays "1122".
        assertFalse(client.setCode("1234"));
        assertFalse(client.codeExists());

        assertTrue(client.setCode("1122"));
        assertTrue(client.setCode("2211"));
        assertEquals("1122", client.findCode());
    }

    @Test
    public void failedLoginEventIsQueuedWithRetryAlarm() throws Exception {
        XprizeCommunitiesClient client = new XprizeCommunitiesClient(context);
        client.setCode("1122");
        client.setApp(LearningApp.AMRITA_CREATE);

        // The send is expected to fail here, leaving the event in the retry queue with the
        // starting delay of 60000 ms.
        client.sendLoginEvent("student");

        RetryEvents queued = awaitQueue(q -> q.getEvents().size() == 1);
        assertEquals("student", queued.getEvents().get(0).getStudentId());
        assertEquals(60000, queued.getDelay());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The alarm is also scheduled from the background thread, so this loop waits up to 5
        // seconds for it.
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) Thread.sleep(50);
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void retryDelayDoublesUpToOneHour() throws Exception {
        // 60000 doubles to 120000; a delay of 2400000 would double to 4800000, so reading back
        // 3600000 shows the one hour cap.
        assertEquals(120000, new RetryEvents(Collections.emptyList(), 60000).increaseDelay());
        // A code is set so the event can be built and stays queued, unlike in
        // emptiedQueueResetsTheDelay.
        new XprizeCommunitiesClient(context).setCode("1122");
        CommunitiesRepo.INSTANCE.setRetryEvents(new RetryEvents(Collections.singletonList(event()), 2400000), context);

        CommunitiesEventSender.INSTANCE.sendEvents(context);

        assertEquals(1, awaitQueue(q -> q.getDelay() == 3600000).getEvents().size());
    }

    @Test
    public void emptiedQueueResetsTheDelay() throws Exception {
        // No community code: the event cannot be built, so it is dropped rather than kept.
        CommunitiesRepo.INSTANCE.setRetryEvents(new RetryEvents(Collections.singletonList(event()), 240000), context);

        // Calls the receiver as the retry alarm would; the queue must then be empty, with the
        // delay back at 60000 from 240000.
        new EventAlarmReceiver().onReceive(context, null);

        assertTrue(awaitQueue(q -> q.getDelay() == 60000).getEvents().isEmpty());
    }
}
