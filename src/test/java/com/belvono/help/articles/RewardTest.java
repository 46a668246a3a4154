/*
 * Follows a reader rewarding an article's author from the reader's balance. The reader is given
 * funds and a payment password, opens the article through ReadTest.open, and chooses an amount of
 * their own in the other-amount dialog after one rejected value. The test then pays from the
 * balance with the password and checks the author's balance.
 */
package com.belvono.help.articles;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.article.activity.FeedPraiseActivity;
import com.belvono.help.module.pay.PaymentActivity;
import com.belvono.help.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A reader rewards the author of an article from the balance. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    static {
        // Runs once when the class loads, before the test.
        AppRun.backend();
    }

    @Test
    public void otherAmountIsCheckedThenPaidToTheAuthor() throws Exception {
        Articles.publish("13922300001", "自己做的木头书架");
        Activity main = Articles.signIn("13922300002");
        Articles.PHONE.credit("13922300002", 2000);
        // The payment password is stored as its MD5 hash, while the plain six digits are what is
        // later typed in the password field.
        Articles.PHONE.call("finance.acccount.pwd.set", "accountId", Articles.id("13922300002"), "password", MD5Util.calc("112233"));
        Activity detail = ReadTest.open(main, "自己做的木头书架");
        Articles.click(detail, "打赏");
        Activity praise = AppRun.next();
        assertTrue(praise instanceof FeedPraiseActivity);
        assertTrue(AppRun.texts(praise).containsAll(java.util.Arrays.asList("1元", "2元", "5元", "10元", "20元", "50元")));

        praise.findViewById(R.id.tv_other_money).performClick();
        AppRun.idle(100);
        // The other-amount dialog is a support fragment found by its tag, and its view holds the
        // input and buttons.
        View dialog = ((FragmentActivity) praise).getSupportFragmentManager().findFragmentByTag("OtherMoneyDialog").getView();
        EditText money = dialog.findViewById(R.id.et_input_content);
        assertTrue(((ImageView) dialog.findViewById(R.id.ib_close)).getDrawable() instanceof BitmapDrawable);
        money.setText("0.5");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // An amount of 0.5 is refused with a toast, and the dialog stays usable for the next
        // value.
        assertEquals(praise.getString(R.string.other_money_toast), AppRun.toast());
        money.setText("8.8");
        dialog.findViewById(R.id.btn_confirm).performClick();

        AppRun.until(() -> org.robolectric.Shadows.shadowOf(praise.getApplication()).peekNextStartedActivity() != null);
        PaymentActivity pay = (PaymentActivity) AppRun.next();
        // The balance option becomes enabled only after the payment screen has loaded, so it is
        // waited for before clicking.
        AppRun.until(() -> pay.findViewById(R.id.rl_balance_pay).isEnabled());
        // The 8.8 entered shows with two decimals, as 8.80.
        assertTrue(Articles.shows(pay, "8.80"));
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        ((EditText) ((ViewGroup) pay.payPwdDialog.findViewById(R.id.password_prompt_edit)).getChildAt(0)).setText("112233");
        AppRun.until(pay::isFinishing);
        // The 8.8 paid shows as 880 in the author's balance, a value in hundredths.
        assertEquals(880, Articles.PHONE.call("finance.acccount.query", "accountId", Articles.id("13922300001"))
                .getJSONObject("data").getIntValue("balance"));
        Articles.back(praise, pay);
        // Once payment returns, the reward screen finishes as well.
        assertTrue(praise.isFinishing());
    }
}
