package com.belvono.help.tasklife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.module.my.helper.LogoutCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.backend.Backend;
import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the task-life tests: users and tasks made as another phone makes them, clicks by text. */
final class Life {
    static final Client PHONE = new Client(AppRun.backend());

    private Life() {
    }

    /** Registers mobile with an avatar (as AppRun.signIn does) and returns its accountId. */
    static String user(String mobile) {
        String id = PHONE.register(mobile, "secret1");
        PHONE.call("mq.user.update", "accessToken", PHONE.login(mobile, "secret1").getString("accessToken"),
                "avatar", "http://127.0.0.1:" + AppRun.backend().port() + "/avatar/" + mobile + ".png");
        return id;
    }

    /** Publishes a task of owner as the app sends it (reward.submitReward, reward.releaseReward); returns its id. */
    static String task(String owner, String title) {
        return task(owner, title, 0);
    }

    /** The same with a reward of cents, paid from the owner's balance (pay password "pw") before it is released. */
    static String task(String owner, String title, long cents) {
        JSONObject r = PHONE.call("reward.submitReward", "accountId", owner, "title", title, "content", "今天下午帮我把快递拿回来",
                "reward", "请喝咖啡", "money", cents, "endTime", System.currentTimeMillis() + 86400000L, "publicProject", 1);
        String id = r.getJSONObject("data").getString("rewardId");
        if (cents > 0) {
            call(owner, "finance.acccount.pwd.set", "password", "pw");
            call(owner, "finance.pay.balance", "id", r.getJSONObject("data").getString("orderNumber"), "pwd", "pw");
        }
        PHONE.call("reward.releaseReward", "accountId", owner, "rewardId", id, "images", new ArrayList<>());
        return id;
    }

    /** A router call of user who; returns whether the server took it. */
    static boolean call(String who, String api, Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "accountId";
        all[1] = who;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return PHONE.call(api, all).getBooleanValue("success");
    }

    /** Logs the current user out (as the settings screen does) and signs mobile in. */
    static Activity as(String mobile) {
        LogoutCallback.logout();
        return signIn(mobile);
    }

    /** The user (registered by user()) logged in through the login screen, on the main screen. */
    static Activity signIn(String mobile) {
        return AppRun.signIn(mobile, "secret1");
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void back(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the latest dialog to show the texts and taps the last one. */
    static void dialog(String... texts) {
        for (String t : texts) AppRun.until(() -> button(t) != null);
        button(texts[texts.length - 1]).performClick();
        AppRun.idle(100);
    }

    private static View button(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : AppRun.find(d.getWindow().getDecorView(), text);
    }

    /** Opens a menu entry of the main screen's me tab and returns the screen it starts. */
    static Activity me(Activity main, int entry) {
        tab(main, MainTab.ME.index);
        main.findViewById(entry).performClick();
        return AppRun.next();
    }

    /** The task's detail screen as its user reaches it: discover tab, 问答生活, the task's row in the list. */
    static Activity discover(Activity main, String title) {
        tab(main, MainTab.DISCOVER.index);
        ListView kinds = main.findViewById(R.id.listView);
        AppRun.until(() -> kinds.getCount() > 0);
        for (int i = 0; i < kinds.getCount(); i++)
            if ("问答生活".equals(((DiscoverType) kinds.getItemAtPosition(i)).getTitle()))
                kinds.performItemClick(null, i, i);
        return open(AppRun.next(), title);
    }

    /** The task's detail screen from a me-tab list (我的悬赏 / 我的揭榜). */
    static Activity mine(Activity main, int entry, String title) {
        return open(me(main, entry), title);
    }

    /**
     * The task step (BangTaskActivity) as its user reaches it: messages tab, the chat with the other side, its
     * 进展 tab, the task's detail button (进度详情), the timeline's latest entry.
     */
    static Activity step(Activity main, String title, String latest) {
        tab(main, MainTab.MESSAGE.index);
        AppRun.until(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getCount() > 0);
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Activity chat = AppRun.next();
        chat.findViewById(R.id.progress_radio_btn).performClick();
        shows(chat, title);
        shows(chat, "请喝咖啡"); // the task's reward
        shown(chat.getWindow().getDecorView(), R.id.id_btn_detail).performClick();
        Activity detail = AppRun.next();
        shows(detail, latest);
        shows(detail, "请喝咖啡");
        click(detail, latest);
        return AppRun.next();
    }

    /** A chat message from one user to another, as the sender's phone sends it. */
    static void say(String from, String to, String text) {
        PHONE.call("/chat/send", "from", from, "to", to, "text", text, "attrs", Backend.map("accountId", from));
    }

    /** Taps the task's row in a task list and returns the detail screen it opens. */
    static Activity open(Activity list, String title) {
        shows(list, title);
        click(list, title);
        return AppRun.next();
    }

    /** The latest popup menu's content. */
    static View popupView() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the item showing text in the latest popup menu. */
    static void popup(String text) {
        View v = AppRun.find(popupView(), text);
        if (v == null) throw new AssertionError("no " + text + " in the popup");
        v.performClick();
        AppRun.idle(100);
    }

    /** Taps the main screen's tab. */
    static void tab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        AppRun.idle(100);
    }

    /** Clicks the visible view that shows text (or its clickable parent, as a finger does). */
    static void click(Activity a, String text) {
        View v = AppRun.find(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("nothing clickable shows " + text + " in " + AppRun.texts(a));
        v.performClick();
        AppRun.idle(100);
    }

    /** Taps the list row that shows text, as a finger does. */
    static void row(Activity a, String text) {
        View v = AppRun.find(a.getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v == null) throw new AssertionError("no row shows " + text);
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        AppRun.idle(100);
    }

    /** The shown view with the id (layouts repeat ids, e.g. each screen's header). */
    static View shown(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    /** Waits until the activity shows text. */
    static void shows(Activity a, String text) {
        try {
            AppRun.until(() -> AppRun.texts(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + AppRun.texts(a));
        }
    }
}
