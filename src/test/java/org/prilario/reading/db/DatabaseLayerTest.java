/*
 * Exercises the reading database layer against the seeded database from initDB. It covers the
 * lesson list for an unknown reader, per-reader filtering of the question log, the content
 * provider's answer to an unknown path, and how DatabaseHelper.executeSQLScript splits a script
 * into statements.
 */
package org.prilario.reading.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prilario.model.LessonData;
import org.prilario.utils.db.DbQuery;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallListsTheSeededLessonsForANewUser() {
        DatabaseOperations.initDB(context);
        // Lesson 1's vocabulary tab, looked up first: the shared handle stays open for the list.
        assertEquals(2, DatabaseOperations.getVocTabId(1));

        List<String> titles = new ArrayList<>();
        // fill_with_data returns a map, and the order asserted below is the order its values
        // iterate in.
        for (LessonData lesson : new DatabaseOperations().fill_with_data("new@example.com").values()) {
            titles.add(lesson.getTitle());
        }

        assertEquals(Arrays.asList("Cat and Hat", "The Sun"), titles);
    }

    @Test
    public void questionLogCountsOnlyTheReadersOwnRows() {
        DatabaseOperations.initDB(context);
        DbQuery query = new DbQuery(context);
        // Another reader whose email differs by one letter and by case answers question 1.
        query.insertToUsrQnLog("Amy.x@example.com", "Y", 1, 1, "N", 1);

        assertEquals(0, query.getNoOfRecordsInLog("amy_x@example.com", 1, 5));
        // With none of this reader's rows logged, question 1 is still the first unattended one.
        assertEquals(1, query.getUnAttendedQues("amy_x@example.com", 1, 5).getQuestionId());
    }

    @Test(expected = IllegalArgumentException.class)
    public void providerRefusesAnUnknownUri() {
        // The test passes only if this query throws IllegalArgumentException for a path the
        // provider does not match.
        context.getContentResolver().query(Uri.parse("content://" + DataProvider.PROVIDER_NAME + "/no_such_table"),
                null, null, null, null);
    }

    @Test
    public void scriptStatementEndsOnlyAtALineEndingInSemicolon() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(context);
        // Trace: the CREATE spans two lines and ends at "b TEXT);". The semicolon inside 'x;y' is
        // mid-line, so that INSERT runs whole. The last INSERT has no line ending in a semicolon,
        // so it never runs and one row remains.
        String script = "CREATE TABLE script_test (a INTEGER,\n b TEXT);\n"
                + "INSERT INTO script_test VALUES (1, 'x;y');\n"
                + "INSERT INTO script_test VALUES (2, 'never run')";
        helper.executeSQLScript(null, new BufferedReader(new StringReader(script)));

        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT b FROM script_test", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("x;y", c.getString(0));
        }
    }
}
