/*
 * Feeds Msg objects straight into MessageCenter.handleMessage, wrapped in an android.os.Message,
 * and checks what follows. A listener registered through register, addListener and
 * registerListener gets each message once and no more after removeListener. MainActivity answers
 * each type with a toast, a started screen or a log-out. The send helper idles after each
 * delivery, so work posted to the main looper has run before the assertions.
 */
package com.belvono.help.main;

import android.os.Message;

import com.belvono.help.AppRun;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.dialog.KickAlertDialog;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.MessageListener;
import com.belvono.help.message.Msg;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.person.PersonInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The app message bus the main screen rests on: one delivery per listener, reactions by type, any thread. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    static {
        AppRun.backend();
    }

    /** Hands a message to MessageCenter from another thread, as the services and database threads do. */
    private static void send(int type, Object obj1, Object obj2) throws InterruptedException {
        send(true, type, obj1, obj2);
    }

    /**
     * With otherThread false, the Thread's run is called directly, so handleMessage runs on the
     * calling thread without a new thread starting.
     */
    private static void send(boolean otherThread, int type, Object obj1, Object obj2) throws InterruptedException {
        Msg msg = MessageCenter.getInstance().obtainMsg();
        msg.type = type;
        msg.obj1 = obj1;
        msg.obj2 = obj2;
        Message m = new Message();
        m.obj = msg;
        Thread t = new Thread(() -> MessageCenter.getInstance().handleMessage(m));
        if (otherThread) {
            t.start();
            // Joining makes sure handleMessage has returned before the idle below.
            t.join();
        } else {
            t.run();
        }
        AppRun.idle(100);
    }

    @Test
    public void listenerRegisteredUnderEveryNameGetsEachMessageOnce() throws Exception {
        List<Integer> got = new ArrayList<>();
        MessageListener l = new MessageListener() {
            @Override
            public void onMessage(Msg msg) {
                got.add(msg.type);
            }
        };
        MessageCenter c = MessageCenter.getInstance();
        c.register(l);
        c.addListener(l);
        c.registerListener(l);
        send(21, null, null);
        // Three registrations under different names still give one delivery, not three.
        assertEquals(List.of(21), got);
        c.removeListener(l);
        send(21, null, null);
        // A single removeListener call is enough to stop the next delivery.
        assertEquals(1, got.size());
    }

    @Test
    public void mainScreenReactsByType() throws Exception {
        MainActivity main = Main.signIn("13900000601", "secret1");
        // main is listed as the top screen so that hints such as type 16's are shown.
        Main.onTop(main);
        send(25, null, null);
        assertEquals("悬赏发布成功", AppRun.toast());
        // Types 26 and 20 show obj1 as the toast text.
        send(26, "已经有一篇文章正在发布了，请稍后重试!", null);
        assertEquals("已经有一篇文章正在发布了，请稍后重试!", AppRun.toast());
        send(false, 16, "3 new items", false); // head hints come from the main thread only
        assertEquals("3 new items", AppRun.toast());
        send(20, "设置成功", false);
        assertEquals("设置成功", AppRun.toast());
        send(18, null, null);
        assertEquals(PersonInfoActivity.class.getName(), Main.started());
        send(5, null, null);
        assertEquals(KickAlertDialog.class.getName(), Main.started());
        // Type 8 logs out, so the stored login flag must turn false.
        send(8, null, null);
        assertFalse(AppSettings.isLoginSuccess());
        assertEquals(MainActivity.class.getName(), Main.started()); // with "kick": on to the login screen
        assertNull(Main.started()); // once
    }
}
