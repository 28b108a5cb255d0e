// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

public class Score {
    private Double raw;
    private Double max;

    public void setRaw(Double raw) {
        this.raw = raw;
    }

    public void setMax(Double max) {
        this.max = max;
    }
}
