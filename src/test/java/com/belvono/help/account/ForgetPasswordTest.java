/*
 * Covers password reset from the login screen's find-password link. forgetScreen opens the reset
 * screen, enters the phone number, asks for an SMS code, waits for the sent toast and types the
 * new password newpass1, leaving the code field to each test. Accounts are registered directly
 * through a Client beforehand, so the reset is the only app flow under test.
 */
package com.belvono.help.account;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.login_register.ForgetPasswordActivity;
import com.belvono.help.module.login_register.session.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    static {
        AppRun.backend();
    }

    private static Activity forgetScreen(Activity login, String phone) {
        login.findViewById(R.id.sTvFindPwd).performClick();
        Activity f = AppRun.next();
        assertTrue(f instanceof ForgetPasswordActivity);
        Acct.type(f, R.id.phone_number_edit, phone);
        f.findViewById(R.id.get_number_code).performClick();
        // Asking for a code is a server round trip, so until runs the clock until the sent-code
        // toast shows.
        AppRun.until(() -> f.getString(R.string.send_verfi_code_success).equals(AppRun.toast()));
        Acct.type(f, R.id.password_editText, "newpass1");
        return f;
    }

    /** SMS code and a new password reset it; the screen closes and the new password logs in. */
    @Test
    public void resetPasswordThenLogIn() {
        Client client = new Client(AppRun.backend());
        client.register("13800000401", "secret1");
        Activity login = Acct.loginScreen();
        Activity f = forgetScreen(login, "13800000401");
        // Reads the code the backend issued for this phone under the MQ-FINDPWD purpose.
        Acct.type(f, R.id.verify_code, client.code("13800000401", "MQ-FINDPWD"));
        f.findViewById(R.id.next_btn).performClick();
        AppRun.until(() -> f.getString(R.string.find_password_success).equals(AppRun.toast()));
        // Both the success toast and the screen's close are awaited; the login activity underneath
        // stays open for the sign-in that follows.
        AppRun.until(f::isFinishing);
        Acct.type(login, R.id.sEtUserName, "13800000401");
        Acct.type(login, R.id.sEtPassword, "newpass1");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishing after a sign-in with newpass1 shows that the reset took
        // effect.
        AppRun.until(login::isFinishing);
        assertTrue(LoginManager.isLoggedIn());
    }

    /** A wrong code shows the server's reply and keeps the old password. */
    @Test
    public void wrongCodeKeepsPassword() {
        Client client = new Client(AppRun.backend());
        client.register("13800000402", "secret1");
        Activity f = forgetScreen(Acct.loginScreen(), "13800000402");
        Acct.showPasswordToggle(f, R.id.password_editText);
        // Types a fixed code instead of the issued one; the test expects the server to reject it.
        Acct.type(f, R.id.verify_code, "000000");
        f.findViewById(R.id.next_btn).performClick();
        AppRun.until(() -> "验证码错误".equals(AppRun.toast()));
        assertFalse(f.isFinishing());
        // Logging in directly against the backend with secret1 still returns 200, so the old
        // password was kept.
        assertEquals("200", client.call("mq.user.login", "account", "13800000402",
                "password", com.belvono.help.utils.MD5Util.calc("secret1")).getString("code"));
    }
}
