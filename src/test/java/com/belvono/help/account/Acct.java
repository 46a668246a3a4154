package com.belvono.help.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvono.help.AppRun;

/** Small screen helpers of the account tests. */
final class Acct {
    private Acct() {
    }

    /** Types text into the field, as a user does, and lets the screen react. */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        AppRun.idle(10);
    }

    /** Clicks the visible view under root that shows text (or its clickable parent, as a finger does). */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + ": " + (root.getContext() instanceof Activity
                    ? AppRun.texts((Activity) root.getContext()) : ""));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRun.idle(10);
    }

    /** Whether a visible view under root shows text. */
    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Lets a second's real time pass: the app's click throttles read the wall clock (Calendar). */
    static void pause() {
        try {
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the login screen the way the app starts logged out. */
    static Activity loginScreen() {
        AppRun.launch();
        AppRun.idle(2100);
        return AppRun.next();
    }
}
