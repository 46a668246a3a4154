package com.belvono.help.articles;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.belvono.help.AppRun;
import com.belvono.help.service.CommonService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import standin.backend.Backend;
import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the article tests. */
final class Articles {
    static final Client PHONE = new Client(AppRun.backend());

    private Articles() {
    }

    /** mobile signed in through the login screen, on a device whose storage is mounted and holds two pictures. */
    static Activity signIn(String mobile) throws Exception {
        AppRun.pictures();
        return AppRun.signIn(mobile, "secret1");
    }

    static void tab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        AppRun.idle(100);
    }

    /** Another phone's user (registered now) publishes an article with tag 201 (旅行) and two pictures; returns its id. */
    static String publish(String mobile, String title) {
        PHONE.register(mobile, "secret9");
        String pic = "http://127.0.0.1:" + AppRun.backend().port() + "/app/";
        return PHONE.call("reward.article.insertArticleInfo", "accessToken", PHONE.login(mobile, "secret9").getString("accessToken"),
                "title", title, "tagId", Arrays.asList("201"), "contentCommandDTO", Arrays.asList(
                        Backend.map("type", 0, "content", title + "的正文"), Backend.map("type", 1, "content", pic + "a.png"),
                        Backend.map("type", 1, "content", pic + "b.png"))).getJSONObject("data").getString("articleId");
    }

    static String id(String mobile) {
        for (Map<String, Object> u : AppRun.backend().users.values())
            if (mobile.equals(u.get("mobile"))) return (String) u.get("accountId");
        throw new AssertionError(mobile);
    }

    /** The article with the title as another phone lists it, or null. */
    static com.alibaba.fastjson.JSONObject listed(String title) {
        com.alibaba.fastjson.JSONArray l = PHONE.call("reward.article.queryRecommendArticle", "pageSize", 100, "lastInfoId", "0")
                .getJSONArray("data");
        for (int i = 0; i < l.size(); i++)
            if (title.equals(l.getJSONObject(i).getString("title"))) return l.getJSONObject(i);
        return null;
    }

    /** Runs the CommonService command the app started last with the given number (as the system would). */
    static void service(int command) {
        Intent i;
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (i.getIntExtra("com.way.jihuiduo.EXTRA_INFO1", 0) != command);
        Robolectric.buildService(CommonService.class, i).create().startCommand(0, 1);
    }

    /** Taps what shows text: its clickable parent, or its row in a list, as a finger does. */
    static void click(View root, String text) {
        View v = AppRun.find(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.hasOnClickListeners()) v.performClick();
        else {
            AdapterView<?> l = (AdapterView<?>) v.getParent();
            int p = l.getPositionForView(v);
            l.performItemClick(v, p, l.getItemIdAtPosition(p));
        }
        AppRun.idle(100);
    }

    static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** The list row that shows text. */
    static View row(Activity a, String text) {
        View v = AppRun.find(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    static boolean shows(Activity a, String text) {
        return AppRun.find(a.getWindow().getDecorView(), text) != null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** AppRun.until that also moves the app's clock (for the app's delayed messages). */
    static void until(java.util.function.BooleanSupplier done) {
        AppRun.until(() -> {
            AppRun.idle(50);
            return done.getAsBoolean();
        });
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
