// Stand-in for the crash reporting service (not served by any registry here): called members only; logs, never throws.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }

    public static void log(String msg) {
        Log.i("Crashlytics", String.valueOf(msg));
    }
}
