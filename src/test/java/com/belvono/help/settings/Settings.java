package com.belvono.help.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.help.AppRun;
import com.belvono.help.module.maintab.MainActivity;

import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared steps of this area's tests: the settings screen from the me tab, toasts, admin writes. */
final class Settings {
    private Settings() {
    }

    /** Signs mobile in and taps the me tab. */
    static MainActivity meTab(String mobile) {
        MainActivity main = (MainActivity) AppRun.signIn(mobile, "secret1");
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4); // what a tap on "Me" does
        AppRun.idle(300);
        return main;
    }

    /** Taps the view with this id on a and opens the screen it starts. */
    static Activity open(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRun.idle(100);
        return AppRun.next();
    }

    /** Text of the latest toast (the app's toasts carry their own view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder b = new StringBuilder();
        texts(t.getView(), b);
        return b.toString().trim();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** POSTs a JSON object to the stand-in's /admin/ path (notices, as the operators' console does). */
    static void admin(String what, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRun.backend().port() + "/admin/" + what).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new AssertionError("admin " + what + ": " + c.getResponseCode());
    }
}
