package org.prilario.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;

import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.db.ProfileData;
import org.prilario.view.RadiobuttonText;

/**
 * Part A of the pre-assessment: eight questions about the user, one per step, "typeA_One" to
 * "typeA_Eight" in the extra "assesmentType". Step One stores the locale in the profile, which
 * SetLoginNext reads as step One done; each later step N sets the login pref
 * "assmntTypeA<N>Sts" when answered, so SetLoginNext resumes at step N + 1. A user who does not
 * know the English alphabet goes from step Seven to Part B (B then D end the pre-assessment); step
 * Eight sets "canReadEnglish" and hands over to LessonSelection or, for a non-reader, to Part C,
 * as SetLoginNext does once "assmntTypeAEightSts" is set.
 */
public class PreAssessmentTestA extends BaseActivity {

    /**
     * These ids equal the choice ids of the two language steps: the first choice is English and
     * the second is Spanish.
     */
    public static int EN_LOCALE_ID = 1;
    public static int SP_LOCALE_ID = 2;

    /**
     * STEPS, STEP_TYPES, STEP_CHOICES and the question array are all indexed by step, so they must
     * stay eight long and in the same order.
     */
    private static final String[] STEPS = {"typeA_One", "typeA_Two", "typeA_Three", "typeA_Four",
            "typeA_Five", "typeA_Six", "typeA_Seven", "typeA_Eight"};
    // TinCan activity type of each step's answer.
    private static final String[] STEP_TYPES = {"Locale", "Lang", "Grade", "Graded_country",
            "SpAlphabetKnown", "Read-Sp", "EngAlphabetKnown", "Read-En"};
    private static final int[] STEP_CHOICES = {R.array.pre_assessment_a_languages,
            R.array.pre_assessment_a_languages, R.array.pre_assessment_a_grades,
            R.array.pre_assessment_a_countries, R.array.pre_assessment_a_yes_no,
            R.array.pre_assessment_a_yes_no, R.array.pre_assessment_a_yes_no,
            R.array.pre_assessment_a_yes_no};

    // Choice ids start at 1: for the language steps they are the locale ids, for the yes/no steps
    // 1 is yes, and for the grade step the grade is the id less one (0 = no school).
    private static final int YES = 1;

    int step;
    int selectedAnsIndex = 0;
    String usrName = "";
    SharedPreferences loginPrefs;
    SharedPreferences.Editor editor;
    ProfileData profileData;
    TinCanLrsSaveStatements tincan;
    RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_assessment_test_a);

        loginPrefs = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), MODE_PRIVATE);
        editor = loginPrefs.edit();
        usrName = loginPrefs.getString("loginId", "");
        profileData = new ProfileData(getApplicationContext());
        tincan = new TinCanLrsSaveStatements(PreAssessmentTestA.this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing or unknown "assesmentType" gives indexOf -1, which is clamped to step One.
            // With no extras at all, step stays at 0.
            step = Math.max(0, Arrays.asList(STEPS).indexOf(extras.getString("assesmentType")));
        }

        String[] questions = getResources().getStringArray(R.array.pre_assessment_a_questions);
        ((TextView) findViewById(R.id.questionView)).setText(questions[step]);

        String[] choices = getResources().getStringArray(STEP_CHOICES[step]);
        // Choice ids run from 1 to n, for example 1 and 2 for yes/no. They become the radio button
        // ids, so 0 is free to mean "nothing chosen".
        ArrayList<Integer> choiceIds = new ArrayList<>();
        for (int i = 0; i < choices.length; i++) {
            choiceIds.add(i + 1);
        }
        radioGroup = findViewById(R.id.choices);
        new RadiobuttonText().loadTest(radioGroup, choices, choiceIds);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the id of the checked radio button, which is one of the choice ids,
                // or -1 when the group is cleared.
                selectedAnsIndex = checkedId;
            }
        });

        Button submit = findViewById(R.id.submitButton);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both 0 (no choice yet) and -1 (group cleared) are refused.
                if (selectedAnsIndex <= 0) {
                    Toast.makeText(PreAssessmentTestA.this, R.string.toast_select_option, Toast.LENGTH_SHORT).show();
                } else {
                    submitAnswer(selectedAnsIndex);
                }
            }
        });
    }

    private void submitAnswer(int answer) {
        // yes only has meaning on the yes/no steps. On the other steps answer 1 is simply the
        // first choice.
        boolean yes = answer == YES;
        // Steps Five and Six (indices 4 and 5) store nothing in the profile or prefs; they only
        // send the statement and set their done flag.
        switch (step) {
            case 0:
                profileData.updateProfile(usrName, answer);
                break;
            case 1:
                editor.putString("selectedLanguage", answer == EN_LOCALE_ID ? "english" : "spanish");
                break;
            case 2:
                // Choice id 1 stores grade 0 (no school), and id 2 stores grade 1.
                profileData.updateProfile(usrName, answer - 1, null);
                break;
            case 3:
                // The grade stored at step Three is read back, or -1 when no profile row is found.
                profileData.updateProfile(usrName, getGrade(), yes ? "US" : "Other");
                break;
            case 6:
                profileData.updateProfile(usrName, yes ? "Y" : "N");
                break;
            case 7:
                editor.putBoolean("canReadEnglish", yes);
                break;
        }
        try {
            // answer is the radio button's id, so this finds the chosen button. If anything here
            // fails, only the statement is lost.
            String answerText = ((RadioButton) radioGroup.findViewById(answer)).getText().toString();
            tincan.saveStatementsProfile(STEP_TYPES[step], answerText, getString(R.string.tincan_verb_updated));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        Intent intent;
        if (step == 6 && !yes) {
            // Without the English alphabet the user takes Part B, then Part D. Step Seven stays
            // open, so a restart comes back here and on to Part B, which resumes from its saved
            // answers, or once B is done to the Part D question noted in "preAssessmentQSubmitted".
            editor.commit();
            String partDQuestion = loginPrefs.getString("preAssessmentQSubmitted", "");
            if (loginPrefs.getString("assessmentPartBCompleted", "").equals("true") && partDQuestion.startsWith("PartDQ")) {
                intent = new Intent(PreAssessmentTestA.this, PreAssessmentTestD.class);
                intent.putExtra("Test", "preAssessment");
                intent.putExtra("Part", "PartD");
                intent.putExtra("answerType", "textType");
                // "PartDQ" is six characters, so "PartDQ3" gives "3" for both indexes.
                intent.putExtra("qIndex", partDQuestion.substring(6));
                intent.putExtra("qOrderIndex", partDQuestion.substring(6));
            } else {
                intent = new Intent(PreAssessmentTestA.this, PreAssessmentTestB.class);
                intent.putExtra("assesmentType", "typeB_One");
            }
            leavePartA(intent);
            return;
        }
        if (step > 0) {
            // "typeA_Two" gives "assmntTypeATwoSts".
            editor.putBoolean("assmntTypeA" + STEPS[step].substring(6) + "Sts", true);
        }
        editor.commit();

        // finish comes before startActivity, so each step replaces the previous one instead of
        // stacking up.
        if (step < STEPS.length - 1) {
            intent = new Intent(PreAssessmentTestA.this, PreAssessmentTestA.class);
            intent.putExtra("assesmentType", STEPS[step + 1]);
            finish();
            startActivity(intent);
        } else if (yes) {
            leavePartA(new Intent(PreAssessmentTestA.this, LessonSelection.class));
        } else {
            intent = new Intent(PreAssessmentTestA.this, PreAssessmentTestC.class);
            intent.putExtra("Test", "preAssessment");
            intent.putExtra("Part", "PartC");
            intent.putExtra("answerType", "imageType");
            // Part C starts at its first question.
            intent.putExtra("qIndex", "1");
            intent.putExtra("qOrderIndex", "1");
            leavePartA(intent);
        }
    }

    private void leavePartA(Intent intent) {
        try {
            // A failed statement is only logged, and the user still moves on.
            tincan.saveStatementsPreAssessment(getString(R.string.tincan_verb_completed), "A");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        finish();
        startActivity(intent);
    }

    /**
     * The grade stored at step Three, read back to store it again with the country.
     */
    private int getGrade() {
        // The value stays -1 when the query fails or no profile row exists for the user.
        int grade = -1;
        try {
            Cursor cursor = getContentResolver().query(DataProvider.PROFILE_URI, new String[]{"grade"},
                    "user_id = ?", new String[]{usrName}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    grade = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return grade;
    }

    // remove back button for pre assessment activities
    @Override
    public void onBackPressed() {
    }
}
