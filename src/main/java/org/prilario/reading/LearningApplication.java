/*
 * Sets up process-wide state when the app starts: it publishes itself through a static instance,
 * records the latest activity lifecycle callback in static fields other code can read, and raises
 * wasInBackground when the screen turns off or memory is trimmed after the last activity stopped.
 * It also opens a one-shot connection to the install referrer service; on success the referrer's
 * utm_campaign value is turned into a community code, which is stored unless one already exists.
 * Failures in registration, referrer lookup and code handling go to Crashlytics instead of
 * stopping start-up, and the locale is reset last.
 */
package org.prilario.reading;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.crashlytics.android.Crashlytics;

import org.prilario.activities.GetCommunityCodeActivity;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.utils.SharedPrefReferrer;
import org.prilario.utils.Utils;

import dalroto.xprizecommunitiessdk.XprizeCommunitiesClient;

public class LearningApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Set at the start of onCreate, so it is null only before the application object is created.
     */
    public static LearningApplication instance;

    InstallReferrerClient mReferrerClient;


    /**
     * Name of the most recent lifecycle callback from any activity; onTrimMemory compares it with
     * "Stop".
     */
    public static String stateOfLifeCycle = "";
    /**
     * Set by screen-off and by a memory trim after a stop; cleared when any activity is created or
     * destroyed, and nothing in this class clears it on start or resume.
     */
    public static boolean wasInBackground = false;

    /**
     * Kept in a field so the instance registered below stays reachable for the life of the
     * application.
     */
    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    public String TAG = "installreferrer";

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        try {
            registerActivityLifecycleCallbacks(LearningApplication.this);
            // Screen-off broadcasts reach only receivers registered at runtime, so this receiver
            // cannot be declared statically instead.
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }

        MediaPlayerHandler.start();

        try {
            mReferrerClient = InstallReferrerClient.newBuilder(this).build();

            // The connection is asynchronous; the listener runs once setup finishes and reads the
            // referrer only when setup reports OK.
            mReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                Log.v(TAG, "InstallReferrer connected");
                                // May throw RemoteException if the service drops; the break inside
                                // the try leaves the switch after success, and the one after the
                                // catch leaves it after a failure.
                                ReferrerDetails response = mReferrerClient.getInstallReferrer();
                                handleReferrer(response);
                                break;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.w(TAG, "InstallReferrer not supported");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.w(TAG, "Unable to connect to the service");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                        // These two codes share an empty case, so they reach endConnection without
                        // any log.
                        case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:

                            break;
                        default:
                            Log.w(TAG, "responseCode not found.");
                    }
                    // The referrer is read at most once, so the connection is closed whatever the
                    // outcome.
                    mReferrerClient.endConnection();
                }

                // Left empty because the connection is closed in the setup callback and never
                // reopened.
                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });

        }
        catch(Exception e){
            Crashlytics.logException(e);

        }

        // Runs right after the referrer request is started, not after it completes, since the
        // referrer result arrives later through the listener.
        Utils utils = new Utils(getApplicationContext());
        utils.resetLocale();

    }

    /**
     * Applies the referrer only when the communities client has no code: every "response."
     * substring is removed, the utm_campaign value is trimmed and passed to getCommunityCode, and
     * the result goes to setCommunityCode only if setCode accepts it. When a code already exists
     * and no referral code is recorded, the existing code goes to setCommunityCode instead. Any
     * exception, such as a null referrer string, is logged to Crashlytics.
     */
    private void handleReferrer(ReferrerDetails response) {
        try {

            XprizeCommunitiesClient communitiesClient = new XprizeCommunitiesClient(getApplicationContext());
            if (!communitiesClient.codeExists()){
                String referrer_url = response.getInstallReferrer();
                Log.d(TAG,referrer_url);
                referrer_url = referrer_url.replace("response.","");
                // With no utm_campaign pair this is an empty string, which is still passed on to
                // getCommunityCode.
                String term = getTerms(referrer_url).trim();
                Log.d(TAG,term);
                GetCommunityCodeActivity getcommunitycodeactivity = new GetCommunityCodeActivity();
                String communitycode = getcommunitycodeactivity.getCommunityCode(term);
                Boolean communityAuth = communitiesClient.setCode(communitycode);
                if(communityAuth){
                    getcommunitycodeactivity.setCommunityCode(communitycode);
                }
                else{
                    Log.d(TAG,"Invalid community code-"+communitycode);
                }
            }

            else{
                Log.d("community code -","valid   code exists");
                Boolean referralExists = new SharedPrefReferrer(getApplicationContext()).isReferralCode();
                if(!referralExists){
                    GetCommunityCodeActivity getCommunityCodeActivity= new GetCommunityCodeActivity();
                    String existingCommunitycode = communitiesClient.findCode();
                    getCommunityCodeActivity.setCommunityCode(existingCommunitycode);
                }
            }
            Log.d(TAG,String.valueOf(response.getInstallReferrer()));
            Log.d(TAG,String.valueOf(response.getReferrerClickTimestampSeconds()));
            Log.d(TAG,String.valueOf(response.getInstallBeginTimestampSeconds()));
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Creating any activity counts as being in the foreground again.
        wasInBackground = false;
        stateOfLifeCycle = "Create";
    }
    @Override
    public void onActivityStarted(Activity activity){
        stateOfLifeCycle = "Start";

    }


    @Override
    public void onActivityResumed(Activity activity){
        stateOfLifeCycle = "Resume";

    }
    @Override
    public void onActivityPaused(Activity activity){
        stateOfLifeCycle = "Pause";
    }


    @Override
    public void onActivityStopped(Activity activity){
        stateOfLifeCycle = "Stop";

    }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle){
        }

    @Override
    public void onActivityDestroyed(Activity activity) {
        wasInBackground = false;
        stateOfLifeCycle = "Destroy";
    }


    @Override
    public void onTrimMemory(int level) {
        // A memory trim while the last activity is stopped means the app went to the background
        if (stateOfLifeCycle.equals("Stop"))
            wasInBackground = true;
        super.onTrimMemory(level);
    }


    /**
     * Marks the app as backgrounded on every screen-off broadcast, whatever lifecycle state was
     * last recorded.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            wasInBackground = true;
        }
    }
    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    /**
     * Returns the application stored in onCreate, or null if called before it.
     */
    public static LearningApplication getInstance() {
        return instance;
    }

    /**
     * Returns the value of the first utm_campaign pair in an &-separated string, or an empty
     * string. Example: "utm_source=a&utm_campaign=b" splits into "utm_source=a" and
     * "utm_campaign=b", and the second yields "b".
     */
    private  String getTerms(String referrerString) {

        String[] parts = referrerString.split("[&]");
        String term = "";
        if(parts.length > 0){
            for (String each : parts) {
                String[] keyValue = each.split("[=]");
                // Pairs that do not split into exactly two parts are skipped: "utm_campaign="
                // gives one part because split drops trailing empty strings, and
                // "utm_campaign=b=c" gives three.
                if(keyValue.length == 2){
                    String key = keyValue[0];
                    String value = keyValue[1];
                    Log.d("UTM_TEST",key+"-"+value);
                    if(key != null && "utm_campaign".equals(key)){
                        term= value;
                        return term;
                    }
                }
            }
        }

        // Reached only when no pair matched, so it logs the empty string.
        Log.d(TAG + "-" + "utm_campaign" + "-", term);
        return term;
    }

}
