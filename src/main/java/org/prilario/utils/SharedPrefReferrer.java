/*
 * Stores a referral code and a sub-community code in their own private preferences file, each
 * paired with a boolean "exists" flag. Saving writes the value and sets its flag to true.
 * Resetting, which exists only for the referral code, blanks the value and clears the flag. Every
 * method reopens the file by name, so any number of instances share the same data. Writes use
 * apply(), so the disk write happens in the background while later reads in the same process
 * already see the new values.
 */
package org.prilario.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
Sharedpref to handle referrer locally (for sub community)
 */
public class SharedPrefReferrer {
    /**
     * Also serves as the preference key under which the referral code value is stored.
     */
    public static final String TAG = "referrer";
    private static final String SHARED_PREF_NAME = "ReferrerSharedPref";
    private static final String EXIST_TAG = "referrerExists";
    private static final String TAG_SCC = "subcommunityCode";
    private static final String EXIST_TAG_SCC = "subcommunityCodeExists";


    //Context reference
    private Context mCtx;

    public SharedPrefReferrer(Context context) {
        //getting the context
        this.mCtx = context;
    }

    /**
     * The flag is set to true whatever the value, so even a null or empty code makes
     * isReferralCode return true.
     */
    public void saveReferralCode(String referralCode) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG, referralCode);
        editor.putBoolean(EXIST_TAG, true);
        editor.apply();
    }

    public void saveSubCommunityCode(String subCommunityCode) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_SCC, subCommunityCode);
        editor.putBoolean(EXIST_TAG_SCC, true);
        editor.apply();
    }

    /**
     * After a reset, getReferralCode returns "" rather than null; null comes back only if nothing
     * was ever saved.
     */
    public void resetReferralCode() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG, "");
        editor.putBoolean(EXIST_TAG, false);
        editor.apply();
    }

    /**
     * Null when no code has ever been saved or reset.
     */
    public String getReferralCode() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG, null);
    }

    public String getSubCommunityCode() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_SCC, null);
    }

    /**
     * Reports the flag, not the stored text, and defaults to false.
     */
    public Boolean isReferralCode() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(EXIST_TAG, false);
    }

    public Boolean isSubCommunityCode() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(EXIST_TAG_SCC, false);
    }
}
