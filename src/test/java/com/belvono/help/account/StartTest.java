/*
 * Starts the app from its splash screen in both session states and checks where it lands. A
 * logged-out start shows only the app name, registers the device and opens the login screen after
 * about 2 s. A logged-in start opens MainActivity and, through checkToken, the profile screen for
 * a user without an avatar.
 */
package com.belvono.help.account;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.person.PersonInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static {
        AppRun.backend();
    }

    /** Logged out: splash, clock and device registration, then the login screen after 2 s. */
    @Test
    public void loggedOutStartOpensLogin() {
        Activity splash = AppRun.launch();
        assertEquals(Arrays.asList(splash.getString(com.belvono.help.R.string.app_name)), AppRun.texts(splash));
        AppRun.idle(1900);
        // At 1.9 s no screen has followed the splash yet.
        assertEquals(null, AppRun.next());
        // The device id is set from the registration reply; after that, 200 ms more carries the
        // clock past the 2 s mark.
        AppRun.until(() -> AppSettings.getDeviceUid() != null);
        AppRun.idle(200);
        Activity login = AppRun.next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        assertTrue(AppRun.texts(login).containsAll(Arrays.asList("注册", login.getString(com.belvono.help.R.string.forget_password), "登录")));
    }

    /** Logged in: the main screen opens and checkToken runs (a user without avatar is sent to its profile). */
    @Test
    public void loggedInStartOpensMainAndChecksToken() {
        new Client(AppRun.backend()).register("13800000102", "secret1");
        // The new account has no avatar, so signing in already lands on the profile screen.
        assertTrue(AppRun.signIn("13800000102", "secret1") instanceof PersonInfoActivity);
        AppRun.launch();
        // PersonInfoActivity and MainActivity start in a varying order, so await collects both
        // before the profile intent is started.
        Activity profile = AppRun.start(Acct.await(PersonInfoActivity.class, MainActivity.class));
        // checkToken sends type 3, where registration sends 2.
        assertEquals(3, profile.getIntent().getIntExtra("type", 0));
    }
}
