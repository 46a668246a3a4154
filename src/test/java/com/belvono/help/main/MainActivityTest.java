/*
 * Signs in through Main.signIn and checks MainActivity: the five tab labels, the publish dialog
 * whose two buttons each start an editor screen, and a toast raised by JHDApp.sendMessage from a
 * background thread. It also checks the two-press back exit and its time limit. The second test
 * stores a task notice for the user before sign-in and waits for the message tab's dot.
 */
package com.belvono.help.main;

import android.view.View;

import com.belvono.help.AppRun;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.module.article.activity.ArticleCreateActivity;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen after login (tabs, publish, back to leave, app messages from other threads). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static {
        AppRun.backend();
    }

    @Test
    public void tabsPublishBackAndToasts() throws Exception {
        MainActivity main = Main.signIn("13900000101", "secret1");
        assertTrue(AppRun.texts(main).containsAll(Arrays.asList("首页", "发现", "发布", "消息", "我")));

        Main.click(main, "发布");
        // Main.started takes the next started intent off the queue, so each check sees only the
        // screen its own button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_article_btn).performClick();
        assertEquals(ArticleCreateActivity.class.getName(), Main.started());
        Main.click(main, "发布");
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_reward_btn).performClick();
        assertEquals(BangCreateActivity.class.getName(), Main.started());

        // the publish service reports from its own thread
        Thread t = new Thread(() -> JHDApp.getInstance().sendMessage(23));
        t.start();
        // Joining before idling makes sure the message was handed over before the main looper
        // runs.
        t.join();
        AppRun.idle(100);
        assertEquals("文章发布成功", AppRun.toast());

        main.onBackPressed();
        assertEquals("再按一次退出应用", AppRun.toast());
        assertFalse(main.isFinishing());
        // Waiting 3.5 s lets the first press expire, so the next press only warns again and the
        // one right after it finishes.
        AppRun.idle(3500);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void taskNoticeWhileAwayLightsMessageTabDot() {
        Client c = new Client(AppRun.backend());
        String me = c.register("13900000111", "secret1");
        c.call("mq.user.update", "accessToken", c.login("13900000111", "secret1").getString("accessToken"),
                "avatar", "http://127.0.0.1:" + AppRun.backend().port() + "/app/logo.png");
        // The notice is addressed to the account just registered, with endAt one day (86400000 ms)
        // ahead.
        new Client(AppRun.backend()).admin("notice", "accountId", me, "notifyType", "3", "messageType", "2", "rewardStatus", "1",
                "rewardTitle", "修水管", "endAt", System.currentTimeMillis() + 86400000L);
        MainActivity main = Main.signIn("13900000111", "secret1");
        View dot = Main.messageDot(main);
        AppRun.until(() -> dot.getVisibility() == View.VISIBLE);
    }
}
