package com.belvono.help.account;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.dialog.KickAlertDialog;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.set.SetMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    static {
        AppRun.backend();
    }

    /** Opens settings the way a user does: Me tab, then the settings row. */
    static Activity settings(Activity main) {
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4); // a tap on "Me"
        AppRun.idle(100);
        main.findViewById(R.id.set_layout).performClick();
        Activity set = AppRun.next();
        assertTrue(set instanceof SetMainActivity);
        return set;
    }

    /** Follows the app's kick intent (MainActivity forwards it) to the login screen. */
    static Activity toLogin() {
        Activity main = AppRun.next();
        assertTrue(main.isFinishing());
        Activity login = AppRun.next();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Log out from settings returns to the login screen with the phone filled in. */
    @Test
    public void logoutFromSettingsOpensLogin() {
        Activity set = settings(AppRun.signIn("13800000501", "secret1"));
        String token = LoginManager.getInstance().getAccessToken();
        set.findViewById(R.id.quit_account_btn).performClick();
        AppRun.until(() -> {
            AppRun.idle(200);
            return set.isFinishing();
        });
        assertEquals(set.getString(R.string.quit_current_account_success), AppRun.toast());
        assertFalse(LoginManager.isLoggedIn());
        assertEquals(false, new Client(AppRun.backend()).call("mq.user.accessToken.refresh", "accessToken", token).get("data"));
        Activity login = toLogin();
        assertTrue(AppRun.texts(login).contains("13800000501"));
    }

    /** A session the server dropped is found at the next start (message 5): KickAlertDialog, then login. */
    @Test
    public void droppedSessionIsKicked() {
        AppRun.signIn("13800000502", "secret1");
        new Client(AppRun.backend()).call("mq.user.logout", "accessToken", LoginManager.getInstance().getAccessToken());
        AppRun.launch();
        Activity kick = AppRun.start(Acct.await(KickAlertDialog.class, MainActivity.class));
        assertTrue(AppRun.texts(kick).contains("下线通知"));
        assertFalse(LoginManager.isLoggedIn());
        kick.findViewById(R.id.btn_confirm).performClick();
        Activity login = toLogin();
        assertEquals(login.getString(R.string.login_past_time), AppRun.toast());
    }
}
