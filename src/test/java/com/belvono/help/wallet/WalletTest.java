/*
 * Robolectric tests of the wallet screen and the pay password screens, each signing in its own
 * mobile number through Wallet.signIn, then checking both the texts on screen and the account
 * through Wallet.PHONE. The password tests share enter, which types six digits into the password
 * view and waits for the prompt or error that follows. That way each step of a multi-step entry is
 * confirmed before the next digits go in. A wallet with no pay password opens the set screen by
 * itself, and the tests pick that screen up with AppRun.next.
 */
package com.belvono.help.wallet;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.my.memory.ForgetPayPasswordActivity;
import com.belvono.help.module.my.memory.MoneyPasswordInputActivity;
import com.belvono.help.module.my.person.UserWalletActivity;
import com.belvono.help.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The wallet's balance and trades; the pay password set, changed and found again. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    static {
        // Calls AppRun.backend() once when the class loads, before any test runs.
        AppRun.backend();
    }

    @Test
    public void balanceAndTrades() {
        Activity main = Wallet.signIn("13955000001", "secret1", 12345, "112233");
        // 12345 cents less 45 leaves 12300, shown as 123.00, with a +123.45 top-up and a -0.45
        // deduction in the trade list.
        Wallet.PHONE.credit("13955000001", -45);
        UserWalletActivity w = Wallet.wallet(main);
        String balance = w.getString(R.string.account_balance_rmb, "123.00");
        AppRun.until(() -> AppRun.texts(w).contains(balance) && AppRun.texts(w).contains("-0.45"));
        List<String> t = AppRun.texts(w);
        // Each trade's label sits two texts before its amount in the order AppRun.texts returns
        // them.
        assertEquals("扣款", t.get(t.indexOf("-0.45") - 2));
        assertEquals("充值", t.get(t.indexOf("+123.45") - 2));
        assertTrue(w.findViewById(R.id.btn_withdraw).isEnabled());
    }

    @Test
    public void setThenChangePayPassword() {
        UserWalletActivity w = Wallet.wallet(Wallet.signIn("13955000002", "secret1", 0, null));
        AppRun.until(() -> AppRun.texts(w).contains(w.getString(R.string.account_balance_rmb, "0.00")));
        // No pay password is set, so the wallet has started the set screen without any tap.
        Activity set = AppRun.next();
        enter(set, "112233", R.string.please_again_pay_passwrod);
        Wallet.type(set.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(set::isFinishing);
        assertEquals(set.getString(R.string.pay_passwrod_set_success), AppRun.toast());
        Wallet.back(w, set);
        assertTrue(Wallet.account("13955000002").getBooleanValue("pwdStatus"));

        Wallet.click(w.getWindow().getDecorView(), "密码管理");
        Activity change = AppRun.next();
        // The change screen first asks for the old password: 999999 is rejected, while 112233 is
        // accepted and leads to the new-password prompt.
        enter(change, "999999", R.string.password_error_again_input);
        enter(change, "112233", R.string.new_password_hint);
        enter(change, "445566", R.string.please_again_pay_passwrod);
        Wallet.type(change.findViewById(R.id.password_prompt_edit), "445566");
        AppRun.until(change::isFinishing);
        Wallet.back(w, change);
        assertEquals(w.getString(R.string.edit_pay_passwrod_success), AppRun.toast());
        assertTrue(payPassword("13955000002", "445566"));
    }

    @Test
    public void payPasswordRules() {
        UserWalletActivity w = Wallet.wallet(Wallet.signIn("13955000003", "135790", 0, null));
        AppRun.until(() -> AppRun.texts(w).contains(w.getString(R.string.account_balance_rmb, "0.00")));
        Activity set = AppRun.next();
        // This account's login password is 135790, so the same digits are refused as a pay
        // password.
        enter(set, "135790", R.string.password_and_login_password_can_not_be_consistent);
        enter(set, "112233", R.string.please_again_pay_passwrod);
        // A second entry that differs from 112233 shows two_input_pwd_not and returns to the first
        // prompt; nothing is saved, as pwdStatus stays false.
        Wallet.type(set.findViewById(R.id.password_prompt_edit), "112244");
        assertTrue(AppRun.texts(set).contains(set.getString(R.string.two_input_pwd_not)));
        assertTrue(AppRun.texts(set).contains(set.getString(R.string.please_pay_passwrod)));
        assertFalse(Wallet.account("13955000003").getBooleanValue("pwdStatus"));
    }

    @Test
    public void forgetPayPassword() {
        UserWalletActivity w = Wallet.wallet(Wallet.signIn("13955000004", "secret1", 0, "112233"));
        AppRun.until(() -> AppRun.texts(w).contains(w.getString(R.string.account_balance_rmb, "0.00")));
        Wallet.click(w.getWindow().getDecorView(), "密码管理");
        AppRun.next().findViewById(R.id.forget_pay_password).performClick();
        ForgetPayPasswordActivity f = (ForgetPayPasswordActivity) AppRun.next();
        assertFalse(f.findViewById(R.id.phone_number_edit).isEnabled());
        EditText login = f.findViewById(R.id.password_editText); // the server checks the log-in password
        assertEquals("请输入登录密码", login.getHint().toString());
        assertTrue(login.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertNotNull(((ImageView) f.findViewById(R.id.show_password_image)).getDrawable());
        // Tapping the show_password text toggles the same selected state and plain-text display
        // that the image does.
        Wallet.click(f.getWindow().getDecorView(), f.getString(R.string.show_password)); // the word does what its picture does
        assertTrue(f.findViewById(R.id.show_password_image).isSelected());
        assertFalse(login.getTransformationMethod() instanceof PasswordTransformationMethod);
        f.findViewById(R.id.get_number_code).performClick();
        AppRun.until(() -> f.getString(R.string.send_verfi_code_success).equals(AppRun.toast()));
        ((EditText) f.findViewById(R.id.password_editText)).setText("secret1");
        ((EditText) f.findViewById(R.id.verify_code)).setText(Wallet.PHONE.code("13955000004", "MQ-PAY-FINDPWD"));
        // Next sends the login password and the code read from the server for this mobile; on
        // success it starts the reset screen.
        f.findViewById(R.id.next_btn).performClick();
        AppRun.until(() -> org.robolectric.Shadows.shadowOf(f).peekNextStartedActivity() != null);
        MoneyPasswordInputActivity reset = (MoneyPasswordInputActivity) AppRun.next();
        enter(reset, "778899", R.string.please_again_pay_passwrod);
        Wallet.type(reset.findViewById(R.id.password_prompt_edit), "778899");
        AppRun.until(reset::isFinishing);
        Wallet.back(f, reset);
        // The forget screen finishes once the reset result reaches it, and the server then accepts
        // 778899.
        assertTrue(f.isFinishing());
        assertTrue(payPassword("13955000004", "778899"));
    }

    /** Types six digits and waits for the text the screen shows next (prompt or error). */
    private static void enter(Activity screen, String digits, int text) {
        Wallet.type(screen.findViewById(R.id.password_prompt_edit), digits);
        AppRun.until(() -> AppRun.texts(screen).contains(screen.getString(text)));
    }

    /**
     * Verifies the digits on the server by their MD5, the same form Wallet.signIn uses when it
     * sets a pay password.
     */
    private static boolean payPassword(String mobile, String digits) {
        return Wallet.PHONE.call("finance.acccount.pwd.verify", "accountId", Wallet.id(mobile), "password",
                MD5Util.calc(digits)).getBooleanValue("success");
    }
}
