package org.prilario.reading.rs;

import android.content.Context;

import com.rusticisoftware.tincan.Statement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Queues xAPI statements in TCOfflineStatementCollection and sends the whole queue to each record
 * store of the config ("recordStore": maps with "endpoint", "auth", "version") as
 * POST endpoint + "statements". Sends run one at a time on a background thread, so a send never
 * blocks the UI and two sends never post the same statements.
 */
public class RSTinCanOfflineConnector {

    public interface sendAllInterface {
        void completionBlock();

        void errorBlock(String errorMsg);
    }

    /**
     * Static, so every connector shares this one thread. Sends run in submission order, and each
     * one removes its statements before the next reads the queue.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Created lazily and only touched on the sender thread, so no lock is needed; one client is
     * reused for all sends.
     */
    private static OkHttpClient client;

    private final List<Map<String, String>> recordStores;
    private final Context context;

    @SuppressWarnings("unchecked")
    public RSTinCanOfflineConnector(Map<String, Object> config, Context con) {
        this.recordStores = (List<Map<String, String>>) config.get("recordStore");
        // The application context, so a connector kept longer than an activity does not hold on to
        // that activity.
        this.context = con.getApplicationContext();
    }

    public void enqueueStatement(Statement statement, TCOfflineStatementCollection.addStatementInterface cb) {
        try {
            TCOfflineStatementCollection.add(context, statement);
            // Runs on the caller's thread once the line is on disk. On a write error errorBlock
            // runs instead and nothing is queued.
            cb.completionBlock();
        } catch (Exception e) {
            cb.errorBlock(e.toString());
        }
    }

    public List<Statement> getCachedStatements() {
        return TCOfflineStatementCollection.getAll(context);
    }

    /**
     * Statements leave the queue only once every record store has answered 2xx; on any failure
     * they all stay for the next send.
     */
    public void sendAllStatementsToServerWithCompletionBlock(final sendAllInterface cb) {
        // Both callbacks run on the sender thread, not the main thread; UI work inside them must
        // be posted back.
        sender.execute(() -> {
            try {
                List<Statement> statements = TCOfflineStatementCollection.getAll(context);
                // An empty queue counts as success, and no request is made.
                if (statements.isEmpty()) {
                    cb.completionBlock();
                    return;
                }
                // Builds a JSON array of every queued statement, e.g. [s1,s2]. The length check
                // skips the comma before the first one.
                StringBuilder body = new StringBuilder("[");
                for (Statement statement : statements) {
                    if (body.length() > 1) body.append(',');
                    body.append(statement.toJSON());
                }
                body.append(']');
                if (client == null) client = new OkHttpClient();
                // Stores are posted in list order. If a later store fails, the earlier ones have
                // already received this batch and get it again on the next send.
                for (Map<String, String> store : recordStores) {
                    Request request = new Request.Builder()
                            .url(store.get("endpoint") + "statements")
                            .header("Authorization", store.get("auth"))
                            .header("X-Experience-API-Version", store.get("version"))
                            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
                            .build();
                    // Closing the response frees its connection. execute() blocks, which is
                    // allowed here because this is not the UI thread.
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            cb.errorBlock("LRS " + store.get("endpoint") + " answered " + response.code());
                            return;
                        }
                    }
                }
                // Only the statements read at the start are removed; any added during the posts
                // stay queued.
                TCOfflineStatementCollection.remove(context, statements);
                cb.completionBlock();
            } catch (Exception e) {
                cb.errorBlock(e.toString());
            }
        });
    }
}
