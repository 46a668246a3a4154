package com.belvono.help.account;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static {
        AppRun.backend();
    }

    @Test
    public void signIn() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity a = AppRun.signIn("13800000001", "secret1");
        System.out.println("landed " + a + " " + (a == null ? "" : AppRun.texts(a)));
        assertTrue(a instanceof MainActivity);
    }
}
