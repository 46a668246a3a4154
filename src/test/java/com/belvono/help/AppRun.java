package com.belvono.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvono.help.module.maintab.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;
import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** What the host does under Robolectric: starts the stand-in server, the launcher activity, and follows the screens. */
public final class AppRun {
    private static Backend backend;
    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    private static Object shownIn;

    private AppRun() {
    }

    /** The stand-in backend of this JVM; the app's hosts point at it (set before the app's classes load). */
    public static synchronized Backend backend() {
        if (backend == null) {
            String given = System.getProperty("belvono.server");
            if (given == null || given.isEmpty() || Boolean.getBoolean("belvono.inprocess")) {
                backend = new Backend(0);
                System.setProperty("belvono.inprocess", "true");
                System.setProperty("belvono.server", "http://127.0.0.1:" + backend.port());
            }
        }
        return backend;
    }

    /** The device's network as a phone on Wi-Fi reports it (Robolectric's default one has no type name). */
    public static void wifi() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Mounted storage with two small pictures in the device's Pictures folder (p1.png, p2.png). */
    public static void pictures() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 1; i <= 2; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff000000 | i * 0x3f3f3f);
            try (FileOutputStream o = new FileOutputStream(new File(dir, "p" + i + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
    }

    /** Starts the manifest's launcher activity as the host does. */
    public static Activity launch() {
        wifi();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Logs mobile in as its user does: from launch() through the splash to LoginActivity, types phone and
     * password, clicks log-in and returns the screen the app opens. A user this call has to register first
     * also gets an avatar, as if set on another phone (Client: mq.user.update), so the app opens MainActivity;
     * a user that exists without an avatar lands on PersonInfoActivity (type login), which is returned as is.
     */
    public static Activity signIn(String mobile, String password) {
        Client client = new Client(backend());
        if (findUser(mobile) == null) {
            client.register(mobile, password);
            client.call("mq.user.update", "accessToken", client.login(mobile, password).getString("accessToken"),
                    "avatar", "http://127.0.0.1:" + backend().port() + "/avatar/" + mobile + ".png");
        }
        launch();
        idle(2500);
        Activity login = next();
        if (!(login instanceof com.belvono.help.module.login_register.LoginActivity)) {
            throw new AssertionError("splash opened " + login);
        }
        ((EditText) login.findViewById(R.id.sEtUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.sEtPassword)).setText(password);
        idle(10);
        login.findViewById(R.id.login_btn).performClick();
        View progress = login.findViewById(R.id.login_btn_progress);
        until(() -> login.isFinishing() || progress.getVisibility() != View.VISIBLE);
        if (!login.isFinishing()) {
            throw new AssertionError("log-in failed: " + toast());
        }
        return next();
    }

    private static java.util.Map<String, Object> findUser(String mobile) {
        for (java.util.Map<String, Object> u : backend().users.values()) {
            if (mobile.equals(u.get("mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** Signs mobile in (password secret1) and switches to the me tab, as a tap on "Me" does. */
    public static MainActivity meTab(String mobile) {
        MainActivity main = (MainActivity) signIn(mobile, "secret1");
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        idle(300);
        return main;
    }

    /** Taps the view with this id on a and opens the screen it starts. */
    public static Activity open(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
        return next();
    }

    /** Builds and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (shownIn != RuntimeEnvironment.getApplication()) {
                shown.clear();
                shownIn = RuntimeEnvironment.getApplication();
            }
            for (java.util.Iterator<ActivityController<? extends Activity>> it = shown.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> old = it.next();
                if (old.get().isFinishing()) { // Android destroys finished screens (Robolectric leaves them be)
                    old.pause().stop().destroy();
                    it.remove();
                }
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
            if (c.get().isFinishing()) {
                return c.destroy().get(); // Android neither starts nor resumes an activity that finished in onCreate
            }
            shown.add(c);
            return c.start().postCreate(null).resume().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the device with a shown activity: Android destroys it and builds it anew from its saved state. */
    public static Activity rotate(Activity a) {
        for (ActivityController<? extends Activity> c : shown) {
            if (c.get() == a) {
                RuntimeEnvironment.setQualifiers("+land");
                return c.recreate().get();
            }
        }
        throw new IllegalStateException("not shown: " + a);
    }

    /** Opens the next activity that the app started, or null. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** A finger's tap on v: down and up at its centre, through the window (what lies on top there takes it). */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, a frame at a time, until the condition holds (network replies arrive on other threads). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether d shows now, pixel for pixel, the PNG placeholder png (e.g. a bar button's picture with its word). */
    public static boolean drawn(Drawable d, int png) {
        return d.getCurrent() instanceof BitmapDrawable && ((BitmapDrawable) d.getCurrent()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), png));
    }

    /** What v draws now (under @GraphicsMode(NATIVE), the real pixels). */
    public static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** The most a pixel of the word v draws stands out from the bar behind it (the pixel at its top-left corner), as a contrast ratio. */
    public static double contrast(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Bitmap b = shot(v.getRootView());
        double bar = luminance(b.getPixel(at[0], at[1])), most = 1;
        for (int x = at[0]; x < at[0] + v.getWidth(); x++)
            for (int y = at[1]; y < at[1] + v.getHeight(); y++) {
                double l = luminance(b.getPixel(x, y));
                most = Math.max(most, (Math.max(l, bar) + 0.05) / (Math.min(l, bar) + 0.05));
            }
        return most;
    }

    private static double luminance(int c) {
        double l = 0;
        for (int shift = 16, i = 0; i < 3; shift -= 8, i++) {
            double v = (c >> shift & 0xff) / 255.0;
            l += new double[] {0.2126, 0.7152, 0.0722}[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /**
     * On an emoji panel: page 1's first emoji, page 3's, then page 1's again once paged back, each tapped with a finger,
     * and each must enter the input as its picture. Returns the text the three make.
     */
    public static String threeEmoji(View panel, EditText input) throws Exception {
        android.support.v4.view.ViewPager pager = panel.findViewById(R.id.vPager);
        if (((android.view.ViewGroup) panel).getChildCount() != 1)
            throw new AssertionError("the panel holds more than one pager and dot row");
        StringBuilder text = new StringBuilder();
        for (int n : new int[] {0, 2, 0}) {
            pager.setCurrentItem(n, false);
            idle(100);
            android.widget.GridView page = null;
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i).findViewById(R.id.gridview);
            String key = (String) page.getAdapter().getItem(0);
            int before = input.getText().getSpans(0, input.length(), android.text.style.ImageSpan.class).length;
            tapCell(page, 0);
            android.text.style.ImageSpan[] spans = input.getText().getSpans(input.length() - 1, input.length(), android.text.style.ImageSpan.class);
            if (input.getText().getSpans(0, input.length(), android.text.style.ImageSpan.class).length != before + 1
                    || !drawn(spans[0].getDrawable(), RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "drawable", "com.belvono.help")))
                throw new AssertionError("page " + (n + 1) + "'s " + key + " did not enter the input");
            text.append(com.belvono.help.utils.s.class.getField(key).get(null));
        }
        return text.toString();
    }

    /** A finger on an emoji panel cell (the grid takes the click once the cell's pressed look has shown). */
    public static void tapCell(android.widget.GridView page, int i) {
        tap(page.getChildAt(i));
        idle(400);
    }

    /** The text of the latest toast (the app's toasts are custom views), or null. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast().trim();
        }
        List<String> out = new ArrayList<>();
        collect(t.getView(), out);
        return String.join(" ", out).trim();
    }

    /** The shown TextView under v whose text is text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (h != null && h.length() > 0) {
                out.add("[" + h + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
