// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

public class Context {
    private String language;
    private String revision;
    private String platform;
    private Agent instructor;
    private ContextActivities contextActivities;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setInstructor(Agent instructor) {
        this.instructor = instructor;
    }

    public void setContextActivities(ContextActivities contextActivities) {
        this.contextActivities = contextActivities;
    }
}
