package com.belvono.help.wallet;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.my.person.UserWalletActivity;
import com.belvono.help.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F1 and F2: the wallet's balance and trades; the pay password set, changed and found again. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    static {
        AppRun.backend();
    }

    @Test
    public void balanceAndTrades() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        UserWalletActivity w = Wallet.open("13955000001", "secret1", 12345);
        AppRun.until(() -> AppRun.texts(w).contains("充值") && AppRun.texts(w).contains("Balance: ¥123.45"));
        System.out.println("WAL " + AppRun.texts(w) + " finishing " + w.isFinishing());
    }

    @Test
    public void setChangeForget() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        UserWalletActivity w = Wallet.open("13955000002", "secret1", 0);
        AppRun.until(() -> AppRun.texts(w).contains("Balance: ¥0.00"));
        Activity set = AppRun.next();
        System.out.println("SET " + AppRun.texts(set));
        Wallet.type(set.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(() -> AppRun.texts(set).contains(set.getString(R.string.please_again_pay_passwrod)));
        System.out.println("SET2 " + AppRun.texts(set));
        Wallet.type(set.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(set::isFinishing);
        System.out.println("SET3 " + Wallet.toast() + " " + org.robolectric.Shadows.shadowOf(set).getResultCode());
        Wallet.back(w, set);
        AppRun.idle(500);
        Wallet.click(w.getWindow().getDecorView(), "密码管理");
        Activity ch = AppRun.next();
        System.out.println("CH " + AppRun.texts(ch));
        Wallet.type(ch.findViewById(R.id.password_prompt_edit), "999999");
        Thread.sleep(1000); AppRun.idle(500);
        System.out.println("CH1 " + AppRun.texts(ch));
        System.out.println("CH2 " + AppRun.texts(ch));
        Wallet.type(ch.findViewById(R.id.password_prompt_edit), "112233");
        Thread.sleep(1000); AppRun.idle(500);
        System.out.println("CH3 " + AppRun.texts(ch));
        Wallet.type(ch.findViewById(R.id.password_prompt_edit), "445566");
        Thread.sleep(1000); AppRun.idle(500);
        System.out.println("CH4 " + AppRun.texts(ch));
        Wallet.type(ch.findViewById(R.id.password_prompt_edit), "445566");
        Thread.sleep(1000); AppRun.idle(500);
        System.out.println("CH5 " + AppRun.texts(ch) + ch.isFinishing());
        Wallet.back(w, ch);
        AppRun.idle(500);
        System.out.println("CH6 " + Wallet.toast());
        Wallet.click(w.getWindow().getDecorView(), "密码管理");
        Activity ch2 = AppRun.next();
        ch2.findViewById(R.id.forget_pay_password).performClick();
        Activity f = AppRun.next();
        System.out.println("F " + f + AppRun.texts(f));
        f.findViewById(R.id.get_number_code).performClick();
        AppRun.until(() -> (f.getString(R.string.send_verfi_code_success) + " ").equals(Wallet.toast()));
        ((android.widget.EditText) f.findViewById(R.id.password_editText)).setText("secret1");
        ((android.widget.EditText) f.findViewById(R.id.verify_code)).setText(new Client(AppRun.backend()).code("13955000002", "MQ-PAY-FINDPWD"));
        System.out.println("F2 " + AppRun.texts(f) + Wallet.toast() + f.findViewById(R.id.next_btn).isEnabled());
        f.findViewById(R.id.next_btn).performClick();
        Thread.sleep(1000); AppRun.idle(500);
        Activity m2 = AppRun.next();
        System.out.println("F25 " + Wallet.toast());
        System.out.println("F3 " + m2 + AppRun.texts(m2) + Wallet.toast());
        Wallet.type(m2.findViewById(R.id.password_prompt_edit), "778899");
        Thread.sleep(1000); AppRun.idle(500);
        Wallet.type(m2.findViewById(R.id.password_prompt_edit), "778899");
        Thread.sleep(1000); AppRun.idle(500);
        System.out.println("F4 " + AppRun.texts(m2) + m2.isFinishing());
        Wallet.back(f, m2);
        System.out.println("F5 " + f.isFinishing());
    }
}
