package org.prilario.activities.tabtypes;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import org.prilario.activities.ShareActivity;
import org.prilario.model.LevelData;
import org.prilario.reading.R;
import org.prilario.utils.Utils;
import org.prilario.utils.db.ProfileData;

/**
 * Level test tab: the same question flow as the exercise tab, counted against the level of the
 * lesson. Passing moves the user to the next level and shows the level certificate.
 */
public class LevelAssessment extends StoryExercise {

    LevelData level;
    int levelId;
    int localeId;

    @Override
    String tincanItem() {
        return "level_assessment";
    }

    /**
     * Returns the open ('O') attempt of the lesson's level, opening the next one when the last is
     * closed.
     */
    @Override
    int startAttempt() {
        // StoryExercise.onCreate calls startAttempt first, so the level fields are filled here
        // before anything uses them.
        localeId = new ProfileData(this).getLocaleId(usrName);
        level = dbQuery.getCurrentLessonLevel(lesson_id, localeId);
        // With no current level, levelId is 0.
        levelId = level != null ? level.getLevel_id() : 0;
        int attempt = dbQuery.getLevelAttemptCount(usrName, levelId);
        // 0 means there is no open attempt. The next number is taken after the closed ones; for
        // example, attempts 1 and 2 closed gives 3.
        if (attempt == 0) {
            attempt = 1;
            while (dbQuery.levelPassRecordExists(levelId, usrName, attempt) > 0) {
                attempt++;
            }
            dbQuery.insertToLevelPassLog(usrName, levelId, attempt);
        }
        return attempt;
    }

    /**
     * Closes the level attempt. On a pass the profile and the active level move to the next level,
     * and the certificate of the level just passed is shown.
     */
    @Override
    void recordResult(char status, double score) {
        dbQuery.updateUserLevelPassLog(status, score, usrName, levelId, attemptCount);
        // Only a pass with a known level moves the user on and opens the certificate.
        if (status != 'P' || level == null) {
            return;
        }
        // -1 means there is no level after this one.
        float nextLevel = dbQuery.getNextLevelId(level.getLevel_order(), localeId);
        ProfileData profileData = new ProfileData(this);
        // A level test of an earlier level taken again moves no one down.
        if (nextLevel != -1 && nextLevel > profileData.getLevelId(usrName)) {
            profileData.updateProfile(usrName, nextLevel);
            try {
                tincan.saveStatementsProfile(getString(R.string.tincan_activity_type_level), String.valueOf(nextLevel), getString(R.string.tincan_verb_updated));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            LevelData next = profileData.getLevelDetails(nextLevel, localeId);
            if (next != null) {
                new Utils(this).setLevelPreference(next.getLevel_id(), next.getLevel_name());
            }
        }
        // The certificate is read from this tab's images in the lesson zip.
        Intent intent = new Intent(this, ShareActivity.class);
        // The certificate is for the level just passed, not for the next level.
        intent.putExtra("level_active_id", level.getLevel_id());
        intent.putExtra("level_active_name", level.getLevel_name());
        intent.putExtra("lesson_id", lesson_id);
        intent.putExtra("tab_id", tabId);
        // On a pass this screen closes and ShareActivity takes its place.
        finish();
        startActivity(intent);
    }
}
