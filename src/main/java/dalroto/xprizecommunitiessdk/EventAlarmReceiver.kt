/*
 * Target of the retry alarm set in rescheduleEvents; each delivery starts a pass over the stored
 * retry queue.
 */
package dalroto.xprizecommunitiessdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class EventAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        CommunitiesEventSender.sendEvents(context)
    }
}
