/*
 * Robolectric tests of a task's detail screen, with the backend set up when the class loads. Other
 * accounts publish, apply and comment through a Client; the app user then opens the task and
 * comments, replies, follows, praises, shares and reports from its screen. Each action is checked
 * on screen or by querying the backend again through detail. seen scrolls the comment list near
 * its end before reading the screen's texts, so callers using it then see the list scrolled. The
 * second test has the owner close a task and waits for its status to change.
 */
package com.belvono.help.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.beans.BangComment;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.UserReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BangProfileTest {
    static {
        AppRun.backend();
    }

    @Test
    public void commentReplyFavouritePraiseShareReport() throws Exception {
        // The returned id is used as the rewardId and the infoId in all backend calls below.
        String id = Tasks.publish("13911000301", "帮忙修一下自行车");
        Client c = new Client(AppRun.backend());
        c.register("13911000303", "secret3");
        String tok = c.login("13911000303", "secret3").getString("accessToken");
        // This application's message is what the applicants strip must show.
        c.call("rewardApply.applyReward", "accessToken", tok, "rewardId", id, "message", "我会修车，周六有空");
        // Comments on tasks use infoType 52; the page query below uses the same value to read them
        // back.
        c.call("community.comment.add", "accessToken", tok, "infoType", 52, "infoId", id, "content", "几点方便？");
        Activity task = Tasks.openTask((MainActivity) AppRun.signIn("13911000302", "secret1"), "帮忙修一下自行车");
        // The signed-in user's id is passed to detail, so follow and praise state read back is
        // that user's.
        String me = LoginManager.getInstance().getUserId();
        ExpandableListView list = task.findViewById(R.id.id_helpprofile_lv_list);
        AppRun.until(() -> seen(task, list, "几点方便？"));
        // seen left the list scrolled to its end; this returns it to its first row, where the
        // applicants strip is looked for.
        list.setSelection(0);
        AppRun.until(() -> AppRun.texts(task).contains("我会修车，周六有空")); // the applicants strip

        // Tapping the add-comment text opens the input row with its emote button.
        Tasks.tap(task, task.getString(R.string.add_comment));
        ImageView emote = task.findViewById(R.id.id_input_iv_emote);
        assertTrue(AppRun.drawn(emote.getDrawable(), R.drawable.ic_input_expression)); // 表情
        AppRun.idle(100); // the input row laid out
        AppRun.tap(emote);
        AppRun.until(() -> task.findViewById(R.id.id_input_layout_emote).isShown()); // the emoji panel
        // Sending with an empty input is refused with a toast and posts nothing.
        task.findViewById(R.id.id_input_btn_send).performClick();
        assertEquals("请输入评论内容", AppRun.toast());
        EditText input = task.findViewById(R.id.id_input_eet_editer);
        // The returned text is the emoji typed into the input; the message posted must start with
        // it.
        String emoji = AppRun.threeEmoji(task.findViewById(R.id.id_input_eiv_input), input);
        input.append("我也想帮忙");
        task.findViewById(R.id.id_input_btn_send).performClick();
        AppRun.until(() -> seen(task, list, emoji + "我也想帮忙"));
        android.text.Spanned posted = (android.text.Spanned) ((android.widget.TextView) AppRun.find(task.getWindow().getDecorView(), emoji + "我也想帮忙")).getText();
        // Each of the three emoji must be drawn as an image span in the posted comment.
        assertEquals(3, posted.getSpans(0, posted.length(), android.text.style.ImageSpan.class).length);

        ExpandableListAdapter comments = list.getExpandableListAdapter();
        // Finds the group holding the other user's question and clicks its row: the child index is
        // its flat position minus the first visible one, e.g. position 5 with row 3 first visible
        // is child 2.
        for (int g = 0; g < comments.getGroupCount(); g++)
            if ("几点方便？".equals(((BangComment) comments.getGroup(g)).getContent())) {
                int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, g);
            }
        // Replying to the clicked comment, not adding a new one.
        Tasks.popup("回复");
        ((EditText) task.findViewById(R.id.id_input_eet_editer)).setText("周六上午十点");
        task.findViewById(R.id.id_input_btn_send).performClick();
        AppRun.until(() -> seen(task, list, "周六上午十点"));
        // Expects the question as the second top-level comment, with the reply as its first child.
        JSONObject root = c.call("mq.comment.page", "infoType", 52, "infoId", id).getJSONArray("data").getJSONObject(1);
        assertEquals("周六上午十点", root.getJSONArray("child_comments").getJSONObject(0).getString("content"));

        task.findViewById(R.id.id_operation_iv_follow_view).performClick();
        // Following is seen on the backend as followStatus 1 for this user.
        AppRun.until(() -> detail(c, id, me).getJSONObject("followStatusDTO").getIntValue("followStatus") == 1);
        View praise = task.findViewById(R.id.select_item_praise);
        assertTrue(AppRun.drawn(praise.getBackground(), R.drawable.details_good)); // 赞
        // The right-hand item praises the first application; its count goes to 1 and the icon
        // swaps to the finished one.
        task.findViewById(R.id.select_item_layout_right).performClick();
        AppRun.until(() -> detail(c, id, me).getJSONArray("applyInfoDTOList").getJSONObject(0).getIntValue("praiseCount") == 1);
        AppRun.until(() -> AppRun.drawn(praise.getBackground(), R.drawable.details_good_finished)); // 已赞

        Tasks.tap(task, "更多");
        Tasks.popup("分享");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.weixin_layout).performClick(); // no such app on this device
        // The failed share only shows a toast; the detail screen stays open.
        AppRun.until(() -> task.getString(R.string.share_failure).equals(AppRun.toast()));
        assertFalse(task.isFinishing());
        Tasks.tap(task, "更多");
        Tasks.popup("举报");
        // Reporting opens the report screen.
        assertEquals(UserReportActivity.class, AppRun.next().getClass());
    }

    @Test
    public void ownerClosesTask() {
        // The owner signs in first and publishes under the same number, so the opened task is the
        // user's own and offers closing.
        MainActivity main = (MainActivity) AppRun.signIn("13911000311", "secret9");
        String id = Tasks.publish("13911000311", "帮我带份早餐");
        Activity task = Tasks.openTask(main, "帮我带份早餐");
        // The body text shown means the detail has loaded before the menu is used.
        AppRun.until(() -> AppRun.texts(task).contains("周末需要人帮忙看看"));
        Tasks.tap(task, "更多");
        Tasks.popup("关闭悬赏");
        // The status is read without an account; closing sets rewardStatus to 4.
        AppRun.until(() -> detail(new Client(AppRun.backend()), id, null).getJSONObject("rewardInfoDTO").getIntValue("rewardStatus") == 4);
    }

    /** Scrolls the comments to their end (as the user does) and looks for the text. */
    private static boolean seen(Activity task, ExpandableListView list, String text) {
        // Puts the row two before the last at the top, e.g. with 10 rows row 8.
        list.setSelectionFromTop(list.getCount() - 2, 0);
        // The new selection takes effect only on the next layout, which the idle below lets run.
        list.requestLayout();
        AppRun.idle(50);
        return AppRun.texts(task).contains(text);
    }

    private static JSONObject detail(Client c, String id, String me) {
        // Returns the data object of the reward query, holding its status, follow state and
        // applications.
        return c.call("reward.queryRewardInfoAndApplyList", "rewardId", id, "accountId", me).getJSONObject("data");
    }
}
