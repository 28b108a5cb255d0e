package org.prilario.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;

/**
 * Runs the placement again for a returning user (extra "caller" is "login" or "helpMenu"). It
 * clears what marks the pre-assessment and its parts as done, flags the user's Part B answers as
 * reset, and opens Part A at its first step. The status becomes "completed" here, because from
 * now on SetLoginNext resumes the placement itself until it ends, and then must not come back.
 */
public class Reassessment extends BaseActivity {

    /**
     * Step One has no flag to clear; Part A is reopened at "typeA_One" below anyway.
     * "reassessmentStatus" is not in this list and is set right after.
     */
    private static final String[] DONE_KEYS = {"assessmentCompleted", "assmntTypeATwoSts",
            "assmntTypeAThreeSts", "assmntTypeAFourSts", "assmntTypeAFiveSts", "assmntTypeASixSts",
            "assmntTypeASevenSts", "assmntTypeAEightSts", "canReadEnglish", "assessmentPartCCompleted",
            "preAssessmentQ1Submitted", "preAssessmentQ2Submitted", "preAssessmentQ3Submitted",
            "preAssessmentQ4Submitted", "preAssessmentQ5Submitted", "lastLSQIndex", "usrSkipTerm",
            "userWrongCount", "assessmentPartBCompleted", "preAssessmentQSubmitted"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences loginPrefs = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), MODE_PRIVATE);
        SharedPreferences.Editor editor = loginPrefs.edit();
        for (String key : DONE_KEYS) {
            editor.remove(key);
        }
        // commit writes at once, so the cleared keys are on disk before Part A opens, even if the
        // app stops right away.
        editor.putString("reassessmentStatus", "completed");
        editor.commit();

        try {
            // Part B skips the words it finds with reset_flag 0 for the user.
            ContentValues values = new ContentValues();
            values.put("reset_flag", 1);
            // If this update fails it is only logged, and Part A opens all the same.
            getContentResolver().update(DataProvider.USER_USR_TEST_DTL_URI, values, "user_id = ?",
                    new String[]{loginPrefs.getString("loginId", "")});
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        Intent intent = new Intent(Reassessment.this, PreAssessmentTestA.class);
        intent.putExtra("assesmentType", "typeA_One");
        // Reassessment finishes itself, so back never returns to a screen that would clear
        // everything again.
        finish();
        startActivity(intent);
    }
}
