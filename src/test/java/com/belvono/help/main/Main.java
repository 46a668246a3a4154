package com.belvono.help.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.message.MessageCenter;
import com.hyphenate.chat.EMClient;
import com.belvono.help.module.maintab.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.backend.Backend;
import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of this area's tests: the main screen after log-in, clicks by shown text, started screens. */
final class Main {
    private Main() {
    }

    /**
     * Logs mobile in through the login screen and returns the main screen it lands on. The process-wide
     * listener lists start empty as in a new process (Robolectric keeps the earlier tests' screens in them).
     */
    static MainActivity signIn(String mobile, String password) {
        ((List<?>) ReflectionHelpers.getField(MessageCenter.getInstance(), "listeners")).clear();
        ((List<?>) ReflectionHelpers.getField(EMClient.getInstance().chatManager(), "listeners")).clear();
        return (MainActivity) AppRun.signIn(mobile, password);
    }

    /**
     * Opens tab index of the main screen as a tap on its indicator does (Robolectric's TabHost keeps the
     * indicators out of the TabWidget, so a click on them cannot switch).
     */
    static void tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        AppRun.idle(100);
    }

    /** The red dot on the message tab's indicator. */
    static View messageDot(MainActivity main) {
        return ((View) view(main, "消息").getParent()).findViewById(R.id.iv_dot);
    }

    /** Clicks the view that shows text (or its clickable parent, as a finger does). */
    static void click(Activity a, String text) {
        View v = view(a, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("nothing clickable shows " + text);
        v.performClick();
        AppRun.idle(100);
    }

    /** The visible text view that shows text, or null. */
    static View view(Activity a, String text) {
        return AppRun.find(a.getWindow().getDecorView(), text);
    }

    /** The device lists a as its top screen (Robolectric lists none; BaseActivity shows some hints only on top). */
    static void onTop(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf(a.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** A second user (registered now) publishes articles with the given titles, oldest first. */
    static void publish(String mobile, String... titles) {
        Client client = new Client(AppRun.backend());
        client.register(mobile, "secret9");
        String token = client.login(mobile, "secret9").getString("accessToken");
        for (String t : titles) {
            client.call("reward.article.insertArticleInfo", "accessToken", token, "title", t, "tagId", Arrays.asList("101"),
                    "contentCommandDTO", Arrays.asList(Backend.map("type", 0, "content", t + "的正文")));
        }
    }

    /** Class name of the next screen the app started (the screen itself is left unopened), or null. */
    static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
