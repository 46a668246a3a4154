package com.belvono.help.tasklife;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.dialog.KickAlertDialog;
import com.belvono.help.module.tiezi.activity.BlackAppealActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppealBlockedTest {
    static {
        AppRun.backend();
    }

    /** A black-listed user's log-in ends in the appeal dialog; the appeal screen needs a text and sends it. */
    @Test
    public void blockedUserAppealsFromLogin() {
        AppRun.backend().users.get(Life.user("13922000031")).put("_black", true);
        AppRun.launch();
        AppRun.idle(2500);
        Activity login = AppRun.next();
        ((EditText) login.findViewById(R.id.sEtUserName)).setText("13922000031");
        ((EditText) login.findViewById(R.id.sEtPassword)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_title).isShown()); // no title given
        Life.dialog(login.getString(R.string.appeal));
        Activity appeal = AppRun.next();
        assertTrue(appeal instanceof BlackAppealActivity);
        appeal.findViewById(R.id.id_btn_apply).performClick();
        assertEquals("请描述你的申诉", AppRun.toast());
        ((EditText) appeal.findViewById(R.id.id_apply_content_edit)).setText("我没有发过广告，请核实后解封");
        appeal.findViewById(R.id.id_btn_apply).performClick();
        Life.dialog(appeal.getString(R.string.black_appeal_ok), "好");
        assertTrue(appeal.isFinishing());
        assertTrue(shadowOf(appeal).getNextStartedActivity().getBooleanExtra("kick", false)); // back to log-in
    }

    /** A black-listed user still signed in starts the app: the black-list dialog alone; he is signed out at 退出. */
    @Test
    public void blackListedUserStartsTheApp() throws InterruptedException {
        String id = Life.user("13922000033");
        Activity before = Life.as("13922000033");
        AppRun.backend().users.get(id).put("_black", true);
        onTop(before);
        AppRun.launch();
        AppRun.idle(2100);
        Activity main = AppRun.next();
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1000); // the token check's answer (sent before the main screen's requests) ...
        AppRun.idle(2500); // ... and the message it posts 2 s later
        for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedActivity()) != null; )
            assertNotEquals(KickAlertDialog.class.getName(), i.getComponent().getClassName());
        assertTrue(AppSettings.isLoginSuccess());
        Life.dialog(main.getString(R.string.app_black_user), "退出");
        assertFalse(AppSettings.isLoginSuccess());
    }

    /** The operators mute a signed-in user: his task comment (a form post) is refused with 409 and the muted message. */
    @Test
    @Config(qualifiers = "w360dp-h1280dp") // the task home's banner header leaves room for its rows
    public void mutedUsersCommentIsRefused() {
        String id = Life.task(Life.user("13922000041"), "帮我买两斤苹果");
        String me = Life.user("13922000042");
        Activity task = Life.discover(Life.as("13922000042"), "帮我买两斤苹果");
        Life.shows(task, "揭榜");
        Life.PHONE.admin("black", "accountId", me, "mute", true);
        Life.click(task, task.getString(R.string.add_comment));
        ((EditText) task.findViewById(R.id.id_input_eet_editer)).setText("苹果要红富士吗");
        task.findViewById(R.id.id_input_btn_send).performClick();
        AppRun.until(() -> "账号已被禁言".equals(AppRun.toast()));
        assertEquals("苹果要红富士吗", ((EditText) task.findViewById(R.id.id_input_eet_editer)).getText().toString()); // kept to send again
        assertEquals(0, Life.PHONE.call("mq.comment.page", "infoType", 52, "infoId", id).getJSONArray("data").size());
    }

    /** The operators black-list a signed-in user: his next request (a feedback) brings up the appeal screen. */
    @Test
    public void blackListedWhileSignedIn() {
        String id = Life.user("13922000032");
        Activity fb = AppRun.open(Life.me(Life.signIn("13922000032"), R.id.set_layout), R.id.feedback_frame);
        Life.PHONE.admin("black", "accountId", id, "black", true);
        onTop(fb);
        ((EditText) fb.findViewById(R.id.feedback_edittext)).setText("发不了帖子");
        fb.findViewById(R.id.submit_btn).performClick();
        Life.dialog(fb.getString(R.string.app_black_user), "申诉");
        Activity appeal = AppRun.next();
        assertTrue(appeal instanceof BlackAppealActivity);
        assertTrue(appeal.getIntent().getBooleanExtra("com.way.jihuiduo.EXTRA_INFO1", false)); // black-listed, not muted
    }

    /** Puts a's screen on top of the device's task list (Robolectric lists none). */
    static void onTop(Activity a) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = a.getComponentName();
        shadowOf(a.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
    }
}
