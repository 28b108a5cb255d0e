/*
 * Keeps the SDK's persistent state in one private SharedPreferences file: a generated user id, the
 * community code, the chosen LearningApp and the JSON retry queue. Getters read by key on each
 * call. The non-nullable variants throw IllegalStateException until setup has stored a value. Code
 * and app writes use commit, so they are on disk before returning, while user id and retry writes
 * use the asynchronous apply.
 */
package dalroto.xprizecommunitiessdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object CommunitiesRepo {

    private const val SHARED_PREFS_KEY = "XPRIZE_CC_SHARED_PREFS_KEY"

    private const val USER_ID_KEY = "SDK_USER_ID_KEY"

    private const val RETRY_EVENTS_KEY = "RETRY_EVENTS_KEY"

    private const val COMMUNITY_CODE_KEY = "COMMUNITY_CODE_KEY"

    private const val APP_KEY = "APP_KEY"

    fun findSdkUserId(context: Context) : String {
        // On the first call a random UUID is generated and stored, so later calls return that same
        // id.
        return with(sharedPrefs(context)) {
            getString(USER_ID_KEY, null) ?: UUID
                .randomUUID()
                .toString()
                .also {
                    edit().putString(USER_ID_KEY, it).apply()
                }
        }
    }

    fun findCommunityCodeNullable(context: Context) : String? {
        return sharedPrefs(context)
            .getString(COMMUNITY_CODE_KEY, null)
    }

    fun findCommunityCode(context: Context): String {
        return findCommunityCodeNullable(context) ?:
            throw IllegalStateException("Please set the community code and app")
    }

    fun findAppNullable(context: Context) : LearningApp? {
        return sharedPrefs(context)
            .getString(APP_KEY, null)?.let {
                // valueOf needs the exact constant name and throws IllegalArgumentException for
                // any other string.
                LearningApp.valueOf(it)
            }
    }

    fun findApp(context: Context): LearningApp {
        return findAppNullable(context) ?:
            throw IllegalStateException("Please set the community code and app")

    }

    fun communityCodeExists(context: Context) : Boolean {
        return sharedPrefs(context).getString(COMMUNITY_CODE_KEY, null) != null
    }

    @SuppressLint("ApplySharedPref")
    fun setApp(app: LearningApp, context: Context) {
        sharedPrefs(context).edit().putString(APP_KEY, app.toString()).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun setCommunityCode(code: String, context: Context) {
        sharedPrefs(context).edit().putString(COMMUNITY_CODE_KEY, code).commit()
    }

    fun findRetryEvents(context: Context) : RetryEvents? {
        val json = sharedPrefs(context).getString(RETRY_EVENTS_KEY, null)
        // Gson rebuilds the RetryEvents from the JSON that setRetryEvents writes.
        return if (json != null) objectMapper.fromJson(json, RetryEvents::class.java) else null
    }

    fun setRetryEvents(retryEvents: RetryEvents, context: Context) {
        val convertedString = objectMapper.toJson(retryEvents)
        // apply saves to disk in the background, but the in-memory preferences change at once, so
        // a findRetryEvents right after sees the new queue.
        sharedPrefs(context).edit().putString(RETRY_EVENTS_KEY, convertedString).apply()
    }

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private fun sharedPrefs(context: Context): SharedPreferences = context.getSharedPreferences(SHARED_PREFS_KEY, 0)

}
