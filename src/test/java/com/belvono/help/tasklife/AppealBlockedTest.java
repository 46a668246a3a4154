package com.belvono.help.tasklife;

import android.app.Activity;
import android.app.ActivityManager;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.tiezi.activity.BlackAppealActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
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

    /** The operators black-list a signed-in user: his next request (a feedback) brings up the appeal screen. */
    @Test
    public void blackListedWhileSignedIn() {
        String id = Life.user("13922000032");
        Activity fb = AppRun.open(Life.me(Life.signIn("13922000032"), R.id.set_layout), R.id.feedback_frame);
        Life.PHONE.admin("black", "accountId", id, "black", true);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = fb.getComponentName(); // the device's task list (Robolectric lists none)
        shadowOf(fb.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        ((EditText) fb.findViewById(R.id.feedback_edittext)).setText("发不了帖子");
        fb.findViewById(R.id.submit_btn).performClick();
        Life.dialog(fb.getString(R.string.app_black_user), "申诉");
        Activity appeal = AppRun.next();
        assertTrue(appeal instanceof BlackAppealActivity);
        assertTrue(appeal.getIntent().getBooleanExtra("com.way.jihuiduo.EXTRA_INFO1", false)); // black-listed, not muted
    }
}
