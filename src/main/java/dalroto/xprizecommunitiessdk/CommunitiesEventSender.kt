/*
 * Posts community events to the server on background threads and keeps a retry queue for the ones
 * that fail. sendEvent tries one event. On failure, scheduleResendingEvent appends it to the
 * stored queue and sets an alarm whose receiver calls sendEvents; on success, sendEvents drains
 * the queue right away. sendEvents resends each queued event and keeps the failures plus any
 * events appended meanwhile. It stores them with a grown delay, or resets the delay to
 * INITIAL_DELAY when nothing is left. The queue and its delay live in CommunitiesRepo preferences
 * and are read and rewritten on each pass.
 */
package dalroto.xprizecommunitiessdk

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import dalroto.xprizecommunitiessdk.CommunitiesRepo.findCommunityCode
import dalroto.xprizecommunitiessdk.CommunitiesRepo.findRetryEvents
import dalroto.xprizecommunitiessdk.CommunitiesRepo.setRetryEvents

object CommunitiesEventSender {

    private val JSON = MediaType.get("application/json; charset=utf-8")

    private var client = OkHttpClient()

    /**
     * Delays are milliseconds, since rescheduleEvents adds them to elapsedRealtime: 60000 is one
     * minute and MAX_DELAY one hour.
     */
    const val INITIAL_DELAY = 60000

    const val MAX_DELAY = 60000 * 60

    fun sendEvent(
        event: CommunityEvent,
        context: Context
    ) {
        // OkHttp's execute blocks, so the send runs on a new thread and the caller returns at
        // once.
        Thread {
            val wasSent = actuallySendEvent(
                event,
                context
            )

            if (!wasSent) {
                Log.i("CES", "Couldn't send communities event. Scheduling retry.")
                scheduleResendingEvent(event, context)
            } else {
                Log.i("CES", "Sent communities event. Attempting to send any additional events queued.")
                // A success shows the server is reachable, so queued events are retried now
                // instead of waiting for the alarm.
                sendEvents(context)
            }
        }.start()
    }

    fun sendEvents(context: Context) {
        Thread {
            val retryEvents = findRetryEvents(context)
            if (retryEvents != null && retryEvents.events.isNotEmpty()) {
                // filter calls actuallySendEvent once per queued event in order; only the events
                // returning false are kept.
                val failedEvents = retryEvents.events
                    .filter { e -> !actuallySendEvent(e, context) }

                // Keep events that were queued while this batch was being sent
                val additionalEvents = findRetryEvents(context)?.events?.filter {
                    e -> !retryEvents.events.contains(e)
                } ?: listOf()

                val allEvents = failedEvents + additionalEvents
                // The delay grows from the batch read at the start. When the queue ends empty,
                // INITIAL_DELAY is stored instead, so the next failure waits one minute again.
                val increasedDelay = retryEvents.increaseDelay()

                setRetryEvents(
                    RetryEvents(
                        allEvents,
                        if (allEvents.isEmpty()) {
                            INITIAL_DELAY
                        } else {
                            increasedDelay
                        }
                    ),
                    context
                )

                // No alarm is set when everything was sent; an alarm set earlier that still fires
                // finds an empty queue and does nothing.
                if (allEvents.isNotEmpty()) {
                    rescheduleEvents(increasedDelay, context)
                }
            }
        }.start()

    }

    internal fun scheduleResendingEvent(
        event: CommunityEvent,
        context: Context
    ) {
        val retryEvents = findRetryEvents(context)
            ?: RetryEvents()

        // The delay is read before the save so the alarm uses the current backoff; a fresh
        // RetryEvents supplies its default delay when nothing is stored yet.
        val delay = retryEvents.delay

        setRetryEvents(
            retryEvents.copy(
                events = retryEvents.events + event
            ),
            context
        )

        rescheduleEvents(delay, context)
    }

    internal fun rescheduleEvents(delay: Int, context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The same Intent with request code 0 yields the same PendingIntent each time, so a new
        // set replaces any pending alarm rather than adding a second one.
        val alarmIntent = Intent(
            context,
            EventAlarmReceiver::class.java
        ).let { intent ->
            PendingIntent.getBroadcast(context, 0, intent, 0)
        }

        // ELAPSED_REALTIME does not wake the device; the alarm is delivered when it next wakes.
        alarmManager.set(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + delay,
            alarmIntent
        )
    }

    // Returns false when the request fails or the server answers with an error status; any other
    // error is not retried.
    internal fun actuallySendEvent(
        event: CommunityEvent,
        context: Context
    ) : Boolean {
        try {
            // The stored community code overrides whatever code the caller put in the event.
            val eventWithCode = event.copy(communityCode = findCommunityCode(context))

            val body = RequestBody.create(JSON, objectMapper.toJson(eventWithCode))
            val request = Request.Builder()
                .url("https://api.example/events")
                .post(body)
                .addHeader("Authorization", "Bearer ${JwtSigner.makeToken()}")
                .build()

            try {
                // use closes the response after reading the status; isSuccessful means a 2xx code.
                if (!client.newCall(request).execute().use { it.isSuccessful }) {
                    Log.w("CommunityEventSend", "The server refused the communities event.")
                    return false
                }
                Log.i("CommunityEventSend", "Sent a communities event.")
                return true
            } catch(e: Exception) {
                Log.w("CommunityEventSend", "Couldn't send communities event due to exception", e)
                return false
            }
        } catch (t: Throwable) {
            Log.w("CommunityEventSend", "There was an exception attempting to send a communities event.", t)
            return true
        }
    }
}
