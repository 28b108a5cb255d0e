// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

public class Agent {
    String objectType = "Agent";
    private String name;
    private String mbox;

    public void setName(String name) {
        this.name = name;
    }

    public void setMbox(String mbox) {
        this.mbox = mbox;
    }
}
