/*
 * Robolectric tests that drive the task-creation screen against the backend set up when the class
 * loads. Each test signs in with its own phone number, opens the create screen from the main
 * activity through Tasks, fills it in and presses release. The task then reaches the backend
 * listing only after Tasks.service runs, so every check on Tasks.listed follows that call. pick
 * returns to the create screen after each visit to the album picker, so later steps find it in
 * front again.
 */
package com.belvono.help.tasks;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;
import android.view.ViewGroup;

import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.pay.PaymentActivity;
import com.belvono.help.utils.MD5Util;

import org.robolectric.RuntimeEnvironment;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BangCreateTest {
    static {
        // Called once when the class loads, so it has run before the first test method starts.
        AppRun.backend();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void publishTaskWithTwoPicturesAndReward() throws Exception {
        // The picker below chooses grid places 0 and 1, and later place 1 again, so the album must
        // already hold at least two pictures.
        AppRun.pictures();
        Activity create = Tasks.openCreate((MainActivity) AppRun.signIn("13911000001", "secret1"));
        Tasks.fill(create, "帮我搬家具上楼", "周六上午三楼搬一张沙发");
        Tasks.reward(create, "请喝咖啡");
        ImageView slot1 = create.findViewById(R.id.id_help_image1), slot2 = create.findViewById(R.id.id_help_image2);
        // An empty slot shows the add icon; the checks below rely on that icon coming back when a
        // picture is deleted.
        assertTrue(AppRun.drawn(slot1.getDrawable(), R.drawable.ic_add_image_normal)); // 添加
        // The label counts chosen pictures against free slots: two chosen out of six.
        pick(create, slot1, "完成(2/6)", 0, 1);
        AppRun.until(() -> !AppRun.drawn(slot2.getDrawable(), R.drawable.ic_add_image_normal)); // seen before a finger deletes it
        // With two slots filled, the third slot is offered.
        assertEquals(View.VISIBLE, create.findViewById(R.id.id_help_image3_layout).getVisibility());
        ImageView delete2 = create.findViewById(R.id.id_help_image2_del);
        assertTrue(AppRun.drawn(delete2.getDrawable(), R.drawable.ic_pic_delete)); // 删除
        AppRun.tap(delete2);
        // Deleting the second picture frees its slot and brings the add icon back.
        assertTrue(AppRun.drawn(slot2.getDrawable(), R.drawable.ic_add_image_normal));
        // One slot is still filled, so five are free: one chosen of five reads "完成(1/5)".
        pick(create, slot2, "完成(1/5)", 1);
        create.findViewById(R.id.id_btn_release).performClick();
        // Release closes the create screen before the upload has happened.
        AppRun.until(create::isFinishing);
        // Until this runs the task is not listed, as the payment test checks with assertNull.
        Tasks.service(1);
        AppRun.until(() -> Tasks.listed("帮我搬家具上楼") != null);
        AppRun.until(() -> "悬赏发布成功".equals(AppRun.toast())); // the main screen tells the upload has finished
        // Two pictures end up on the task: the first pick's first one and the replacement; the
        // deleted one is not sent.
        assertEquals(2, Tasks.listed("帮我搬家具上楼").getJSONArray("images").size());
        assertEquals("请喝咖啡", Tasks.listed("帮我搬家具上楼").getString("reward"));
    }

    /** A finger on the picture slot, 从相册选择 in its menu, the device pictures at the given places, then 完成. */
    private static void pick(Activity create, View slot, String done, int... at) {
        // The slot's menu must be open before Tasks.popup picks its entry.
        AppRun.tap(slot);
        Tasks.popup("从相册选择");
        Activity picker = AppRun.next();
        GridView grid = Tasks.first(picker.getWindow().getDecorView(), GridView.class);
        // Each place is clicked with no view and its position as the id.
        for (int i : at) grid.performItemClick(null, i, i);
        AppRun.find(picker.getWindow().getDecorView(), done).performClick();
        // Returns control from the picker to the create screen.
        Tasks.back(create, picker);
    }

    @Test
    public void moneyRewardIsPaidThenReleased() {
        MainActivity main = (MainActivity) AppRun.signIn("13911000003", "secret1");
        Client phone = new Client(AppRun.backend());
        // The credit is in cents: 1000 is shown as a balance of "10.00" on the payment screen.
        phone.credit("13911000003", 1000); // as an admin would
        // The stored password is the MD5 of the digits typed into the pay dialog below, so the two
        // must match.
        phone.call("finance.acccount.pwd.set", "accountId", LoginManager.getInstance().getUserId(), "password", MD5Util.calc("112233"));
        Activity create = Tasks.openCreate(main);
        Tasks.fill(create, "帮我排队买早点", "明早七点包子铺排队买两笼");
        ((EditText) create.findViewById(R.id.id_etv_reword_money)).setText("5");
        create.findViewById(R.id.id_btn_release).performClick();
        // A money reward opens a payment screen instead of closing at once; this waits until it
        // has been started so AppRun.next can take it.
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PaymentActivity pay = (PaymentActivity) AppRun.next();
        AppRun.until(() -> AppRun.texts(pay).contains(pay.getString(R.string.available_balance, "10.00")));
        // The balance option must be chosen before confirming, or the password dialog checked
        // below is not the one shown.
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.confirm_pay).performClick();
        ((EditText) ((ViewGroup) pay.payPwdDialog.findViewById(R.id.password_prompt_edit)).getChildAt(0)).setText("112233");
        // The payment screen closes only after the password is accepted.
        AppRun.until(pay::isFinishing);
        assertNull(Tasks.listed("帮我排队买早点")); // paid, not yet released
        Tasks.back(create, pay);
        // Back from payment, the create screen closes itself.
        assertTrue(create.isFinishing());
        Tasks.service(1);
        AppRun.until(() -> Tasks.listed("帮我排队买早点") != null);
        // A reward of 5 typed in yuan is stored as 500 cents.
        assertEquals(500, Tasks.listed("帮我排队买早点").getIntValue("money"));
    }

    @Test
    public void publishChecks() throws Exception {
        Activity create = Tasks.openCreate((MainActivity) AppRun.signIn("13911000002", "secret1"));
        View release = create.findViewById(R.id.id_btn_release);
        // An empty title leaves release disabled.
        Tasks.fill(create, "", "周六上午三楼搬一张沙发");
        ((EditText) create.findViewById(R.id.id_etv_reword_money)).setText("0.5");
        assertFalse(release.isEnabled());
        // Each case is title, content and the expected toast; two characters fail the
        // six-character minimum, and the last case passes both checks.
        String[][] cases = { { "搬家", "周六上午三楼搬一张沙发", "标题不少于6个字" },
                { "帮我搬家具上楼", "沙发", "内容不少于6个字" }, { "帮我搬家具上楼", "周六上午三楼搬一张沙发", null } };
        for (String[] c : cases) {
            ((EditText) create.findViewById(R.id.id_et_help_title)).setText(c[0]);
            ((EditText) create.findViewById(R.id.id_help_create_content_edit)).setText(c[1]);
            Thread.sleep(1100); // the button takes one click a second (wall clock)
            release.performClick();
            if (c[2] != null) assertEquals(c[2], AppRun.toast());
        }
        // The last case passes the text checks and is stopped by the 0.5 amount instead.
        assertEquals(create.getString(R.string.other_money_toast), AppRun.toast());
        // Opens the screen for choosing a non-money reward.
        create.findViewById(R.id.id_tv_pay_back_layout).performClick();
        Activity reward = AppRun.next();
        reward.findViewById(R.id.id_btn_ok).performClick();
        assertEquals("请选择回报类型或输入回报内容", AppRun.toast());
        // Confirming with nothing chosen or typed keeps both screens open.
        assertFalse(reward.isFinishing());
        assertFalse(create.isFinishing());
    }
}
