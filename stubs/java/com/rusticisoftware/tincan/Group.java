// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

public class Group extends Agent {
    public Group() {
        objectType = "Group";
    }
}
