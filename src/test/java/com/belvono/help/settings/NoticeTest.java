/*
 * Sets up a task with a commenter and three operator notices, then checks how the bell screen and
 * its two sections list, open, mark and delete them. Notices reach the app two ways: the comment
 * is pushed while the user is signed in, and the operator notices are posted through the backend's
 * admin call. The helpers read the app's notice table on a worker thread and act on the list views
 * directly. Later steps depend on earlier ones, since each delete or visit changes the dots and
 * rows the next step checks.
 */
package com.belvono.help.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.module.tiezi.activity.AdvertisementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices pushed while signed in (a comment by another user, operators' notices); the bell's list, official notices and events, a feedback reply, read marks, deletes. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    static {
        AppRun.backend();
    }

    /**
     * Builds the notice JSON by joining strings, so fields must already be valid JSON members;
     * createTime is sent as a quoted millisecond string.
     */
    static void notice(String id, long time, String fields) throws Exception {
        new Client(AppRun.backend()).admin("notice", "{\"accountId\":\"" + id + "\",\"createTime\":\"" + time + "\"," + fields + "}");
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /**
     * Idles briefly before reading so pending UI updates land; it is meant to be polled inside
     * until.
     */
    static boolean shows(Activity a, String text) {
        AppRun.idle(50);
        return AppRun.texts(a).contains(text);
    }

    /**
     * Calls the long-click listener directly, passing the visible child at that index as the row;
     * the index matches the adapter position only while the list is unscrolled.
     */
    static void longPressAndDelete(ListView l, int position) {
        l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(position), position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
    }

    /** Reads the app's notice table off the main thread, as the table demands. */
    @SuppressWarnings("unchecked")
    static <T> T db(java.util.function.Function<NotifyMessageDB, T> q) {
        // A one-element array carries the result out of the lambda, and join guarantees the
        // worker's write is visible here before it is read.
        Object[] r = new Object[1];
        Thread t = new Thread(() -> r[0] = q.apply(NotifyMessageDB.getInstance()));
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupt is turned into an unchecked exception so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return (T) r[0];
    }

    /**
     * Each call consumes the next started intent, so a second call returns null if nothing else
     * was started.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void noticesArriveWhileSignedInListedOpenedReadAndDeleted() throws Exception {
        Client c = new Client(AppRun.backend());
        // The first account owns the task and the second comments on it.
        String id = c.register("13700000401", "secret1"), bob = c.register("13700000402", "secret1");
        c.call("mq.user.update", "accessToken", c.login("13700000401", "secret1").getString("accessToken"),
                "avatar", "http://127.0.0.1:" + AppRun.backend().port() + "/app/avatar.png");
        // The task ends 86400000 ms after now, which is one day.
        String task = c.call("reward.submitReward", "accountId", id, "title", "Mend my fence", "content", "two planks", "money", 0,
                "endTime", System.currentTimeMillis() + 86400000L, "publicProject", 1).getJSONObject("data").getString("rewardId");
        c.call("reward.releaseReward", "accountId", id, "rewardId", task);
        MainActivity main = (MainActivity) AppRun.signIn("13700000401", "secret1");
        View dot = main.getTabFragment(0).getView().findViewById(R.id.right_dot_img);
        // No notice dot is shown before anything has arrived.
        assertFalse(dot.isShown());
        // Info type 52 points the comment at the task, which makes the comment notice for its
        // owner.
        c.call("community.comment.add", "accountId", bob, "infoType", 52, "infoId", task, "content", "Saturday ok?");
        AppRun.until(() -> { AppRun.idle(50); return dot.isShown(); }); // pushed through the chat client
        // The three notices are one second apart, so their order in the lists is fixed: targetType
        // 3 ones go to the official section and the targetType 4 one to events.
        long now = System.currentTimeMillis();
        notice(id, now - 3000, "\"targetType\":\"3\",\"title\":\"Server maintenance\"");
        notice(id, now - 2000, "\"targetType\":\"3\",\"messageType\":\"1\",\"title\":\"Reply to your feedback\","
                + "\"userName\":\"Lee\",\"userContent\":\"app is slow\",\"adminName\":\"Support\",\"adminContent\":\"fixed in 2.1\"");
        notice(id, now - 1000, "\"targetType\":\"4\",\"activityType\":\"1\",\"title\":\"Summer event\",\"contentType\":\"4\",\"content\":\"http://127.0.0.1/ev\"");

        main.getTabFragment(0).getView().findViewById(R.id.right_layout).performClick(); // the bell
        Activity bell = AppRun.next();
        String comment = "用户0402评论了你：Saturday ok?";
        AppRun.until(() -> shows(bell, comment) && bell.findViewById(R.id.notice_dot).isShown()
                && bell.findViewById(R.id.activity_dot).isShown() // each section's dot comes from its own query
                && AppRun.texts(bell).containsAll(List.of("Reply to your feedback", "Summer event")));
        // The row at position 1 holds the comment notice and opens the task's profile.
        list(bell).performItemClick(list(bell).getChildAt(1), 1, 0);
        Activity opened = AppRun.next();
        assertEquals(BangProfileActivity.class, opened.getClass());
        AppRun.until(() -> shows(opened, "Mend my fence"));
        longPressAndDelete(list(bell), 1);
        assertFalse(shows(bell, comment));
        // The query returns null once the table has no notice rows left.
        AppRun.until(() -> db(d -> d.queryNotifyMessge(1, 20)) == null);

        Activity notices = AppRun.open(bell, R.id.feed_root_notice1);
        // Opening the official section clears its dot, while the events dot stays until that
        // section is visited.
        AppRun.until(() -> shows(notices, "Server maintenance") && !bell.findViewById(R.id.notice_dot).isShown());
        assertTrue(bell.findViewById(R.id.activity_dot).isShown());
        // The feedback reply, created at now minus 2000, is newer than the maintenance notice at
        // now minus 3000 and sits first at position 0.
        list(notices).performItemClick(list(notices).getChildAt(0), 0, 0);
        assertTrue(AppRun.texts(AppRun.next()).containsAll(List.of("Lee", "app is slow", "Support", "fixed in 2.1")));
        longPressAndDelete(list(notices), 0);
        assertFalse(shows(notices, "Reply to your feedback"));
        // One official notice remains after deleting the reply.
        AppRun.until(() -> ((List<?>) db(d -> d.queryOfficialMessageList(3, 1, 20))).size() == 1);
        View clear = notices.findViewById(R.id.right_image);
        assertTrue(AppRun.drawn(clear.getBackground(), R.drawable.notice_delete)); // 清空
        AppRun.tap(clear);
        AppRun.until(() -> db(d -> d.queryOfficialMessageList(3, 1, 20)) == null);
        assertFalse(shows(notices, "Server maintenance"));

        Activity events = AppRun.open(bell, R.id.feed_root_notice2);
        // Visiting the events section clears its dot.
        AppRun.until(() -> shows(events, "Summer event") && !bell.findViewById(R.id.activity_dot).isShown());
        list(events).performItemClick(list(events).getChildAt(0), 0, 0);
        Intent ad = started();
        assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
        // Tapping the event opens the advertisement screen with the notice content as its url
        // extra, and nothing else is started.
        assertEquals("http://127.0.0.1/ev", ad.getStringExtra("url"));
        assertNull(started());
    }
}
