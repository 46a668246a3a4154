package com.belvono.help.people;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvono.help.AppRun;
import com.belvono.help.module.login_register.session.LoginManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.backend.Backend;
import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of this area's tests: the me tab after log-in, taps by shown text, a second user's phone. */
final class People {
    static final Client phone = new Client(AppRun.backend());

    private People() {
    }

    /** The logged-in user's id. */
    static String me() {
        return LoginManager.getInstance().getCurrentUser().getId();
    }

    /** Registers another user with a nick (as on another phone); returns the account id. */
    static String other(String mobile, String nick) {
        String id = phone.register(mobile, "secret2");
        phone.call("mq.user.update", "accountId", id, "nick", nick, "userDesc", nick + " 的简介");
        return id;
    }

    /** An article written by user id on the server; returns its id. */
    static String article(String id, String title) {
        return phone.call("reward.article.insertArticleInfo", "accountId", id, "title", title, "contentCommandDTO",
                java.util.Arrays.asList(Backend.map("type", 0, "content", title + " 正文"))).getJSONObject("data")
                .getString("articleId");
    }

    /** The server's relation of the logged-in user to dest (1 none, 2 following, 3 followed by, 4 both). */
    static int relation(String dest) {
        return phone.call("mq.user.detail.query", "accountId", me(), "destId", dest).getJSONObject("data").getIntValue("relation");
    }

    /** The server's record of user id. */
    static Map<String, Object> user(String id) {
        return AppRun.backend().users.get(id);
    }

    /** A table of the stand-in's state (report, fav, ...), by id. */
    static Map<String, Map<String, Object>> table(String name) {
        try {
            return ReflectionHelpers.callStaticMethod(Class.forName("standin.backend.TaskApis"), "table",
                    ReflectionHelpers.ClassParameter.from(Backend.class, AppRun.backend()),
                    ReflectionHelpers.ClassParameter.from(String.class, name));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the screen shows text. */
    static void shows(Activity a, String text) {
        AppRun.until(() -> AppRun.texts(a).contains(text));
    }

    /** Taps the visible view showing text under root (a list row taps as its item). */
    static void tap(View root, String text) {
        View v = AppRun.find(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text + " in " + root);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int p = list.getPositionForView(v);
                list.performItemClick(v, p, list.getItemIdAtPosition(p));
                break;
            }
        }
        AppRun.idle(100);
    }

    /** The list row that shows text. */
    static View row(View root, String text) {
        View v = AppRun.find(root, text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    /** Long-presses the list row showing text. */
    static void hold(View root, String text) {
        row(root, text).performLongClick();
        AppRun.idle(100);
    }

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The first visible view of this type under v. */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

}
