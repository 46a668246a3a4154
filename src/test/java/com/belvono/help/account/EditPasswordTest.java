/*
 * Drives the change-password screen reached from settings after a real sign-in, then checks the
 * outcome both on screen and directly against the backend. editScreen signs in, opens settings
 * through LogoutTest.settings and taps the edit-password row. loginCode skips the app and logs in
 * through a Client, so a test can show which password the server now accepts; "200" means it did.
 * Each test uses its own phone number, which keeps one test's password change apart from another
 * test's account.
 */
package com.belvono.help.account;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.set.EditPasswordActivity;
import com.belvono.help.module.my.set.SetForgetPasswordActivity;
import com.belvono.help.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordTest {
    static {
        // Calls AppRun.backend() when the class loads, before any test method runs; the Client
        // calls below are built on the same object.
        AppRun.backend();
    }

    private static Activity editScreen(String mobile) {
        Activity set = LogoutTest.settings(AppRun.signIn(mobile, "secret1"));
        set.findViewById(R.id.edit_password_frame).performClick();
        Activity edit = AppRun.next();
        assertTrue(edit instanceof EditPasswordActivity);
        return edit;
    }

    /**
     * The password goes to the server as its MD5Util.calc digest, and only the reply's code is
     * returned, as a string.
     */
    private static String loginCode(String mobile, String password) {
        return new Client(AppRun.backend()).call("mq.user.login", "account", mobile, "password", MD5Util.calc(password))
                .getString("code");
    }

    /** Old and new password change it; the user is logged out to the login screen. */
    @Test
    public void changePasswordLogsOut() {
        Activity edit = editScreen("13800000601");
        Acct.type(edit, R.id.after_password, "secret1");
        Acct.type(edit, R.id.new_password, "newpass2");
        edit.findViewById(R.id.submit_btn).performClick();
        // Submitting waits on the server, so the test runs the clock until the screen finishes
        // rather than checking right after the click.
        AppRun.until(edit::isFinishing);
        assertEquals(edit.getString(R.string.edit_password_success), AppRun.toast());
        assertTrue(AppRun.next() instanceof LoginActivity);
        assertFalse(LoginManager.isLoggedIn());
        // The server itself accepts the new password, so the change is more than local app state.
        assertEquals("200", loginCode("13800000601", "newpass2"));
    }

    /** A wrong old password shows the server's reply and changes nothing. */
    @Test
    public void wrongOldPasswordChangesNothing() {
        Activity edit = editScreen("13800000602");
        // The toggle check on the new-password field ends with that field hidden again after its
        // two taps.
        Acct.showPasswordToggle(edit, R.id.new_password);
        assertTrue(Acct.hidden(edit, R.id.after_password));
        Acct.type(edit, R.id.after_password, "wrong12");
        Acct.type(edit, R.id.new_password, "newpass2");
        edit.findViewById(R.id.submit_btn).performClick();
        // Waits for the server's reply text to reach a toast; the screen stays open and the
        // session remains.
        AppRun.until(() -> "原密码错误".equals(AppRun.toast()));
        assertFalse(edit.isFinishing());
        assertTrue(LoginManager.isLoggedIn());
        // The old password still logs in, so nothing changed on the server.
        assertEquals("200", loginCode("13800000602", "secret1"));
    }

    /** "forgot password" from the edit screen resets it by SMS code, then the login screen says so. */
    @Test
    public void forgotPasswordFromEditResetsAndLogsOut() {
        Activity edit = editScreen("13800000603");
        edit.findViewById(R.id.forget_password).performClick();
        Activity f = AppRun.next();
        assertTrue(f instanceof SetForgetPasswordActivity);
        // The forgot screen opens with the signed-in phone number already shown, so the user types
        // none.
        assertTrue(AppRun.texts(f).contains("13800000603"));
        Acct.showPasswordToggle(f, R.id.password_editText);
        f.findViewById(R.id.get_number_code).performClick();
        AppRun.until(() -> f.getString(R.string.send_verfi_code_success).equals(AppRun.toast()));
        // The SMS code is read from the backend for this phone under the MQ-FINDPWD purpose, in
        // place of the user's text message.
        Acct.type(f, R.id.verify_code, new Client(AppRun.backend()).code("13800000603", "MQ-FINDPWD"));
        Acct.type(f, R.id.password_editText, "newpass3");
        f.findViewById(R.id.next_btn).performClick();
        AppRun.until(f::isFinishing);
        // Resetting ends the session: MainActivity forwards to the login screen, and toLogin
        // follows that forward.
        Activity login = LogoutTest.toLogin();
        assertEquals(login.getString(R.string.edit_password_success), AppRun.toast());
        assertEquals("200", loginCode("13800000603", "newpass3"));
    }
}
