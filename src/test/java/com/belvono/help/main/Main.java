package com.belvono.help.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.help.AppRun;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.utils.MD5Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.backend.Client;

/** Shared steps of this area's tests: a registered user signed in on the main screen, toast texts. */
final class Main {
    private Main() {
    }

    /** Registers mobile, logs it in as the login screen does and opens the main screen. */
    static MainActivity signIn(String mobile, String password) {
        new Client(AppRun.backend()).register(mobile, password);
        AppRun.wifi();
        final AtomicBoolean done = new AtomicBoolean();
        LoginManager.getInstance().login(mobile, MD5Util.calc(password), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(Result_Http_Entity result) {
                done.set(result.isSuccess());
            }

            @Override
            public void onError(String error) {
            }
        });
        AppRun.until(done::get);
        return (MainActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Clicks the view that shows text (or its clickable parent, as a finger does). */
    static void click(Activity a, String text) {
        View v = view(a, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        if (v == null) throw new AssertionError("nothing clickable shows " + text);
        v.performClick();
        AppRun.idle(100);
    }

    /** The visible text view that shows text, or null. */
    static View view(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Class name of the next screen the app started (the screen itself is left unopened), or null. */
    static String started() {
        Intent i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Text of the latest toast, plain or with its own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder b = new StringBuilder();
        texts(t.getView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
