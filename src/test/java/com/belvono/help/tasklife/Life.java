package com.belvono.help.tasklife;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvono.help.AppRun;

import standin.backend.Client;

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
        JSONObject r = PHONE.call("reward.submitReward", "accountId", owner, "title", title, "content", "今天下午帮我把快递拿回来",
                "reward", "请喝咖啡", "money", 0, "endTime", System.currentTimeMillis() + 86400000L, "publicProject", 1);
        String id = r.getJSONObject("data").getString("rewardId");
        PHONE.call("reward.releaseReward", "accountId", owner, "rewardId", id, "images", new java.util.ArrayList<>());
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

    /** The user (registered by user()) logged in as the app does after its login screen, on the main screen. */
    static Activity signIn(String mobile) {
        AppRun.wifi();
        final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        com.belvono.help.module.login_register.session.LoginManager.getInstance().login(mobile,
                com.belvono.help.utils.MD5Util.calc("secret1"),
                new com.belvono.help.module.login_register.session.LoginManager.LoginCallback() {
                    public void onSuccess(com.belvono.help.beans.Result_Http_Entity r) {
                        done.set(r.isSuccess());
                    }

                    public void onError(String error) {
                    }
                });
        AppRun.until(done::get);
        return AppRun.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.belvono.help.module.maintab.MainActivity.class));
    }

    /** Taps the main screen's tab. */
    static void tab(Activity main, int index) {
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        AppRun.idle(100);
    }

    /** Clicks the visible view that shows text (or its clickable parent, as a finger does). */
    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("nothing clickable shows " + text + " in " + AppRun.texts(a));
        v.performClick();
        AppRun.idle(100);
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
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
