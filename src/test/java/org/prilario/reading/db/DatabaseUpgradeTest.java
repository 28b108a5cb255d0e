/*
 * Rebuilds an older install by hand: it copies the bundled database asset into the app's database
 * path, adds a profile row, sets lesson 3's status to D and sets the version to 87. Signing in as
 * that reader through AppRun.start must then lift the version to 88, leave lesson 3 at status A,
 * and keep the profile's locale and level.
 */
package org.prilario.reading.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.AppRun;
import org.prilario.utils.db.ProfileData;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void olderDatabaseKeepsTheUsersRowsAndSignInRunsTheLessonScripts() throws Exception {
        Context app = AppRun.app();
        // What an older install left: its content at version 87, this reader's profile, and
        // lesson 3 as it was before its update.sql.
        File file = app.getDatabasePath("amritalearning_mobile");
        // The databases directory need not exist before the app has opened a database.
        file.getParentFile().mkdirs();
        try (InputStream asset = app.getAssets().open("amritalearning_mobile")) {
            Files.copy(asset, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("INSERT INTO profile (user_id, locale_id, level) VALUES (?, ?, ?)",
                new Object[]{"old.reader@example.com", 1, 2.0});
        old.execSQL("UPDATE lesson_master SET lesson_status = ? WHERE _id = ?", new Object[]{"D", 3});
        // 87 is one below the 88 asserted later, so the next open sees an older version.
        old.setVersion(87);
        old.close();

        AppRun.start("old.reader@example.com");

        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(88, db.getVersion());
        // A in place of the D written above shows that lesson 3's script ran during sign-in.
        assertEquals("A", DatabaseUtils.stringForQuery(db, "SELECT lesson_status FROM lesson_master WHERE _id = 3", null));
        ProfileData profile = new ProfileData(app);
        assertEquals(1, profile.getLocaleId("old.reader@example.com"));
        // A delta of 0 demands exact equality, and 2.0 is exact in float.
        assertEquals(2.0f, profile.getLevelId("old.reader@example.com"), 0f);
        db.close();
    }
}
