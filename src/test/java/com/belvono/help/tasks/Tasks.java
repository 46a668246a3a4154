package com.belvono.help.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.service.CommonService;
import com.belvono.help.views.wheelview.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the task tests. */
final class Tasks {
    private Tasks() {
    }

    /** Clicks the view showing text in the latest popup window. */
    static void popup(String text) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = AppRun.find(p.getContentView(), text);
        if (v == null) throw new AssertionError("no " + text + " in popup");
        v.performClick();
    }

    /** Taps the text on the activity's screen: the click goes to the nearest view around it that takes clicks. */
    static void tap(Activity a, String text) {
        View v = AppRun.find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " on " + AppRun.texts(a));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void back(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Opens the publish dialog from the main screen's tab and its task button. */
    static Activity openCreate(MainActivity main) {
        ((View) AppRun.find(main.getWindow().getDecorView(), main.getString(R.string.release)).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_reward_btn).performClick();
        return AppRun.next();
    }

    /** The first view of the type in v, or null. */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** The row of the list that holds v. */
    static View row(View v) {
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    /** The published task with the title as another phone lists it, or null. */
    static JSONObject listed(String title) {
        JSONArray l = new Client(AppRun.backend()).call("reward.queryRewardInfoList", "lastInfoId", 0,
                "pageSize", 100).getJSONArray("data");
        for (int i = 0; i < l.size(); i++)
            if (title.equals(l.getJSONObject(i).getString("title"))) return l.getJSONObject(i);
        return null;
    }

    /** Runs the CommonService command the app started (the host starts services the app asks for). */
    static void service(int command) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getIntExtra("com.way.jihuiduo.EXTRA_INFO1", -1) == command) {
                Robolectric.buildService(CommonService.class, i).create().startCommand(0, 1);
                return;
            }
        throw new AssertionError("no service command " + command);
    }

    /** A second user (registered now) publishes a task with a reward text and the pictures; returns its rewardId. */
    static String publish(String mobile, String title, String... pictures) {
        Client c = new Client(AppRun.backend());
        if (c.login(mobile, "secret9") == null) c.register(mobile, "secret9");
        return publish(c, c.login(mobile, "secret9").getString("accessToken"), title, "周末需要人帮忙看看", pictures);
    }

    /** The user of the token publishes a task with the content, a reward text and the pictures; returns its rewardId. */
    static String publish(Client c, String tok, String title, String content, String... pictures) {
        String id = c.call("reward.submitReward", "accessToken", tok, "title", title, "content", content,
                "money", 0, "reward", "唱一首歌", "endTime", System.currentTimeMillis() + 86400000L * 30, "publicProject", 1)
                .getJSONObject("data").getString("rewardId");
        c.call("reward.releaseReward", "accessToken", tok, "rewardId", id, "images", java.util.Arrays.asList(pictures));
        return id;
    }

    /** Opens the main screen's tab (what a tap on it does) and lets its page show. */
    static void tab(MainActivity main, MainTab tab) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab.index);
        AppRun.idle(100);
    }

    /** From the main screen: the discover tab and its 问答生活 row; returns the screen it opens. */
    static Activity bangMain(MainActivity main) {
        tab(main, MainTab.DISCOVER);
        ListView kinds = main.findViewById(R.id.listView);
        AppRun.until(() -> kinds.getCount() > 0);
        for (int i = 0; i < kinds.getCount(); i++)
            if ("问答生活".equals(((DiscoverType) kinds.getItemAtPosition(i)).getTitle())) kinds.performItemClick(null, i, i);
        return AppRun.next();
    }

    /** From the main screen: the task list of 问答生活 and the task's row in it; returns the task's screen. */
    static Activity openTask(MainActivity main, String title) {
        Activity bang = bangMain(main);
        AppRun.until(() -> AppRun.find(bang.getWindow().getDecorView(), title) != null);
        tap(bang, title);
        return AppRun.next();
    }

    /** On the publish screen: types title and content, picks a deadline a year ahead on the date wheels. */
    static void fill(Activity create, String title, String content) {
        ((EditText) create.findViewById(R.id.id_et_help_title)).setText(title);
        ((EditText) create.findViewById(R.id.id_help_create_content_edit)).setText(content);
        create.findViewById(R.id.id_tv_deadline).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.year)).setCurrentItem(1);
        popup.findViewById(R.id.id_ok).performClick();
    }

    /** On the publish screen: types a reward on the reward screen and brings it back. */
    static void reward(Activity create, String text) {
        create.findViewById(R.id.id_tv_pay_back_layout).performClick();
        Activity reward = AppRun.next();
        ((EditText) reward.findViewById(R.id.id_help_payback_content)).setText(text);
        reward.findViewById(R.id.id_btn_ok).performClick();
        back(create, reward);
    }

}
