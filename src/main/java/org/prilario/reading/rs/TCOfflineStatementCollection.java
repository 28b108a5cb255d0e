/*
 * Keeps a queue of xAPI statements in one text file under the app's files directory, one JSON
 * statement per line. add appends a line, getAll parses every non-empty line back in file order,
 * and remove rewrites the file without the statements whose ids were sent. Every method is static
 * and synchronized on the class, so an add cannot land between remove's read and its rewrite and
 * be lost.
 */
package org.prilario.reading.rs;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.rusticisoftware.tincan.Statement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The statements not yet accepted by the LRS, kept in the app's files as one statement's JSON per
 * line, so they outlive each connector and the app itself until a send succeeds.
 */
public class TCOfflineStatementCollection {

    public interface addStatementInterface {
        void completionBlock();

        void errorBlock(String errorMsg);
    }

    static final String FILE_NAME = "tincan_statements.json";

    /**
     * Opens in append mode so earlier lines stay; the trailing newline keeps each statement on its
     * own line for getAll.
     */
    static synchronized void add(Context context, Statement statement) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(context), true), StandardCharsets.UTF_8)) {
            writer.write(statement.toJSON() + "\n");
        }
    }

    /**
     * Returns a new list on each call; a missing file gives an empty list, and a read error is
     * logged and gives the statements parsed before it.
     */
    static synchronized List<Statement> getAll(Context context) {
        List<Statement> statements = new ArrayList<>();
        File file = file(context);
        if (!file.exists()) return statements;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so an empty line in the file produces no statement.
                if (!line.isEmpty()) statements.add(Statement.fromJSON(line));
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
        return statements;
    }

    /** Drops the given statements by id; statements added meanwhile stay. */
    static synchronized void remove(Context context, List<Statement> sent) throws IOException {
        Set<UUID> ids = new HashSet<>();
        for (Statement statement : sent) ids.add(statement.getId());
        List<Statement> left = getAll(context);
        // Opening without append truncates the file, so only the statements written in this loop
        // remain; sent ids {a, b} over a file holding a, b, c leaves just c.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(context)), StandardCharsets.UTF_8)) {
            for (Statement statement : left) {
                if (!ids.contains(statement.getId())) writer.write(statement.toJSON() + "\n");
            }
        }
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }
}
