/*
 * Checks two rules of applying to a task: who may apply and with what reason, and that once one
 * applicant is passed the others are locked out. Accounts, tasks and applications are made through
 * Life's PHONE client, so only the steps under test go through the screens.
 */
package com.belvono.help.tasklife;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.im.v2.JHDChatActivity;
import com.belvono.help.module.tiezi.activity.BangApplyMeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // a tall phone: the task home's banner header leaves room for its rows
public class StatusRulesTest {
    static {
        AppRun.backend();
    }

    /** The owner cannot apply to his own task; an applicant must give a reason of six characters or more. */
    @Test
    public void whoMayApplyAndWithWhat() {
        String id = Life.task(Life.user("13922000041"), "帮我排队买票");
        Activity own = Life.mine(Life.signIn("13922000041"), R.id.reward_layout, "帮我排队买票");
        Life.shows(own, "悬赏中");
        // When the owner opens his own task from his list, its apply button is disabled rather
        // than hidden.
        assertFalse(own.findViewById(R.id.id_btn_apply).isEnabled());
        own.finish();
        Life.user("13922000042");
        Activity profile = Life.discover(Life.as("13922000042"), "帮我排队买票");
        Life.shows(profile, "揭榜");
        profile.findViewById(R.id.id_btn_apply).performClick();
        Activity apply = AppRun.next();
        Life.click(apply, "确定");
        // An empty reason is refused first; the two-character reason typed below then runs into
        // the six-character rule.
        assertEquals("请描述你的申请理由", AppRun.toast());
        ((EditText) apply.findViewById(R.id.id_apply_content_edit)).setText("我去");
        Life.click(apply, "确定");
        assertEquals("申请理由要求6个字以上", AppRun.toast());
        // Both refusals leave the apply screen open.
        assertFalse(apply.isFinishing());
    }

    /** Once the owner passes one applicant, no other can be passed. */
    @Test
    public void onlyOneApplicantPasses() {
        String a = Life.user("13922000051"), b = Life.user("13922000052"), c = Life.user("13922000053");
        String id = Life.task(a, "帮我搬个书架");
        // b and c apply through the backend, so the owner's list holds two applicants.
        Life.call(b, "rewardApply.applyReward", "rewardId", id, "message", "我力气大，马上就到");
        Life.call(c, "rewardApply.applyReward", "rewardId", id, "message", "我有车，可以帮你运");
        Activity main = Life.signIn("13922000051");
        BangApplyMeListActivity.launch(main, id); // as the apply notice's row opens it (TaskLifeTest goes that way)
        Activity list = AppRun.next();
        Life.shows(list, "申请理由：我力气大，马上就到");
        list.findViewById(R.id.id_btn_through).performClick();
        Life.dialog("只能通过一个人，你确定通过用户0052的揭榜？", "是的");
        // Passing one applicant closes the list and opens a chat.
        AppRun.until(list::isFinishing);
        assertTrue(AppRun.next() instanceof JHDChatActivity);
        BangApplyMeListActivity.launch(main, id);
        Activity again = AppRun.next();
        Life.shows(again, "已通过");
        ListView rows = again.findViewById(R.id.common_pullrefrsh_listview).findViewById(android.R.id.list);
        // Row 2 is built straight from the adapter rather than found on screen; its button keeps
        // the 通过 label but is disabled now that another applicant has passed.
        Button other = rows.getAdapter().getView(2, null, rows).findViewById(R.id.id_btn_through);
        assertEquals("通过", other.getText().toString());
        assertFalse(other.isEnabled());
    }
}
