/*
 * Walks tasks through their life as two or three accounts see it, all in one app process: applying
 * and passing, marking a task done and accepting it, appeals after a verdict, an ended task's
 * payout, and praise of an applicant. Each test first puts the task into the state it needs with
 * Life's PHONE calls. It then signs the right account in, switching accounts with Life.as, and
 * reaches the screens by tapping. Results are checked on screen and also by querying the backend,
 * for praise counts and account balances.
 */
package com.belvono.help.tasklife;

import android.app.Activity;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.im.v2.JHDChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // a tall phone: the task home's banner header leaves room for its rows
public class TaskLifeTest {
    static {
        AppRun.backend();
    }

    /** B applies to A's task, A passes B and writes in the chat that opens, B marks it done, A accepts; both lists show it. */
    @Test
    public void applyAcceptDoneConfirm() {
        Life.task(Life.user("13922000001"), "帮我取个快递");
        Life.user("13922000002");
        Activity main = Life.signIn("13922000002");
        Activity profile = Life.discover(main, "帮我取个快递");
        Life.shows(profile, "揭榜");
        profile.findViewById(R.id.id_btn_apply).performClick();
        Activity apply = AppRun.next();
        ((EditText) apply.findViewById(R.id.id_apply_content_edit)).setText("我就在楼下，十分钟送到");
        apply.findViewById(R.id.id_btn_apply).performClick();
        AppRun.until(apply::isFinishing);
        assertEquals("揭榜成功", AppRun.toast());
        // The detail screen is then expected to change to 已申请.
        Life.back(profile, apply);
        Life.shows(profile, "已申请");
        profile.finish();

        main = Life.as("13922000001");
        // The right button of the visible header opens the notices list, where the owner finds the
        // application.
        Life.shown(main.getWindow().getDecorView(), R.id.right_layout).performClick();
        Activity notices = AppRun.next();
        Life.shows(notices, "帮我取个快递");
        Life.row(notices, "帮我取个快递");
        Activity list = AppRun.next();
        Life.shows(list, "申请理由：我就在楼下，十分钟送到");
        list.findViewById(R.id.id_btn_through).performClick();
        // Only 是的 is passed, so the confirm dialog's wording is not checked here, unlike in
        // StatusRulesTest.
        Life.dialog("是的");
        AppRun.until(list::isFinishing);
        Activity chat = AppRun.next();
        assertTrue(chat instanceof JHDChatActivity);
        // The chat that opens is with the applicant.
        Life.shows(chat, "用户0002");
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好的，麻烦放门口");
        chat.findViewById(R.id.btn_send).performClick();

        main = Life.as("13922000002");
        profile = Life.mine(main, R.id.my_open_board_layout, "帮我取个快递");
        Life.shows(profile, "确定完成");
        profile.findViewById(R.id.id_btn_apply).performClick();
        // After the applicant confirms, the task still reads 进行中, because the owner has not
        // accepted yet.
        Life.dialog("是");
        Life.shows(profile, "进行中");
        profile.finish();

        main = Life.as("13922000001");
        // The owner reaches the task step through the chat's timeline, whose latest entry is now
        // 已完成.
        Activity task = Life.step(main, "帮我取个快递", "已完成");
        AppRun.until(() -> task.findViewById(R.id.id_task_root).isShown());
        // An option has to be picked before btn_confirm is used; here task_part1 is the choice
        // that ends in the task being over.
        task.findViewById(R.id.task_part1).performClick();
        task.findViewById(R.id.btn_confirm).performClick();
        AppRun.until(task::isFinishing);
        Activity mine = Life.me(main, R.id.reward_layout);
        Life.shows(mine, "帮我取个快递");
        // Both sides' lists then show the label from R.string.tiezi_state_over.
        assertTrue(AppRun.texts(mine).contains(main.getString(R.string.tiezi_state_over)));

        main = Life.as("13922000002");
        mine = Life.me(main, R.id.my_open_board_layout);
        Life.shows(mine, "帮我取个快递");
        assertTrue(AppRun.texts(mine).contains(main.getString(R.string.tiezi_state_over)));
    }

    /** A's verdict "not up to the mark"; B appeals from the detail screen's menu and the screen shows the appeal. */
    @Test
    public void appealAfterVerdict() {
        String a = Life.user("13922000011"), b = Life.user("13922000012");
        String id = Life.task(a, "帮我修一下自行车");
        // These calls move the task to the owner's verdict described above without opening any
        // screen.
        Life.call(b, "rewardApply.applyReward", "rewardId", id, "message", "我会修车，带工具上门");
        Life.call(a, "rewardApply.agreeApply", "rewardId", id, "applyAccount", b);
        Life.call(b, "rewardApply.applicantOperate", "rewardId", id, "type", 2);
        Life.call(a, "rewardApply.releaseOperate", "rewardId", id, "type", 5);
        Activity profile = Life.mine(Life.signIn("13922000012"), R.id.my_open_board_layout, "帮我修一下自行车");
        Life.shows(profile, "进行中");
        Life.click(profile, "更多");
        Life.popup("申诉");
        Activity appeal = AppRun.next();
        Life.shows(appeal, "发布者恶意拒绝");
        // The submit button starts disabled; a three-character reason is then refused by the
        // six-character rule.
        assertFalse(appeal.findViewById(R.id.id_btn_apply).isEnabled());
        ((EditText) appeal.findViewById(R.id.id_apply_content_edit)).setText("不公平");
        appeal.findViewById(R.id.id_btn_apply).performClick();
        assertEquals("申诉理由要求6个字以上", AppRun.toast());
        android.widget.ListView types = appeal.findViewById(R.id.id_appeal_gridview);
        // Once the second appeal type is picked, the same short reason is no longer refused.
        types.performItemClick(types.getChildAt(1), 1, 1);
        appeal.findViewById(R.id.id_btn_apply).performClick();
        Life.dialog("好的");
        assertTrue(appeal.isFinishing());
        Life.back(profile, appeal);
        Life.click(profile, "更多");
        // After an appeal, the menu no longer offers 申诉.
        assertNull(AppRun.find(Life.popupView(), "申诉"));
    }

    /** After "not up to the mark" B goes on with the task; then A, the owner, appeals with a typed reason. */
    @Test
    public void continueThenOwnerAppeals() {
        String a = Life.user("13922000061"), b = Life.user("13922000062");
        String id = Life.task(a, "帮我写一份简历");
        Life.call(b, "rewardApply.applyReward", "rewardId", id, "message", "我做过人事，写过很多简历");
        Life.call(a, "rewardApply.agreeApply", "rewardId", id, "applyAccount", b);
        Life.call(b, "rewardApply.applicantOperate", "rewardId", id, "type", 2);
        Life.call(a, "rewardApply.releaseOperate", "rewardId", id, "type", 5);
        // Life.step opens the first row of the messages list, so a chat between the two accounts
        // must exist.
        Life.say(a, b, "简历还要再改改");
        Activity main = Life.signIn("13922000062");
        Activity task = Life.step(main, "帮我写一份简历", "未达要求");
        Life.shows(task, "继续完成");
        // btn_confirm stays disabled until an option such as task_part1 is picked.
        assertFalse(task.findViewById(R.id.btn_confirm).isEnabled());
        task.findViewById(R.id.task_part1).performClick();
        task.findViewById(R.id.btn_confirm).performClick();
        AppRun.until(task::isFinishing);
        Activity profile = Life.mine(main, R.id.my_open_board_layout, "帮我写一份简历");
        // After continuing, the applicant's detail screen shows 确定完成 again.
        Life.shows(profile, "确定完成");
        profile.finish();
        profile = Life.mine(Life.as("13922000061"), R.id.reward_layout, "帮我写一份简历");
        Life.shows(profile, "进行中");
        Life.click(profile, "更多");
        Life.popup("申诉");
        Activity appeal = AppRun.next();
        ((EditText) appeal.findViewById(R.id.id_apply_content_edit)).setText("对方一直没有交付简历");
        appeal.findViewById(R.id.id_btn_apply).performClick();
        Life.dialog(appeal.getString(R.string.black_appeal_ok), "好的");
        assertTrue(appeal.isFinishing());
    }

    /** A pays 10.00 for a task and ends it (任务终止) once B is done; B agrees from the chat's 进展 tab: 8.00 to B, 2.00 back to A. */
    @Test
    public void endedTaskAgreedPaysTheApplicantEightyPercent() {
        String a = Life.user("13922000071"), b = Life.user("13922000072");
        // The owner is credited 1000 and the task costs 1000, so his balance is 0 once the task is
        // paid.
        Life.PHONE.credit("13922000071", 1000);
        String id = Life.task(a, "帮我搬一下家", 1000);
        Life.call(b, "rewardApply.applyReward", "rewardId", id, "message", "我有车，可以帮忙");
        Life.call(a, "rewardApply.agreeApply", "rewardId", id, "applyAccount", b);
        Life.call(b, "rewardApply.applicantOperate", "rewardId", id, "type", 2);
        // Messages in both directions give each account a chat row for Life.step to open.
        Life.say(b, a, "搬完了");
        Life.say(a, b, "我看一下");
        Activity owner = Life.step(Life.signIn("13922000071"), "帮我搬一下家", "已完成");
        AppRun.until(() -> owner.findViewById(R.id.id_task_root).isShown());
        // task_part2 is the owner's other choice: the one that ends the task and leaves 任务终止 as
        // the applicant's latest entry.
        owner.findViewById(R.id.task_part2).performClick();
        owner.findViewById(R.id.btn_confirm).performClick();
        AppRun.until(owner::isFinishing);
        Activity task = Life.step(Life.as("13922000072"), "帮我搬一下家", "任务终止");
        Life.shows(task, "同意完成");
        task.findViewById(R.id.task_part1).performClick();
        task.findViewById(R.id.btn_confirm).performClick();
        AppRun.until(task::isFinishing);
        // The agreed end splits the 1000 that was paid: 800 goes to b and 200 returns to a, whose
        // balance was 0.
        assertEquals(800, balance(b));
        assertEquals(200, balance(a));
    }

    /**
     * Reads an account's balance from the backend in the same units as credit and task rewards, so
     * 800 here is 8.00.
     */
    static long balance(String who) {
        return Life.PHONE.call("finance.acccount.query", "accountId", who).getJSONObject("data").getLongValue("balance");
    }

    /** B sees the task's 赏金 and 酬劳 on its detail; B's applicant list shows the applicants; a praise counts on the server. */
    @Test
    public void applicantsWithPraise() {
        String a = Life.user("13922000021"), c = Life.user("13922000023");
        Life.PHONE.credit("13922000021", 500);
        // A reward of 500 shows on the detail screen as 5.00元.
        String id = Life.task(a, "帮我遛一下狗", 500);
        Life.call(c, "rewardApply.applyReward", "rewardId", id, "message", "我家也有狗，很有经验");
        Life.user("13922000022");
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger's phone: no row is selected
        Activity profile = Life.discover(Life.signIn("13922000022"), "帮我遛一下狗");
        Life.shows(profile, "揭榜");
        Life.shows(profile, "赏金: 5.00元");
        Life.shows(profile, "酬劳：请喝咖啡");
        profile.findViewById(R.id.id_help_apply_more).performClick();
        Activity list = AppRun.next();
        Life.shows(list, "我家也有狗，很有经验");
        list.findViewById(R.id.item_praise_view).performClick();
        // Polls the backend until the praise count of the only applicant reaches 1; the on-screen
        // label is checked only after that.
        AppRun.until(() -> Life.PHONE.call("rewardApply.queryApplyList", "rewardId", id).getJSONArray("data")
                .getJSONObject(0).getIntValue("praiseCount") == 1);
        assertEquals("1", ((android.widget.TextView) list.findViewById(R.id.item_good_number)).getText().toString());
    }
}
