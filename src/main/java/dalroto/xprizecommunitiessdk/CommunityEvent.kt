/*
 * One login event as Gson sends it to the server; timeZoneId and clientEventId default per
 * construction, and data-class equality over all fields lets sendEvents tell queued events apart.
 */
package dalroto.xprizecommunitiessdk

import java.util.TimeZone
import java.util.UUID

data class CommunityEvent(
    val androidId: String?,
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val generatedId: String,
    val studentId: String?,
    val loginUtcMillis: Long,
    val communityCode: String,
    val app: LearningApp,
    val timeZoneId: String = TimeZone.getDefault().id,
    val clientEventId: String = UUID.randomUUID().toString()
)
