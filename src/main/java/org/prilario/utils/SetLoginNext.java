/*
 * Decides which activity a user lands on after login. The constructor opens a writable database
 * and a profile helper. selectStartPosition registers the app with the communities client once,
 * brings the local referral code in line with the client, and then reads progress flags from the
 * login preferences file to route to the intro video, pre-assessment part A or C, reassessment,
 * lesson selection or the main screen. Finally it sends a login event. Each getter reloads the
 * same preferences file into the shared sharedpreferences field, and the part A and part C helpers
 * read that field without loading it themselves.
 */
package org.prilario.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import org.prilario.activities.IntroVideo;
import org.prilario.activities.LessonSelection;
import org.prilario.activities.MainActivity;
import org.prilario.activities.PreAssessmentTestA;
import org.prilario.activities.PreAssessmentTestC;
import org.prilario.activities.ReAssessmentIntroActivity;
import org.prilario.activities.Reassessment;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.db.ProfileData;

import dalroto.xprizecommunitiessdk.LearningApp;
import dalroto.xprizecommunitiessdk.XprizeCommunitiesClient;

public class SetLoginNext {

    /**
     * Opened in the constructor and used only for the profile lookup by user id.
     */
    private SQLiteDatabase db;
    private Context context;
    private ProfileData profiledata;
    /**
     * Reassigned by every getter. getPartAQuestion and getPartCQuestion rely on it having been
     * loaded earlier in selectStartPosition.
     */
    private SharedPreferences sharedpreferences;

    public SetLoginNext(Context context) {

        this.context = context;
        db = (new DatabaseHelper(context)).getWritableDatabase();
        profiledata = new ProfileData(context);

    }

    /**
     * Saves the code locally and records a statement using a verb string from resources. Failures
     * are reported, not thrown.
     */
    private void setCommunityCode(String referralCode){
        try {
            SharedPrefReferrer sharedPrefReferrer = new SharedPrefReferrer(context);
            sharedPrefReferrer.saveReferralCode(referralCode);
            TinCanLrsSaveStatements tinCanLrsSaveStatements = new TinCanLrsSaveStatements(context);
            tinCanLrsSaveStatements.saveStatements("referral_code", context.getString(R.string.tincan_verb_updated));
            Log.d("SetLoginNext", sharedPrefReferrer.getReferralCode());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * The outer try means any failure returns whatever intent has been assigned so far, which may
     * be null, so the caller must handle null.
     */
    public Intent selectStartPosition(String userId) {
        String introVideoViewed, preAssmntCompleted, reassessmentStatus;
        Intent presentIntent = null;

        try {
            XprizeCommunitiesClient xprizeCommunitiesClient = new XprizeCommunitiesClient(context);

            try {

                sharedpreferences = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferenceLogin),
                        Context.MODE_PRIVATE);

                // The "setApp" flag limits the setApp call to the first run with this preferences
                // file. apply() and then commit() both write it, and commit() writes to disk
                // synchronously.
                boolean setApp = sharedpreferences.getBoolean("setApp", false);
                if(!setApp){
                    xprizeCommunitiesClient.setApp(LearningApp.AMRITA_CREATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("setApp", true);
                    editor.apply();
                    editor.commit();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            // If the client has no code, the local one is cleared. If the client has one and none
            // is stored locally, it is copied. If both exist, the local code is kept as it is,
            // even if the two differ.
            SharedPrefReferrer sharedPrefReferrer = new SharedPrefReferrer(context);
            if (!xprizeCommunitiesClient.codeExists()) {
                // reset referrer if code doesn't exist
                sharedPrefReferrer.resetReferralCode();
            }
            else if (!sharedPrefReferrer.isReferralCode()) {
                // set community code if none exists
                setCommunityCode(xprizeCommunitiesClient.findCode());
            }

            //Check if the pre assessment option is required
            if (context.getResources().getBoolean(R.bool.preassessment)) {

                introVideoViewed = getIntroVideoViewed();
                reassessmentStatus = getReAssessmntStatus();
                preAssmntCompleted = getPreAssmntCompleted();

                // Both "viewed" and "skipped" count as done, ignoring case. Any other value,
                // including the empty default, routes to the intro video.
                if (introVideoViewed.equalsIgnoreCase("viewed") || introVideoViewed.equalsIgnoreCase("skipped")) {

                    // Completion is stored as the string "true" rather than as a boolean.
                    if (preAssmntCompleted.equalsIgnoreCase("true")) {
                        // "started" (after trimming) resumes the reassessment with a "caller"
                        // extra and a toast. An exactly empty status opens the reassessment intro.
                        // Any other value, including whitespace only, goes to the main screen.
                        if (reassessmentStatus.trim().equalsIgnoreCase("started")) {
                            presentIntent = new Intent(context, Reassessment.class);
                            presentIntent.putExtra("caller", "login");
                            Toast.makeText(context, R.string.toast_reassessment, Toast.LENGTH_LONG).show();
                        } else if (reassessmentStatus.equalsIgnoreCase("")) {
                            presentIntent = new Intent(context, ReAssessmentIntroActivity.class);
                        } else {
                            presentIntent = new Intent(context, MainActivity.class);
                        }
                    } else {
                        boolean preassessment_A = getPreAssmntACompleted();
                        int pretestindx = -1;
                        // Looks up this user's profile rows to read the stored pre-test index.
                        Cursor c = db.rawQuery("SELECT *  FROM  profile where user_id = ? ", new String[]{String.valueOf(userId)});

                        sharedpreferences = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferenceLogin),
                                Context.MODE_PRIVATE);

                        // Column 2 is read from each row, so with several matching rows the last
                        // one wins.
                        if (c.moveToFirst()) {
                            do {
                                pretestindx = c.getInt(2);
                            } while (c.moveToNext());

                        } else {

                            // A new user gets a placeholder profile with -1 values. pretestindx
                            // then stays -1, which getPartAQuestion maps to the first part A step.
                            profiledata.insertProfile(userId, -1.0, "", -1, "", -1, -1.0);
                            presentIntent = new Intent(context, PreAssessmentTestA.class);
                            presentIntent.putExtra("assesmentType", "typeA_One");
                        }
                        c.close();

                        // Part A comes first. Part C follows unless it is already completed or
                        // "canReadEnglish" is set. Otherwise the user goes to lesson selection.
                        if (!preassessment_A) {
                            presentIntent = getPartAQuestion(pretestindx);
                        } else if (!sharedpreferences.getBoolean("assessmentPartCCompleted", false) && !sharedpreferences.getBoolean("canReadEnglish", false)) {
                            presentIntent = getPartCQuestion();
                        } else {
                            presentIntent = new Intent(context, LessonSelection.class);
                        }
                    }

                } else {
                    presentIntent = new Intent(context, IntroVideo.class);
                }
            } else {
                // When the preassessment resource flag is false, the whole assessment flow is
                // skipped.
                presentIntent = new Intent(context, MainActivity.class);
            }

            try{
                if(xprizeCommunitiesClient.codeExists()) {
                    // Sends the stored login id, or an empty string when none is saved.
                    xprizeCommunitiesClient.sendLoginEvent(sharedpreferences.getString("loginId", ""));
                }
            }catch (Exception e){
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            // Swallows every failure in routing or reporting, so login never throws from here.
            Crashlytics.logException(e);
        }
        return presentIntent;
    }

    private String getPreAssmntCompleted() {
        sharedpreferences = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferenceLogin),
                Context.MODE_PRIVATE);

        // Returns the empty string when the key has never been written.
        return sharedpreferences.getString("assessmentCompleted", "");
    }

    private boolean getPreAssmntACompleted() {
        sharedpreferences = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferenceLogin),
                Context.MODE_PRIVATE);

        // The step-eight flag stands for part A being finished.
        return sharedpreferences.getBoolean("assmntTypeAEightSts", false);
    }

    private String getIntroVideoViewed() {
        sharedpreferences = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferenceLogin),
                Context.MODE_PRIVATE);

        return sharedpreferences.getString("introVideoViewed", "");
    }

    private String getReAssessmntStatus() {
        sharedpreferences = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreferenceLogin),
                Context.MODE_PRIVATE);

        return sharedpreferences.getString("reassessmentStatus", "");
    }

    /**
     * Checks the step flags from eight down to two, and the highest completed step N selects step
     * N+1. Example: Six true and Seven false gives "typeA_Seven". With no flags, a negative index
     * gives "typeA_One" and any other index "typeA_Two". If the Eight flag is true, no
     * "assesmentType" extra is added; selectStartPosition only calls this method when that flag is
     * false.
     */
    private Intent getPartAQuestion(int pretestindx) {
        Intent presentIntent;
        presentIntent = new Intent(context, PreAssessmentTestA.class);

        boolean questionAEightSts = sharedpreferences.getBoolean("assmntTypeAEightSts", false);
        if (!questionAEightSts) {
            boolean questionASevenSts = sharedpreferences.getBoolean("assmntTypeASevenSts", false);
            if (!questionASevenSts) {
                boolean questionASixSts = sharedpreferences.getBoolean("assmntTypeASixSts", false);
                if (!questionASixSts) {
                    boolean questionAFiveSts = sharedpreferences.getBoolean("assmntTypeAFiveSts", false);
                    if (!questionAFiveSts) {
                        boolean questionAFourSts = sharedpreferences.getBoolean("assmntTypeAFourSts", false);
                        if (!questionAFourSts) {
                            boolean questionAThreeSts = sharedpreferences.getBoolean("assmntTypeAThreeSts", false);
                            if (!questionAThreeSts) {
                                boolean questionATwoSts = sharedpreferences.getBoolean("assmntTypeATwoSts", false);
                                if (!questionATwoSts) {
                                    if (pretestindx < 0) {
                                        presentIntent.putExtra("assesmentType", "typeA_One");

                                    } else {
                                        presentIntent.putExtra("assesmentType", "typeA_Two");
                                    }
                                } else {
                                    presentIntent.putExtra("assesmentType", "typeA_Three");
                                }
                            } else {
                                presentIntent.putExtra("assesmentType", "typeA_Four");
                            }
                        } else {
                            presentIntent.putExtra("assesmentType", "typeA_Five");
                        }
                    } else {
                        presentIntent.putExtra("assesmentType", "typeA_Six");
                    }
                } else {
                    presentIntent.putExtra("assesmentType", "typeA_Seven");
                }
            } else {
                presentIntent.putExtra("assesmentType", "typeA_Eight");
            }
        }

        return presentIntent;
    }

    /**
     * Uses the same highest-completed-plus-one rule over five submitted flags, setting qIndex and
     * qOrderIndex to the same string. Example: Q1 and Q2 submitted and Q3 not gives "3". If Q5 is
     * submitted, neither index extra is added.
     */
    private Intent getPartCQuestion() {
        Intent presentIntent = new Intent(context, PreAssessmentTestC.class);
        presentIntent.putExtra("Test", "preAssessment");
        presentIntent.putExtra("Part", "PartC");
        presentIntent.putExtra("answerType", "imageType");

        boolean questionCFiveSts = sharedpreferences.getBoolean("preAssessmentQ5Submitted", false);
        if (!questionCFiveSts) {
            boolean questionCFourSts = sharedpreferences.getBoolean("preAssessmentQ4Submitted", false);
            if (!questionCFourSts) {
                boolean questionCThreeSts = sharedpreferences.getBoolean("preAssessmentQ3Submitted", false);
                if (!questionCThreeSts) {
                    boolean questionCTwoSts = sharedpreferences.getBoolean("preAssessmentQ2Submitted", false);
                    if (!questionCTwoSts) {
                        boolean questionCOneSts = sharedpreferences.getBoolean("preAssessmentQ1Submitted", false);

                        if (!questionCOneSts) {
                            presentIntent.putExtra("qIndex", "1");
                            presentIntent.putExtra("qOrderIndex", "1");

                        } else {
                            presentIntent.putExtra("qIndex", "2");
                            presentIntent.putExtra("qOrderIndex", "2");
                        }
                    } else {
                        presentIntent.putExtra("qIndex", "3");
                        presentIntent.putExtra("qOrderIndex", "3");
                    }
                } else {
                    presentIntent.putExtra("qIndex", "4");
                    presentIntent.putExtra("qOrderIndex", "4");
                }
            } else {
                presentIntent.putExtra("qIndex", "5");
                presentIntent.putExtra("qOrderIndex", "5");
            }
        }

        return presentIntent;
    }

}
