// Stand-in for the YouTube player API (not served by any registry here): the stand-in never fails to initialize, so none is made.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public final class YouTubeInitializationResult {

    private YouTubeInitializationResult() {
    }

    public boolean isUserRecoverableError() {
        // Always false here. In the real API this is true for errors the user can resolve.
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return null;
    }
}
