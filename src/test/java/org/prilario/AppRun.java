package org.prilario;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.prilario.reading.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric as a phone and its user would, doing only the host's part: the
 * account picker's answer, media info for the player, and background tasks run to their end.
 */
public final class AppRun {

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host's part that every run needs. */
    public static void host() {
        // Every media source reports 1000 ms long and ready at once, so audio plays and ends on
        // the paused looper's clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTasks run on the calling thread as soon as they are executed, so their results are
        // in place before the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The login preferences, where the app keeps the user's place. */
    public static SharedPreferences loginPrefs() {
        return app().getSharedPreferences(app().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
    }

    /** Starts the manifest's launcher and follows the screens the app opens until it rests. */
    public static Activity start(String account) {
        host();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return follow(open(launch), account);
    }

    /** Builds and shows the screen an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens each screen the app starts from here on, answering the account picker with the account
     * (cancelling it when the account is null), until no screen of the app's is started.
     */
    public static Activity follow(Activity from, String account) {
        Activity current = from;
        // Twenty screens is the cap; an app that keeps starting screens fails below instead of
        // looping forever.
        for (int i = 0; i < 20; i++) {
            // Idle first so that starts posted to the main looper have happened before the next
            // started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            // Screens outside the app's package are never built; only the account picker gets an
            // answer, and anything else ends the walk at the current screen.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app().getPackageName())) {
                if (!"com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(next.getAction())) {
                    return current;
                }
                Intent answer = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
                // The picker was started for a result, so the answer goes to the current screen's
                // onActivityResult. A null account sends RESULT_CANCELED.
                shadowOf(current).receiveResult(next, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        answer);
                if (account == null) {
                    return current;
                }
                // After an answer the loop goes round again to pick up the screen the result
                // starts.
                continue;
            }
            current = open(next);
        }
        throw new AssertionError("the app kept opening screens");
    }

    /** The text of every shown TextView on the screen, one per line. */
    public static String visibleText(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // isShown is false when any ancestor is hidden, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the screen into a PNG (the test class needs @GraphicsMode(NATIVE) for real pixels). */
    public static void screenshot(Activity screen, File png) throws IOException {
        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, as a screen that was never laid out has;
        // 1 px is the floor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The absolute form gives a bare file name like "screen.png" a parent directory to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
