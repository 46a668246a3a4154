package com.belvono.help.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;
import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.pay.PaymentActivity;
import com.belvono.help.utils.MD5Util;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F4: paying a task's reward from the balance with the pay password, and the pay rules. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    static {
        AppRun.backend();
    }

    @Test
    public void balancePay() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = Wallet.signIn("13955000021", 10000);
        PaymentActivity pay = Wallet.publish(main, "5");
        System.out.println("PAY " + AppRun.texts(pay));
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Wallet.type(d.findViewById(R.id.password_prompt_edit), "000000");
        Thread.sleep(500); AppRun.idle(300);
        System.out.println("PAY2 " + AppRun.texts(pay) + ((android.widget.TextView) d.findViewById(R.id.pwd_error)).getText() + d.findViewById(R.id.pwd_error).getVisibility());
        Wallet.type(d.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(pay::isFinishing);
        System.out.println("PAY3 " + Wallet.toast() + shadowOf(pay).getResultCode());
        Client c = new Client(AppRun.backend());
        JSONObject u = c.login("13955000021", "secret1").getJSONObject("user");
        System.out.println("PAY4 " + c.call("finance.acccount.query", "accountId", u.getString("accountId")) + c.call("finance.trade.page", "accountId", u.getString("accountId")));
    }

    @Test
    public void shortBalanceAndPaidElsewhere() throws Exception {
        Activity main = Wallet.signIn("13955000022", 300);
        PaymentActivity pay = Wallet.publish(main, "5");
        pay.findViewById(R.id.rl_balance_pay).performClick();
        System.out.println("R1 " + pay.findViewById(R.id.rl_balance_pay).isEnabled() + ((android.widget.CheckBox) pay.findViewById(R.id.balance_pay_cb)).isChecked() + ((android.widget.CheckBox) pay.findViewById(R.id.alipay_cb)).isChecked());
        Client c = new Client(AppRun.backend());
        c.credit("13955000022", 700);
        PaymentActivity pay2 = Wallet.publish(main, "5");
        c.credit("13955000022", -600);
        pay2.findViewById(R.id.rl_balance_pay).performClick();
        pay2.findViewById(R.id.confirm_pay).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Wallet.type(d.findViewById(R.id.password_prompt_edit), "112233");
        Thread.sleep(500); AppRun.idle(300);
        System.out.println("R2 " + Wallet.toast() + pay2.isFinishing() + d.isShowing());
    }

    @Test
    public void thirdPartiesAnswerUnpaid() throws Exception {
        Activity main = Wallet.signIn("13955000023", 0);
        PaymentActivity pay = Wallet.publish(main, "5");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        Thread.sleep(500); AppRun.idle(300);
        System.out.println("T1 " + Wallet.toast() + pay.isFinishing());
        WXAPIFactory.setWXAppInstalled(true);
        pay.findViewById(R.id.rl_wxpay).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        Thread.sleep(500); AppRun.idle(300);
        System.out.println("T2 " + Wallet.toast() + pay.isFinishing());
        pay.findViewById(R.id.rl_uppay).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        Thread.sleep(500); AppRun.idle(300);
        Activity up = AppRun.next();
        System.out.println("T3 " + up + pay.isFinishing());
        Wallet.back(pay, up);
        System.out.println("T4 " + Wallet.toast() + pay.isFinishing());
    }
}
