// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

public class Verb {
    private String id;
    private LanguageMap display;

    public void setId(String id) {
        this.id = id;
    }

    public LanguageMap getDisplay() {
        return display;
    }

    public void setDisplay(LanguageMap display) {
        this.display = display;
    }
}
