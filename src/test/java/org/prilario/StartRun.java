package org.prilario;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command (not part of the test run): starts the app from its launcher, answers the
 * account picker with -Daccount, prints the screen it reaches and saves its picture (-Dscreenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        // Without -Daccount the picker is answered with this address.
        Activity screen = AppRun.start(System.getProperty("account", "reader@example.com"));
        // Without -Dscreenshot, a relative path resolved against the working directory.
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        AppRun.screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + AppRun.visibleText(screen)
                + "Picture: " + png.getAbsolutePath());
    }
}
