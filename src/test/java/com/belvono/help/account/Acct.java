package com.belvono.help.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvono.help.AppRun;
import com.belvono.help.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        View v = AppRun.find(root, text);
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

    /**
     * The screen's show-password toggle is seen with the 显示密码 word beside it; the field starts hidden,
     * a tap changes the toggle's look and shows the password, and a second tap hides it again.
     */
    static void showPasswordToggle(Activity a, int field) {
        ImageView toggle = a.findViewById(R.id.show_password_checkbox);
        assertSame(toggle.getParent(), AppRun.find(toggle.getRootView(), a.getString(R.string.show_password)).getParent());
        Drawable off = toggle.getDrawable().getCurrent();
        assertTrue(hidden(a, field));
        toggle.performClick();
        assertNotSame(off, toggle.getDrawable().getCurrent());
        assertFalse(hidden(a, field));
        toggle.performClick();
        assertTrue(hidden(a, field));
    }

    /** Whether the field shows its text as dots. */
    static boolean hidden(Activity a, int field) {
        return ((EditText) a.findViewById(field)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    /** Whether a visible view under root shows text. */
    static boolean shows(View root, String text) {
        return AppRun.find(root, text) != null;
    }

    /** Lets a second's real time pass: the app's click throttles read the wall clock (Calendar). */
    static void pause() {
        try {
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the app's clock until it has started a screen of type and of each alsoStarted type (delayed
     * messages and network replies race, so their order varies); returns the intent for type.
     */
    static Intent await(Class<? extends Activity> type, Class<?>... alsoStarted) {
        Intent[] found = new Intent[1];
        List<String> seen = new ArrayList<>();
        AppRun.until(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                seen.add(i.getComponent().getClassName());
                found[0] = found[0] == null && i.getComponent().getClassName().equals(type.getName()) ? i : found[0];
            }
            AppRun.idle(500);
            return found[0] != null && Arrays.stream(alsoStarted).allMatch(c -> seen.contains(c.getName()));
        });
        return found[0];
    }

    /** Opens the login screen the way the app starts logged out. */
    static Activity loginScreen() {
        AppRun.launch();
        AppRun.idle(2100);
        return AppRun.next();
    }
}
