// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

import java.util.List;

public class ContextActivities {
    private List<Activity> parent;
    private List<Activity> grouping;

    public void setParent(List<Activity> parent) {
        this.parent = parent;
    }

    public void setGrouping(List<Activity> grouping) {
        this.grouping = grouping;
    }
}
