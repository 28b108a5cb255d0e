// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

import com.google.gson.Gson;

import org.joda.time.DateTime;

import java.util.UUID;

/** An xAPI statement; toJSON gives its JSON, fromJSON reads it back. Unset fields are left out. */
public class Statement {
    private static final Gson GSON = new Gson();

    private UUID id;
    private Agent actor;
    private Verb verb;
    private Activity object;
    private Result result;
    private Context context;
    private String timestamp;

    public Statement(Agent actor, Verb verb, Activity object) {
        this(actor, verb, object, null, null);
    }

    public Statement(Agent actor, Verb verb, Activity object, Result result, Context context) {
        this.actor = actor;
        this.verb = verb;
        this.object = object;
        this.result = result;
        this.context = context;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /** Kept as ISO 8601 text, e.g. "2019-03-01T10:15:30.000+05:30". */
    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp.toString();
    }

    public String toJSON() {
        return GSON.toJson(this);
    }

    public static Statement fromJSON(String json) {
        return GSON.fromJson(json, Statement.class);
    }
}
