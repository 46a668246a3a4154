/*
 * Robolectric tests of incoming chat on the main screen: a second registered user sends messages
 * through the backend's /chat/send call, and the tests check the conversation list's texts, the
 * unread count, the message tab's dot and the notification. Each test signs a new user in through
 * Main, reads that user's id from LoginManager, and sends with the local send helper.
 */
package com.belvono.help.main;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.im.v2.JHDChatActivity;
import com.belvono.help.module.im.v2.chat.NotifyHandler;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import standin.backend.Backend;
import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message from a second user of the stand-in reaches the conversation list and a notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static {
        AppRun.backend();
    }

    private static void send(String from, String to, String nick, String text) {
        // Posts to /chat/send with the sender's account id and nick in attrs; the nick is the name
        // the conversation list shows.
        new Client(AppRun.backend()).call("/chat/send", "from", from, "to", to, "text", text,
                "attrs", Backend.map("accountId", from, "nick", nick, "avatar", ""));
    }

    @Test
    public void conversationListShowsArrivingMessages() {
        String peer = new Client(AppRun.backend()).register("13900000202", "secret2");
        MainActivity main = Main.signIn("13900000201", "secret1");
        String me = LoginManager.getInstance().getUserId();
        // Tab 3 holds the conversation list.
        Main.tab(main, 3);
        send(peer, me, "小明", "你好");
        AppRun.until(() -> AppRun.texts(main).contains("你好"));
        List<String> texts = AppRun.texts(main);
        assertTrue(texts.contains("小明"));
        // The unread badge reads 1 after the first message.
        assertTrue(texts.contains("1"));
        send(peer, me, "小明", "在吗");
        AppRun.until(() -> AppRun.texts(main).contains("在吗"));
        // The badge reads 2 after the second message.
        assertTrue(AppRun.texts(main).contains("2"));
    }

    @Test
    public void readingTheChatClearsUnreadCountAndDot() {
        String peer = new Client(AppRun.backend()).register("13900000222", "secret2");
        MainActivity main = Main.signIn("13900000221", "secret1");
        String me = LoginManager.getInstance().getUserId();
        Main.tab(main, 3);
        send(peer, me, "小刚", "一");
        send(peer, me, "小刚", "二");
        // Both messages have arrived and the unread count reads 2.
        AppRun.until(() -> AppRun.texts(main).contains("二") && AppRun.texts(main).contains("2"));
        View dot = Main.messageDot(main);
        AppRun.until(() -> dot.getVisibility() == View.VISIBLE);

        ListView list = main.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = AppRun.next();
        assertEquals(JHDChatActivity.class, chat.getClass());
        // Opening the chat marks every message read.
        assertEquals(0, NotifyHandler.getInstance().countUnreadMessages());
        AppRun.idle(2500); // the chat tells the main screen to recount (msg 17)
        AppRun.until(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void arrivingMessagePostsNotification() {
        String peer = new Client(AppRun.backend()).register("13900000212", "secret2");
        MainActivity main = Main.signIn("13900000211", "secret1");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        send(peer, LoginManager.getInstance().getUserId(), "小红", "hi [ab]");
        // the device reports the app's process as not in front (screen off with the main screen shown);
        // in front the notifier posts and at once cancels its notification
        RunningAppProcessInfo p = new RunningAppProcessInfo(main.getPackageName(), 1, null);
        // A background importance makes the notifier keep its notification instead of cancelling
        // it.
        p.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(main.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        AppRun.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The ticker is nick, colon and text, with the [ab] code shown as [表情].
        assertEquals("小红: hi [表情]", String.valueOf(n.tickerText));
        View dot = Main.messageDot(main);
        AppRun.until(() -> dot.getVisibility() == View.VISIBLE);
    }
}
