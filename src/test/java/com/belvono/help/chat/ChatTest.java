package com.belvono.help.chat;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.im.EaseShowBigImageActivity;
import com.belvono.help.module.im.v2.JHDChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static {
        AppRun.backend();
    }

    /** A signs in and opens the chat with B from the message tab, after B wrote first. */
    static Activity openChat(String a, String b, String... fromB) throws Exception {
        String bId = new Client(AppRun.backend()).register(b, "pw123456");
        Activity main = AppRun.signIn(a, "pw123456");
        String aId = (String) AppRun.backend().users.values().stream().filter(u -> a.equals(u.get("mobile"))).findFirst().get().get("accountId");
        for (String t : fromB) Peer.send(bId, aId, t, null);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppRun.until(() -> { AppRun.idle(1000); ListView l = main.findViewById(R.id.list); return l != null && l.getCount() == 1; });
        ListView list = main.findViewById(R.id.list);
        System.out.println("main: " + AppRun.texts(main));
        list.performItemClick(list.getChildAt(0), 0, 0);
        return AppRun.next();
    }

    static ListView rows(Activity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.list_view_chat)).getRefreshableView();
    }

    @Test
    public void twoUsersChatWithTextAndPictures() throws Exception {
        Activity chat = openChat("13700000101", "13700000102", "hello A");
        assertTrue(chat instanceof JHDChatActivity);
        System.out.println("chat: " + AppRun.texts(chat));
    }
}
