// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

public class Activity {
    private String objectType = "Activity";
    private String id;
    private ActivityDefinition definition;

    public void setId(String id) {
        this.id = id;
    }

    public void setDefinition(ActivityDefinition definition) {
        this.definition = definition;
    }
}
