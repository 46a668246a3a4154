/*
 * Robolectric tests of the chat screen between two users: the signed-in app user A and a second
 * user B, whose phone is played by Peer over HTTP. signIn registers B, signs A in and has B send n
 * messages, waiting until A's SDK conversation holds all of them; open then goes through the
 * message tab into that single conversation. row, rows and pull drive the chat's pull-to-refresh
 * list, and fetch with Peer.call reads what reached B. The aId and bId fields are set by signIn
 * and read later in each test, so signIn runs first.
 */
package com.belvono.help.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.im.EaseShowBigImageActivity;
import com.belvono.help.module.im.activity.KickActivity;
import com.belvono.help.module.im.v2.chat.ImService;
import com.belvono.help.module.im.v2.view.JHDImageRow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static {
        AppRun.backend();
    }

    /**
     * Chat ids of A and B, filled by signIn; A's id is the chat SDK's current user after log-in.
     */
    String aId, bId;

    /** B registers; A signs in and waits for B's messages on the main screen. */
    Activity signIn(String a, String b, int n) throws Exception {
        // B only needs an account: it never signs in to the app, and its messages go through Peer.
        bId = new Client(AppRun.backend()).register(b, "pw123456");
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone's screen (Robolectric starts without touch mode)
        Activity main = AppRun.signIn(a, "pw123456");
        aId = EMClient.getInstance().getCurrentUser();
        // Messages are named m0, m1 and so on, so tests can find the oldest and newest by their
        // text.
        for (int i = 0; i < n; i++) Peer.send(bId, aId, "m" + i, null);
        // Waits on the SDK's message count rather than on the UI, so the chat opened later starts
        // with all n messages received.
        AppRun.until(() -> EMClient.getInstance().chatManager().getConversation(bId) != null
                && EMClient.getInstance().chatManager().getConversation(bId).getAllMsgCount() == n);
        return main;
    }

    /** Opens the chat with B from the message tab. */
    static Activity open(Activity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Tab 3 shows the conversation list; the wait idles 1000 per check until the list holds
        // exactly one conversation, B's.
        AppRun.until(() -> { AppRun.idle(1000); ListView l = main.findViewById(R.id.list); return l != null && l.getCount() == 1; });
        ListView list = main.findViewById(R.id.list);
        // Clicks the first row, which is B's because the list has only one entry.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return AppRun.next();
    }

    @Test
    public void twoUsersChatWithTextAndPictures() throws Exception {
        Activity chat = open(signIn("13700000101", "13700000102", 1));
        assertTrue(AppRun.texts(chat).contains("m0"));
        // The picture button's icon has been loaded as a bitmap drawable.
        assertTrue(((ImageView) chat.findViewById(R.id.ib_picture)).getDrawable() instanceof BitmapDrawable);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hi B");
        chat.findViewById(R.id.btn_send).performClick();
        File picture = pickPicture(chat);
        JSONArray got = new JSONArray();
        // fetch returns only messages B has not fetched yet, so each poll is appended to got until
        // A's text and A's picture have both arrived.
        AppRun.until(() -> { JSONArray a = fetch(bId); for (int i = 0; i < a.length(); i++) got.put(a.opt(i)); return got.length() == 2; });
        assertEquals("hi B", got.getJSONObject(0).getString("text"));
        // The picture reached B whole: the download from its url is as long as the file that was
        // picked.
        assertEquals(Files.size(picture.toPath()), Peer.call("GET", got.getJSONObject(1).getString("url"), null).length);
        Peer.send(bId, aId, "got your picture", null);
        AppRun.until(() -> { AppRun.idle(100); return AppRun.texts(chat).contains("got your picture"); });
        // Four rows: m0, A's text, A's picture and B's reply.
        assertEquals(4, rows(chat).getCount());
        // Row 2 is A's picture.
        View image = row(chat, 2);
        assertTrue(image instanceof JHDImageRow);
        image.findViewById(R.id.bubble).performClick();
        Activity big = AppRun.next();
        assertTrue(big instanceof EaseShowBigImageActivity);
        ImageView full = big.findViewById(R.id.image);
        AppRun.until(() -> full.getDrawable() != null);
        // The full-size view shows the image at width 64, the width pickPicture drew.
        assertEquals(64, full.getDrawable().getIntrinsicWidth());
        // the progress tab lists the task between the two
        Client c = new Client(AppRun.backend());
        String bTok = c.login("13700000102", "pw123456").getString("accessToken"), aTok = c.login("13700000101", "pw123456").getString("accessToken");
        // B submits and releases a task, A applies and B agrees, which links the task to both
        // users for the progress tab.
        String rid = c.call("reward.submitReward", "accessToken", bTok, "title", "Fix my bike", "content", "flat tyre", "money", 0,
                "endTime", System.currentTimeMillis() + 86400000L, "publicProject", 1).getJSONObject("data").getString("rewardId");
        c.call("reward.releaseReward", "accessToken", bTok, "rewardId", rid);
        c.call("rewardApply.applyReward", "accessToken", aTok, "rewardId", rid, "message", "I can");
        c.call("rewardApply.agreeApply", "accessToken", bTok, "rewardId", rid, "applyAccount", aId);
        chat.findViewById(R.id.progress_radio_btn).performClick();
        AppRun.until(() -> { AppRun.idle(100); return AppRun.texts(chat).contains("Fix my bike"); });
    }

    /** On a 360x640 dp phone the message list takes most of the chat screen: the bars above and below it are one row each,
     * and a received text row is its time over one line of avatar and bubble, with no spinner or status box. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theMessageListTakesMostOfAPhoneScreen() throws Exception {
        Activity chat = open(signIn("13700000151", "13700000152", 1));
        // The list is taller than two thirds of the window.
        assertTrue(chat.findViewById(R.id.list_view_chat).getHeight() > chat.getWindow().getDecorView().getHeight() * 2 / 3);
        View row = row(chat, 0);
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.msg_status).getVisibility());
        // The taller of avatar and bubble is the height of the single line they share; the row may
        // be no taller than that line plus the timestamp.
        int line = Math.max(row.findViewById(R.id.iv_userhead).getHeight(), row.findViewById(R.id.bubble).getHeight());
        assertTrue(row.getHeight() <= row.findViewById(R.id.timestamp).getHeight() + line);
    }

    @Test
    public void aReceivedPictureInALongChatOpensFullSizeEachTime() throws Exception {
        // 21 texts come first, so the picture arrives in a long conversation.
        Activity main = signIn("13700000141", "13700000142", 21);
        // A 40×30 PNG is encoded in memory and sent by B as a picture message.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        Peer.send(bId, aId, null, png.toByteArray());
        // 22 is the 21 texts plus the picture.
        AppRun.until(() -> EMClient.getInstance().chatManager().getConversation(bId).getAllMsgCount() == 22);
        Activity chat = open(main);
        for (int i = 0; i < 3; i++) {
            // Each round scrolls to the top and then back to the last row, so the picture row has
            // to be shown again before each click.
            row(chat, 0);
            View image = row(chat, rows(chat).getCount() - 1);
            assertTrue(image instanceof JHDImageRow);
            assertEquals(View.GONE, image.findViewById(R.id.msg_status).getVisibility());
            image.findViewById(R.id.bubble).performClick();
            assertTrue(AppRun.next() instanceof EaseShowBigImageActivity);
        }
    }

    @Test
    public void olderMessagesLoadAPageAtATimeWhenPulledAtTheTop() throws Exception {
        Activity main = signIn("13700000111", "13700000112", 25);
        ImService.getInstance().loadConversations(); // as at the next start: only the newest message is in memory
        Activity chat = open(main);
        AppRun.idle(100);
        // The first page holds 20 rows and ends with the newest message, m24.
        assertEquals(20, rows(chat).getCount());
        assertTrue(AppRun.texts(chat).contains("m24"));
        pull(chat);
        // The pull adds the remaining 5 older messages, m0 to m4, and leaves position 4 as the
        // first one visible.
        assertEquals(25, rows(chat).getCount());
        assertEquals(4, rows(chat).getFirstVisiblePosition());
        assertTrue(((TextView) row(chat, 0).findViewById(R.id.tv_chatcontent)).getText().toString().equals("m0"));
        pull(chat); // a short page was the end
        assertEquals(25, rows(chat).getCount());
        // The second pull adds nothing and shows the no-more-data toast.
        assertEquals("没有更多数据", AppRun.toast());
    }

    @Test
    public void sendingStateShowsPerRowAndAFailedMessageIsResent() throws Exception {
        Activity chat = open(signIn("13700000121", "13700000122", 1));
        EditText input = chat.findViewById(R.id.et_sendmessage);
        // Text made only of spaces is refused with a toast and adds no row.
        input.setText("  ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入聊天内容,再发送!", AppRun.toast());
        assertEquals(1, rows(chat).getCount());
        // Saves the server address so the finally block can restore it for the steps after the
        // silent send.
        String server = System.getProperty("belvono.server");
        try (ServerSocket silent = new ServerSocket(0)) { // takes the message and never answers
            // While the property names the silent socket, the send gets no answer and stays
            // pending.
            System.setProperty("belvono.server", "http://127.0.0.1:" + silent.getLocalPort());
            input.setText("are you there");
            chat.findViewById(R.id.btn_send).performClick();
            AppRun.idle(100);
            // Row 1 is the new message: its spinner shows and its status icon is hidden while the
            // send is pending.
            assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.GONE, row(chat, 1).findViewById(R.id.msg_status).getVisibility());
        } finally {
            System.setProperty("belvono.server", server);
        }
        // Closing the silent socket at the end of the try ends the pending send with a failure,
        // and the status icon appears.
        AppRun.until(() -> { AppRun.idle(100); return row(chat, 1).findViewById(R.id.msg_status).getVisibility() == View.VISIBLE; });
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.progress_bar).getVisibility());
        ImageView resend = row(chat, 1).findViewById(R.id.msg_status); // 重发, beside the bubble
        assertTrue(resend.getDrawable() instanceof BitmapDrawable);
        // The resend icon lines up with the top of the bubble.
        assertEquals(row(chat, 1).findViewById(R.id.bubble).getTop(), resend.getTop());
        assertEquals("消息发送失败", AppRun.toast());
        // Clicking the status icon resends; success hides both the spinner and the icon.
        row(chat, 1).findViewById(R.id.msg_status).performClick();
        AppRun.until(() -> { AppRun.idle(100); return row(chat, 1).findViewById(R.id.msg_status).getVisibility() == View.GONE
                && row(chat, 1).findViewById(R.id.progress_bar).getVisibility() == View.GONE; });
        // The resend reused row 1 instead of adding a row.
        assertEquals(2, rows(chat).getCount());
        JSONArray got = fetch(bId);
        // B received the message once, from the resend alone.
        assertEquals(1, got.length());
        assertEquals("are you there", got.getJSONObject(0).getString("text"));
    }

    @Test
    public void aLogInOnAnotherDeviceShowsTheKickScreen() throws Exception {
        signIn("13700000131", "13700000132", 1);
        // Logging A's chat user in from Peer ends A's session in the app, and the app opens
        // KickActivity.
        Peer.login(aId);
        AppRun.until(() -> { Activity k = AppRun.next(); return k instanceof KickActivity; });
    }

    /**
     * Wraps Peer.fetch so it can be called inside AppRun.until lambdas; a checked exception
     * becomes an AssertionError that fails the test.
     */
    static JSONArray fetch(String user) {
        try {
            return Peer.fetch(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void pull(Activity chat) {
        // Scrolls to the top and then triggers the pull from the start; the 700 idle gives the
        // older page time to load.
        rows(chat).setSelection(0);
        AppRun.idle(10);
        ((PullToRefreshListView) chat.findViewById(R.id.list_view_chat)).pullFromStart();
        AppRun.idle(700);
    }

    /** Picks a new picture of the device's Pictures folder through the picture button and the picker. */
    static File pickPicture(Activity chat) throws Exception {
        // The public Pictures folder, which the picker lists; mkdirs creates it in Robolectric's
        // file system.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File picture = new File(dir, "chat.png");
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Filled with one colour, then written as a real 64×48 PNG file.
        bm.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(picture)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        chat.findViewById(R.id.ib_picture).performClick();
        // The picture button opens a popup, and its 图片 entry starts the picker for a result.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "图片").performClick();
        ShadowActivity.IntentForResult req = shadowOf(chat).getNextStartedActivityForResult();
        // Robolectric does not launch the picker, so the test starts it from the recorded intent.
        Activity picker = AppRun.start(req.intent);
        ((GridView) find(picker.getWindow().getDecorView(), null)).performItemClick(null, 0, 0);
        find(picker.getWindow().getDecorView(), "完成(1/6)").performClick();
        // Hands the picker's result code and intent back to the chat, as the system would.
        shadowOf(chat).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picture;
    }

    /** The view showing text (with null: the first GridView). */
    static View find(View v, String text) {
        // With text null this matches a GridView; otherwise a TextView whose text equals text
        // exactly. The search is depth-first over children, so the first match in layout order
        // wins.
        if (text == null ? v instanceof GridView : v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The row at position, scrolled into view. */
    static View row(Activity chat, int position) {
        ListView rows = rows(chat);
        rows.setSelection(position);
        AppRun.idle(10);
        // setSelection scrolls the position into view; the list holds views only for visible rows,
        // so the child index is the position minus the first visible position.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    static ListView rows(Activity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.list_view_chat)).getRefreshableView();
    }
}
