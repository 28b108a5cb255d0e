package dalroto.xprizecommunitiessdk

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log

/**
 * This class has the core functionality for setting and retrieving community codes, setting and
 * retrieving learning apps, and for sending out login events.
 */
class XprizeCommunitiesClient (private val context: Context){

    /**
     * Sets the learning app within sharedprefs for this device.
     * @param app a LearningApp for this particular android.
     */
    fun setApp(app: LearningApp) {
        CommunitiesRepo.setApp(app, context)
    }

    /**
     * This method determines whether or not a community code exists for this device.
     */
    fun codeExists(): Boolean {
        return CommunitiesRepo.communityCodeExists(context)
    }

    /**
     * This method finds an association community code for this device.
     * @return the community code that should have been set through CommunitiesRepo.setCommunityCode
     * If there is none, a null String is returned.
     */
    fun findCode(): String?{
        return CommunitiesRepo.findCommunityCodeNullable(context)

    }

    /**
     * This method finds an association LearningApp for this device.
     * @return the LearningApp that should have been set through setApp
     * If there is none, a null LearningApp is returned.
     */
    fun findApp(): LearningApp?{
        return CommunitiesRepo.findAppNullable(context)
    }

    /**
     * This method sets this device's community application to a particular community
     * If an association already exists, this method will do nothing.
     * If no association exists and the community code is not a known one, nothing is set.
     *
     * @return true if any association succeeded (or already existed), and false if a code that was
     * invalid was attempted to be set but found no association.
     */
    fun setCode(communityCode: String): Boolean{

        // An existing code is never replaced, so once set, later calls return true without
        // checking or storing the new code.
        if (!CommunitiesRepo.communityCodeExists(context)){
            // Only codes in communityCodes can be stored; an unknown code with no existing
            // association returns false and leaves prefs untouched.
            if(!communityCodes.contains(communityCode)){
                return false
            }
            else{
                CommunitiesRepo.setCommunityCode(communityCode, context)
            }
        }
        return true
    }


    /**
     * This method sends a login event attached to this device's community code and learning app.
     * The event carries the ANDROID_ID, manufacturer, model and OS release of the device,
     * the SDK user id, the optional student id and the current time.
     * Failures are logged and not rethrown.
     *
     * @param studentId an optional identifying ID such as a student id.
     */
    @SuppressLint("HardwareIds")
    fun sendLoginEvent(studentId: String? = null) {
        // Every lookup below runs inside the try, so a missing code, app or user id is logged
        // instead of crashing the caller.
        try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val release = Build.VERSION.RELEASE
            val xprizeId = CommunitiesRepo.findSdkUserId(context)
            val time = System.currentTimeMillis()
            // Uses the non-nullable lookups, unlike findCode and findApp; any exception they throw
            // lands in the catch below.
            val communityCode = CommunitiesRepo.findCommunityCode(context)
            val app = CommunitiesRepo.findApp(context)

            val loginEvent = CommunityEvent(androidId, manufacturer, model, release,
                    xprizeId, studentId, time, communityCode, app)


            // Failures here are also swallowed by the catch, so the caller never learns whether
            // the event was sent.
            CommunitiesEventSender.sendEvent(loginEvent, context)
        } catch (e: Exception){
            Log.e("XprizeClient","We couldn't send the login event.", e)
        }

    }



}
