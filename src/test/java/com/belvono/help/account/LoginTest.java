/*
 * Exercises the login screen end to end: a successful sign-in, input checks made on the screen, a
 * server rejection and the black-list path. Accounts are prepared directly through a Client or
 * through the backend's users map. LoginManager is read afterwards to see whether a session
 * exists. Each test uses its own phone number.
 */
package com.belvono.help.account;

import android.app.Activity;
import android.app.Dialog;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BlackAppealActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static {
        AppRun.backend();
    }

    /** Phone and password on the login screen open the main screen as that user. */
    @Test
    public void logInOpensMain() {
        Activity main = AppRun.signIn("13800000201", "secret1");
        assertTrue(main instanceof MainActivity);
        assertEquals("13800000201", LoginManager.getInstance().getCurrentUser().getMobilePhone());
        assertTrue(LoginManager.isLoggedIn());
    }

    /** Bad phone and short password stop on the screen; a wrong password shows the server's reply. */
    @Test
    public void badInputAndWrongPasswordStayOnLogin() {
        // Registered through the backend so that the wrong-password case reaches the server with a
        // real account.
        new Client(AppRun.backend()).register("13800000202", "secret1");
        Activity login = Acct.loginScreen();
        // A five-digit number fails the phone check; the toast is asserted right after the click,
        // with no wait.
        Acct.type(login, R.id.sEtUserName, "12345");
        Acct.type(login, R.id.sEtPassword, "secret1");
        assertTrue(Acct.hidden(login, R.id.sEtPassword));
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.verify_phone_error_desc), AppRun.toast());
        Acct.type(login, R.id.sEtUserName, "13800000202");
        Acct.type(login, R.id.sEtPassword, "abc");
        // The login button's click throttle reads the wall clock, so a real second must pass
        // before the next tap counts.
        Acct.pause();
        login.findViewById(R.id.login_btn).performClick();
        // A three-letter password is refused on the screen with the length toast, again asserted
        // at once.
        assertEquals(login.getString(R.string.password_min_sex_number), AppRun.toast());
        Acct.type(login, R.id.sEtPassword, "wrong12");
        Acct.pause();
        login.findViewById(R.id.login_btn).performClick();
        // With both checks passed, the request reaches the server; its reply text arrives later as
        // a toast, so the test waits for it.
        AppRun.until(() -> "账号或密码错误".equals(AppRun.toast()));
        assertFalse(login.isFinishing());
        assertFalse(LoginManager.isLoggedIn());
    }

    /** A black-listed user gets the appeal dialog, whose Appeal button opens BlackAppealActivity. */
    @Test
    public void blackListedUserCanAppeal() {
        String id = new Client(AppRun.backend()).register("13800000203", "secret1");
        // Flags the user in the backend's own record so that the next login reply treats the
        // account as black-listed.
        AppRun.backend().users.get(id).put("_black", true);
        Activity login = Acct.loginScreen();
        Acct.type(login, R.id.sEtUserName, "13800000203");
        Acct.type(login, R.id.sEtPassword, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        // The dialog appears after the login reply, so the clock runs until ShadowDialog reports
        // one showing.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(Acct.shows(d.getWindow().getDecorView(), login.getString(R.string.app_black_user)));
        Acct.click(d.getWindow().getDecorView(), login.getString(R.string.appeal));
        Activity appeal = AppRun.next();
        assertTrue(appeal instanceof BlackAppealActivity);
        // The appeal screen receives the account id that register returned, under the account
        // extra.
        assertEquals(id, appeal.getIntent().getStringExtra("account"));
        // A black-listed login leaves no session behind.
        assertFalse(LoginManager.isLoggedIn());
    }
}
