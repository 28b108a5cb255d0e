// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

public class Result {
    private Score score;
    private Boolean success;
    private Boolean completion;
    private String response;
    private Extensions extensions;

    public void setScore(Score score) {
        this.score = score;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setCompletion(Boolean completion) {
        this.completion = completion;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }
}
