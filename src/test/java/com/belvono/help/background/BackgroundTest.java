/*
 * Robolectric tests of app behaviour around the main screens: sharing a task, opening a home
 * banner in a WebView, a forced version update, connectivity and kick broadcasts, and the push
 * alias with log-out. Each test seeds data through a Client on AppRun.backend(), signs a user in
 * through AppRun, then drives views directly and checks Robolectric shadows for popups, started
 * services, started activities and notifications. The helpers click, popup and services wrap those
 * shadow lookups. services empties the started-service queue, so a test calls it once to discard
 * earlier starts before the step it measures.
 */
package com.belvono.help.background;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.dialog.KickAlertDialog;
import com.belvono.help.module.im.activity.KickActivity;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.activity.AdvertisementActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing, the banner web page, the update check, receivers and push registration. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    static {
        // Runs when the class loads, so AppRun.backend() is called before any test and before HOST
        // below reads its port.
        AppRun.backend();
    }

    /**
     * Base URL for the pages, images and download links the tests register; the app and the test's
     * own URL fetch both reach this local port.
     */
    static final String HOST = "http://127.0.0.1:" + AppRun.backend().port();

    /**
     * Clicks the way a user would: the label found is often a plain TextView inside a clickable
     * row, so the walk goes up the parents to the first view that has a click listener.
     */
    static void click(View root, String text) {
        View v = AppRun.find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        // If no view up to the root has a listener, v ends as null and this call throws, failing
        // the test.
        v.performClick();
        // Idles 100 through AppRun so work the click posted, such as a popup, a toast or a started
        // activity, can run before the caller asserts.
        AppRun.idle(100);
    }

    static View popup() {
        // Content of the most recently shown PopupWindow; after a click opens a new popup, the
        // next call returns that one, so nested menus are read one step at a time.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Services the app asked the host to start since the last call. */
    static List<Intent> services() {
        List<Intent> l = new ArrayList<>();
        // Polls getNextStartedService until it returns null; each poll removes the intent from the
        // shadow's queue, so the next call sees only services started after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) l.add(i);
        return l;
    }

    /** Sharing a task from its screen; the share SDK reports the platform unavailable. */
    @Test
    public void shareTaskShowsTheErrorToast() {
        // The task is posted by a separate owner account, so the user who signs in later views
        // someone else's task.
        Client c = new Client(AppRun.backend());
        String owner = c.register("13600000101", "secret9");
        // Sets the owner's avatar to an image URL on the local HOST.
        c.call("mq.user.update", "accessToken", c.login("13600000101", "secret9").getString("accessToken"), "avatar", HOST + "/app/a.png");
        // Creates the reward and takes its id from data.rewardId; endTime is one day ahead
        // (86400000 ms), so the task has not expired.
        String id = c.call("reward.submitReward", "accountId", owner, "title", "帮我取快递", "content", "今天下午帮我把快递拿回来",
                "reward", "请喝咖啡", "money", 0, "endTime", System.currentTimeMillis() + 86400000L, "publicProject", 1)
                .getJSONObject("data").getString("rewardId");
        c.call("reward.releaseReward", "accountId", owner, "rewardId", id, "images", new ArrayList<>());
        Activity main = AppRun.signIn("13600000102", "secret1");
        // Opens the task screen directly, passing the reward id in the extra that screen reads.
        Activity task = AppRun.start(new Intent(main, BangProfileActivity.class).putExtra("com.way.jihuiduo.EXTRA_INFO2", id));
        TextView title = task.findViewById(R.id.feed_item_htv_title);
        // Waits until the title has loaded from the backend, idling 50 per check, before opening
        // the menu.
        AppRun.until(() -> { AppRun.idle(50); return "帮我取快递".contentEquals(title.getText()); });
        // 更多 opens a menu popup; its 分享 entry then opens the share panel, which popup() returns on
        // the next line.
        click(task.getWindow().getDecorView(), "更多");
        click(popup(), "分享");
        popup().findViewById(R.id.weixin_layout).performClick();
        assertEquals("分享失败", AppRun.toast());
    }

    /** A home banner opens its page (served by the stand-in) in the WebView; the loaded page offers sharing. */
    @Test
    public void bannerPageLoadsInTheWebView() throws Exception {
        String page = HOST + "/share/download";
        // Registers a type 1 banner that links to page; the home list shows banners in a ViewPager
        // in its first row.
        new Client(AppRun.backend()).admin("banner", "type", 1, "url", page, "pictureUrl", HOST + "/app/logo.png", "title", "下载横幅");
        Activity main = AppRun.signIn("13600000201", "secret1");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.common_pullrefrsh_listview)).getRefreshableView();
        // Waits until the list's first child is a group whose first child is a ViewPager holding
        // at least one page, meaning the banner header has been built.
        AppRun.until(() -> list.getChildCount() > 0 && list.getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) list.getChildAt(0)).getChildAt(0) instanceof ViewPager
                && ((ViewPager) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildCount() > 0);
        ((ViewPager) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // The banner click starts the advertisement screen, which AppRun.next returns.
        Activity ad = AppRun.next();
        assertTrue(ad instanceof AdvertisementActivity);
        assertTrue(AppRun.texts(ad).contains("下载横幅"));
        WebView web = ad.findViewById(R.id.baseweb_webview);
        // The WebView was asked to load exactly the banner's URL.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView does not fetch pages, so the test reads the same URL itself to
        // check what the server sends.
        try (Scanner s = new Scanner(new URL(page).openStream(), "UTF-8")) { // what the WebView fetches
            // The \A delimiter makes next() return the whole stream as one token.
            assertTrue(s.useDelimiter("\\A").next().contains("<title>下载应用</title>"));
        }
        // The header's share button stays hidden until the page reports that it has finished
        // loading.
        assertFalse(ad.findViewById(R.id.right_image).isShown());
        shadowOf(web).getWebViewClient().onPageFinished(web, page); // the device's WebView finished the page
        assertTrue(ad.findViewById(R.id.right_image).isShown());
        ad.findViewById(R.id.right_layout).performClick();
        // The share panel popup opens with its Weibo entry shown.
        assertTrue(popup().findViewById(R.id.weibo_layout).isShown());
    }

    /** A newer version the server forces is offered at the main screen, can't be put off, and its button opens the download. */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // Publishes a forced version 9.0.0 with the title, description and button text the dialog
        // is expected to show.
        new Client(AppRun.backend()).admin("version", "versionName", "9.0.0", "title", "新版本9.0", "versionDescription", "修复若干问题",
                "btnDescription", "立即更新", "downloadUrl", HOST + "/share/download", "force", true);
        try {
            AppRun.signIn("13600000301", "secret1");
            Activity[] up = new Activity[1];
            // Takes started activities one at a time until the update dialog activity appears; the
            // one-element array carries it out of the lambda, which can only capture effectively
            // final locals.
            AppRun.until(() -> (up[0] = AppRun.next()) instanceof KickAlertDialog);
            assertTrue(AppRun.texts(up[0]).containsAll(List.of("新版本9.0", "修复若干问题", "立即更新")));
            // A forced update hides the cancel button.
            assertFalse(up[0].findViewById(R.id.btn_cancel).isShown());
            // Back is pressed to try to dismiss the dialog; the isFinishing check at the end shows
            // that it stayed open.
            up[0].onBackPressed();
            android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo(); // the phone has a browser
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = browser.activityInfo.name = "browser";
            // Registers an activity for the ACTION_VIEW intent on the download URL, so that intent
            // has somewhere to resolve.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(HOST + "/share/download")), browser);
            click(up[0].getWindow().getDecorView(), "立即更新");
            // The app wraps the view intent in a chooser; the intent that holds the URL is in
            // EXTRA_INTENT.
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HOST + "/share/download", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
            assertFalse(up[0].isFinishing());
        } finally {
            new Client(AppRun.backend()).admin("version", "versionName", "0"); // no update for the other tests of this JVM
        }
    }

    /** A connectivity change reaches the app while logged in (IM reconnect, CommonService command 4); a kick broadcast opens KickActivity, which logs out and leads to login. */
    @Test
    public void connectivityAndKickBroadcasts() {
        AppRun.signIn("13600000401", "secret1");
        // Empties the queue of services started during sign-in, so only starts caused by the
        // broadcast are counted below.
        services();
        AppRun.idle(11000); // past the reconnect pause
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle(100);
        List<Intent> started = services();
        // The IM service is started first, then a second service with command 4 in EXTRA_INFO1; -1
        // is only the default if that extra is missing.
        assertEquals("com.belvono.help.module.im.service.IMService", started.get(0).getComponent().getClassName());
        assertEquals(4, started.get(1).getIntExtra("com.way.jihuiduo.EXTRA_INFO1", -1));

        // The kick action is sent with setPackage, so only this app's receivers get it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.belvono.help.kick_cation")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        AppRun.idle(100);
        Activity kick = AppRun.next();
        // KickActivity has already logged the user out by the time it shows.
        assertTrue(kick instanceof KickActivity);
        assertFalse(LoginManager.isLoggedIn());
        kick.findViewById(R.id.btnkick).performClick();
        assertTrue(AppRun.next().isFinishing()); // the main screen forwards the kick to login
        assertTrue(AppRun.next() instanceof LoginActivity);
    }

    /** Log-in binds the device's push alias; log-out clears the tray; once logged out a connectivity change starts nothing. */
    @Test
    public void pushAliasAndLogout() {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = AppRun.signIn("13600000501", "secret1");
        // JPush keeps the alias in its cn.jpush.android preferences; the wait ends once sign-in
        // has set it.
        AppRun.until(() -> app.getSharedPreferences("cn.jpush.android", 0).getString("alias", null) != null);
        // The alias is the device uid from AppSettings, not the user's account id.
        assertEquals(AppSettings.getDeviceUid(), app.getSharedPreferences("cn.jpush.android", 0).getString("alias", null));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.notify(1, new Notification.Builder(app, "push").setContentTitle("新通知").build()); // a push that arrived
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        AppRun.idle(100);
        main.findViewById(R.id.set_layout).performClick();
        Activity set = AppRun.next();
        set.findViewById(R.id.quit_account_btn).performClick();
        // Log-out finishes the settings screen; the wait idles 200 per check.
        AppRun.until(() -> { AppRun.idle(200); return set.isFinishing(); });
        // Log-out cancelled every notification, including the one posted above.
        assertEquals(0, shadowOf(nm).size());

        // The same steps as the connectivity test: empty the queue, wait past the pause,
        // broadcast, read the queue again. Logged out, nothing is started.
        services();
        AppRun.idle(11000);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle(100);
        assertTrue(services().isEmpty());
    }
}
