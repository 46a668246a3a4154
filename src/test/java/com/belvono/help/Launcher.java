package com.belvono.help;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: `mvn -q test -Dtest=Launcher` (add -Dbelvono.server=http://127.0.0.1:8580 to
 * use a stand-in server started by hand). Starts the app as the host does, runs past the splash and prints
 * the screen it lands on with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static {
        AppRun.backend();
    }

    @Test
    public void start() {
        Activity splash = AppRun.launch();
        System.out.println("started: " + splash.getClass().getSimpleName() + " " + AppRun.texts(splash));
        AppRun.idle(2500);
        Activity next = AppRun.next();
        System.out.println("landed on: " + (next == null ? "(no new screen)" : next.getClass().getSimpleName() + " " + AppRun.texts(next)));
    }
}
