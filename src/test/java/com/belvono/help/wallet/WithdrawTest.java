/*
 * Robolectric tests of withdrawing from the wallet and of the linked Alipay and bank accounts.
 * withdrawals signs a number in with a balance and a pay password, waits for the wallet to enable
 * Withdraw and taps it, leaving the screen of withdrawal accounts for AppRun.next. Results are
 * handed back up the chain of screens with Wallet.back, from the innermost screen outward.
 * Balances and accounts are checked on the server through Wallet.PHONE.
 */
package com.belvono.help.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.module.my.memory.AddBankCardNextActivity;
import com.belvono.help.module.my.person.UserWalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An Alipay account added and withdrawn to; a bank card unbound. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    static {
        // Calls AppRun.backend() once when the class loads, before any test runs.
        AppRun.backend();
    }

    @Test
    public void withdrawToNewAlipay() {
        // 10000 cents gives a 100-yuan balance to withdraw from.
        UserWalletActivity w = withdrawals("13955000011", 10000);
        Activity style = AppRun.next();
        style.findViewById(R.id.add_alipay).performClick();
        Activity add = AppRun.next();
        ((EditText) add.findViewById(R.id.alipay_edittext)).setText("pay@example.com");
        // With only the account typed in, next stays disabled until the name is filled too.
        assertFalse(add.findViewById(R.id.next).isEnabled());
        ((EditText) add.findViewById(R.id.name_edittext)).setText("张三丰");
        add.findViewById(R.id.next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        AppRun.until(add::isFinishing);
        Wallet.back(style, add);
        AppRun.until(() -> AppRun.texts(style).contains("pay@example.com"));

        Wallet.click(style.getWindow().getDecorView(), "pay@example.com");
        // The details screen is rotated at once and must still show the chosen account and the
        // 100.0 balance.
        Activity details = AppRun.rotate(AppRun.next()); // the card stays with the turned screen
        AppRun.until(() -> AppRun.texts(details).contains("100.0"));
        EditText amount = details.findViewById(R.id.withdrawals_number_edittext);
        amount.setText("0");
        assertFalse(details.findViewById(R.id.next).isEnabled());
        amount.setText("12345678901"); // too many digits for the amount: next stays off
        assertFalse(details.findViewById(R.id.next).isEnabled());
        // 300 is more than the 100-yuan balance: the server answers 余额不足, and next is enabled
        // again for a retry.
        amount.setText("300");
        details.findViewById(R.id.next).performClick();
        AppRun.until(() -> "余额不足".equals(AppRun.toast()) && details.findViewById(R.id.next).isEnabled());
        // 30 yuan is within the balance, so this attempt opens the result screen.
        amount.setText("30");
        details.findViewById(R.id.next).performClick();
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity result = AppRun.rotate(AppRun.next());
        assertTrue(AppRun.texts(result).containsAll(java.util.Arrays.asList("30" + result.getString(R.string.yuan), "pay@example.com")));
        result.findViewById(R.id.left).performClick();
        // Results pass back from the innermost screen outward: result to details, details to the
        // account list, then the list to the wallet.
        Wallet.back(details, result);
        Wallet.back(style, details);
        Wallet.back(w, style);
        // 100 minus 30 leaves 70 yuan, which is 7000 cents on the server.
        AppRun.until(() -> AppRun.texts(w).contains(w.getString(R.string.account_balance_rmb, "70.00")));
        assertEquals(7000, Wallet.account("13955000011").getIntValue("balance"));
    }

    @Test
    public void unbindBankCard() {
        UserWalletActivity w = withdrawals("13955000012", 100);
        // A bank card with accountType 2 is added straight on the server, so the account list has
        // to show it without going through the add screens.
        Wallet.PHONE.call("finance.third.account.add", "accountId", Wallet.id("13955000012"), "account", "6222020200112233",
                "accountName", "张三", "accountType", 2, "bankName", "工商银行");
        Activity style = AppRun.next();
        AppRun.until(() -> AppRun.texts(style).contains("工商银行"));
        // Manager mode shows the delete icon checked next.
        Wallet.click(style.getWindow().getDecorView(), style.getString(R.string.manager));
        ImageView delete = style.findViewById(R.id.error_image);
        assertTrue(AppRun.drawn(delete.getDrawable(), R.drawable.delete_card)); // 删除
        AppRun.tap(delete);
        CommonDialog d = (CommonDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog's title contains 2233, the last four digits of 6222020200112233.
        assertTrue(d.getTitleView().getText().toString().contains("2233"));
        Wallet.click(d.getWindow().getDecorView(), style.getString(R.string.ok));
        AppRun.until(() -> !AppRun.texts(style).contains("工商银行"));
        // After OK the server holds no account for this number: resultCount is 0.
        assertEquals(0, Wallet.PHONE.call("finance.third.account.page", "accountId", Wallet.id("13955000012"))
                .getJSONObject("data").getIntValue("resultCount"));
    }

    @Test
    public void bindBankCard() {
        Wallet.signIn("13955000013", "secret1", 0, null);
        // Starts the activity directly, with the card number in the bankCard extra.
        Activity add = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AddBankCardNextActivity.class)
                .putExtra("bankCard", "6222021234567890128"));
        EditText idNumber = add.findViewById(R.id.bank_account_id_number_input);
        assertEquals("请输入身份证号", idNumber.getHint().toString());
        ((EditText) add.findViewById(R.id.bank_account_name_input)).setText("王小明");
        idNumber.setText("11010519491231002X");
        add.findViewById(R.id.bank_get_sms_code).performClick();
        // Waits until the server has issued a WITHDRAW code for the number, then types that code.
        AppRun.until(() -> Wallet.PHONE.code("13955000013", "WITHDRAW") != null);
        ((EditText) add.findViewById(R.id.bank_account_smscode_input)).setText(Wallet.PHONE.code("13955000013", "WITHDRAW"));
        add.findViewById(R.id.bank_account_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dailog_alert_ok).performClick();
        AppRun.until(add::isFinishing);
        com.alibaba.fastjson.JSONObject card = Wallet.PHONE.call("finance.third.account.page", "accountId", Wallet.id("13955000013"))
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        // The first listed account holds the card number and the holder name typed on the screen.
        assertEquals("6222021234567890128", card.getString("account"));
        assertEquals("王小明", card.getString("accountName"));
    }

    /** Signs mobile in with cents and a pay password, opens the wallet and taps Withdraw once the balance shows. */
    private static UserWalletActivity withdrawals(String mobile, long cents) {
        // The pay password 112233 is set at sign-in, and Withdraw is tapped only after the wallet
        // enables it.
        UserWalletActivity w = Wallet.wallet(Wallet.signIn(mobile, "secret1", cents, "112233"));
        AppRun.until(() -> w.findViewById(R.id.btn_withdraw).isEnabled());
        w.findViewById(R.id.btn_withdraw).performClick();
        return w;
    }
}
