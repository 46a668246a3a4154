/*
 * Robolectric tests that publish a task through Wallet.publish and then pay its reward on
 * PaymentActivity, checking the outcome both on screen and on the backend through Wallet.PHONE.
 * One test pays from the balance after setting the pay password mid-flow. Another follows a
 * balance that falls short and an order paid on the server meanwhile. The third walks Alipay,
 * WeChat and UnionPay, which all come back unpaid until the server marks the order paid. Each test
 * signs in its own mobile number, so their accounts on the shared backend stay apart.
 */
package com.belvono.help.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.pay.PaymentActivity;
import com.belvono.help.utils.MD5Util;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task's reward paid from the balance with the pay password; the pay rules; third parties unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    static {
        // Calls AppRun.backend() once when the class loads, before any test runs; the result is
        // not kept.
        AppRun.backend();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void balancePay() {
        // 10000 cents is 100.00 yuan and no pay password is set yet; the reward is 5 yuan, so the
        // balance covers it.
        PaymentActivity pay = Wallet.publish(Wallet.signIn("13955000021", "secret1", 10000, null), "5");
        assertTrue(AppRun.texts(pay).contains(pay.getString(R.string.available_balance, "100.00")));
        assertEquals(Arrays.asList(R.id.balance_pay_cb), ticked(pay)); // the balance, which is enough, starts ticked
        pay.findViewById(R.id.confirm_pay).performClick();
        // no pay password yet: the screen offers to set one first
        Wallet.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pay.getString(R.string.setting));
        Activity set = AppRun.next();
        Wallet.type(set.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(() -> AppRun.texts(set).contains(set.getString(R.string.please_again_pay_passwrod)));
        Wallet.type(set.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(set::isFinishing);
        Wallet.back(pay, set);
        // Once the set screen's result is delivered, the password dialog is read straight from the
        // screen's payPwdDialog field.
        Dialog d = pay.payPwdDialog;
        // Child 0 of the password view is the EditText that Wallet.type fills; child 1 holds the
        // six digit boxes checked below.
        ViewGroup boxes = (ViewGroup) ((ViewGroup) d.findViewById(R.id.password_prompt_edit)).getChildAt(1);
        // Two digits typed: the loop expects a dot in boxes 0 and 1 and empty boxes 2 to 5.
        Wallet.type(d.findViewById(R.id.password_prompt_edit), "00");
        AppRun.idle(50);
        assertTrue(d.findViewById(R.id.close).getWidth() >= 180); // the dialog takes the phone's width
        for (int i = 0; i < 6; i++) {
            assertTrue(boxes.getChildAt(i).getWidth() >= 30);
            assertEquals(i < 2 ? "●" : "", ((TextView) boxes.getChildAt(i)).getText().toString());
        }
        // A wrong six-digit password keeps the dialog open and shows pwd_error.
        Wallet.type(d.findViewById(R.id.password_prompt_edit), "000000");
        AppRun.until(() -> d.findViewById(R.id.pwd_error).isShown());
        assertEquals(pay.getString(R.string.pwd_error), ((TextView) d.findViewById(R.id.pwd_error)).getText().toString());
        Wallet.type(d.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(pay::isFinishing);
        assertEquals(pay.getString(R.string.pay_success), AppRun.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // 10000 cents minus the 5-yuan reward of 500 cents leaves 9500.
        assertEquals(9500, Wallet.account("13955000021").getIntValue("balance"));
        // The newest trade's title is the task title used by Wallet.publish, prefixed with 悬赏：.
        assertEquals("悬赏：帮我取一个快递包裹", Wallet.PHONE.call("finance.trade.page", "accountId", Wallet.id("13955000021"))
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("title"));
    }

    @Test
    public void shortBalanceThenPaidElsewhere() {
        // 300 cents is 3.00 yuan, short of the 5-yuan reward, so the balance row starts disabled
        // and Alipay is ticked instead.
        Activity main = Wallet.signIn("13955000022", "secret1", 300, "112233");
        PaymentActivity pay = Wallet.publish(main, "5");
        assertFalse(pay.findViewById(R.id.rl_balance_pay).isEnabled());
        assertTrue(((CheckBox) pay.findViewById(R.id.alipay_cb)).isChecked());
        AppRun.tap(pay.findViewById(R.id.balance_pay_cb)); // the disabled row's box stays empty
        AppRun.tap(pay.findViewById(R.id.wxpay_cb)); // a box taps as its row: WeChat chosen
        assertEquals(Arrays.asList(R.id.wxpay_cb), ticked(pay));

        // With 1000 cents, the second pay screen shows a balance that covers the reward.
        Wallet.PHONE.credit("13955000022", 700);
        PaymentActivity pay2 = Wallet.publish(main, "5");
        // Dropping to 400 cents after the screen has shown the balance makes the server refuse the
        // 500-cent balance payment tried below.
        Wallet.PHONE.credit("13955000022", -600);
        pay2.findViewById(R.id.rl_balance_pay).performClick();
        pay2.findViewById(R.id.confirm_pay).performClick();
        Wallet.type(pay2.payPwdDialog.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(() -> pay2.getString(R.string.not_sufficient_funds).equals(AppRun.toast()));
        pay2.payPwdDialog.findViewById(R.id.close).performClick();

        // Back at 1000 cents, the order is paid on the server directly with its order_number and
        // the MD5 of the pay password.
        Wallet.PHONE.credit("13955000022", 600);
        Wallet.PHONE.call("finance.pay.balance", "accountId", Wallet.id("13955000022"), "id",
                pay2.getIntent().getStringExtra("order_number"), "pwd", MD5Util.calc("112233"));
        pay2.findViewById(R.id.confirm_pay).performClick();
        Wallet.type(pay2.payPwdDialog.findViewById(R.id.password_prompt_edit), "112233");
        AppRun.until(pay2::isFinishing);
        assertEquals(pay2.getString(R.string.pay_success), AppRun.toast());
        // 1000 minus one payment of 500 leaves 500, so confirming on the screen after the server
        // already took the order charges nothing more.
        assertEquals(500, Wallet.account("13955000022").getIntValue("balance"));
    }

    @Test
    public void thirdPartiesAnswerUnpaid() {
        // With 0 cents the balance cannot pay; Alipay's package is installed before the first
        // confirm, which ends in pay_fail.
        PaymentActivity pay = Wallet.publish(Wallet.signIn("13955000023", "secret1", 0, "112233"), "5");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        pay.findViewById(R.id.confirm_pay).performClick();
        AppRun.until(() -> pay.getString(R.string.pay_fail).equals(AppRun.toast()));

        // Clears the toasts shown so far, so AppRun.toast reports only what the next steps show.
        ShadowToast.reset();
        pay.findViewById(R.id.rl_wxpay).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        assertEquals(pay.getString(R.string.no_we_chat_app), AppRun.toast());
        // With WeChat marked as installed, confirm sends its request, and returning to the screen
        // leaves it open because nothing has been paid.
        WXAPIFactory.setWXAppInstalled(true);
        pay.findViewById(R.id.confirm_pay).performClick();
        returnTo(pay);
        assertFalse(pay.isFinishing());

        ShadowToast.reset();
        pay.findViewById(R.id.rl_uppay).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        // UnionPay opens an activity of its own; its result, handed back as it is, ends in
        // pay_fail.
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Wallet.back(pay, AppRun.next());
        assertEquals(pay.getString(R.string.pay_fail), AppRun.toast());
        assertFalse(pay.isFinishing());
        String bang = pay.getIntent().getStringExtra("bangid");
        // is_pay is 0: none of the three methods paid the task.
        assertEquals(0, isPay(bang));

        // coming back to the screen, the poll sees an order paid meanwhile (WeChat's only way back)
        Wallet.PHONE.credit("13955000023", 500);
        Wallet.PHONE.call("finance.pay.balance", "accountId", Wallet.id("13955000023"), "id",
                pay.getIntent().getStringExtra("order_number"), "pwd", MD5Util.calc("112233"));
        // After 500 cents is credited and the order is paid on the server, the poll on resume
        // finds it paid and closes the screen, and is_pay turns 1.
        returnTo(pay);
        AppRun.until(pay::isFinishing);
        assertEquals(1, isPay(bang));
    }

    /** The user, once the screen's request is answered, leaves it for the pay app and comes back (a poll). */
    private static void returnTo(Activity a) {
        // The pay-way request must be answered first; pausing and resuming then act as leaving for
        // the pay app, and the wait on payStatusRequest lets the poll that resume starts finish.
        // Both fields are read by reflection.
        AppRun.until(() -> ReflectionHelpers.getField(a, "payWayRequest") == null);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        AppRun.until(() -> ReflectionHelpers.getField(a, "payStatusRequest") == null);
    }

    /** The ticked pay method boxes. */
    private static List<Integer> ticked(Activity pay) {
        List<Integer> out = new ArrayList<>();
        // The ids are checked in a fixed order, so the list compares equal to an expected list
        // built in that same order.
        for (int id : new int[] {R.id.balance_pay_cb, R.id.wxpay_cb, R.id.alipay_cb, R.id.uppay_cb})
            if (((CheckBox) pay.findViewById(id)).isChecked()) out.add(id);
        return out;
    }

    /**
     * Asks the server whether the reward is paid, always for the account of 13955000023, so only
     * thirdPartiesAnswerUnpaid can use it.
     */
    private static int isPay(String bang) {
        return Wallet.PHONE.call("reward.queryIsPay", "accountId", Wallet.id("13955000023"), "rewardId", bang)
                .getJSONObject("data").getIntValue("is_pay");
    }
}
