package com.belvono.help.main;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TabHost;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.article.master.activity.MasterListActivity;
import com.belvono.help.module.article.special.activity.SpecialListActivity;
import com.belvono.help.module.tiezi.activity.BangMainActivity;
import com.belvono.help.module.tiezi.activity.BangSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** B3: the discover tab (categories, their screens, search and talents; reload on reconnect). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    static {
        AppRun.backend();
    }

    @Test
    public void online() {
        MainActivity main = Main.signIn("13900000409", "secret1");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("API " + new standin.backend.Client(AppRun.backend()).call("reward.article.queryArticleDicTag"));
        System.out.println("DIRECT " + com.belvono.help.module.article.api.ArticleApi.getInstance(main).queryArticleTags());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppRun.idle(3000);
        System.out.println("ONLINE " + AppRun.texts(main));
        Object f = main.getTabFragment(1);
        java.util.List<?> ts = org.robolectric.util.ReflectionHelpers.getField(f, "tasks");
        for (Object t : ts) System.out.println("TASK " + ((android.os.AsyncTask<?,?,?>) t).getStatus());
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            if (e.getKey().getName().startsWith("AsyncTask") || e.getKey().getName().contains("HTTP") || e.getKey().getName().contains("ispatch")) { System.out.println("THR " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("   " + el); }
        try {
            java.lang.reflect.Method m = f.getClass().getDeclaredMethod("handleResponse", Object.class);
            m.setAccessible(true);
            m.invoke(f, com.belvono.help.module.article.api.ArticleApi.getInstance(main).queryArticleTags());
        } catch (Exception e) { e.printStackTrace(System.out); }
        System.out.println("AFTER " + org.robolectric.util.ReflectionHelpers.getField(f, "discoverList"));
        try {
            java.lang.reflect.Method m = f.getClass().getDeclaredMethod("loadData");
            m.setAccessible(true);
            m.invoke(f);
        } catch (Exception e) { e.printStackTrace(System.out); }
        AppRun.idle(2000);
    }

    @Test
    public void categoriesAfterReconnectAndTheirScreens() {
        MainActivity main = Main.signIn("13900000401", "secret1");
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppRun.idle(500);
        assertFalse(AppRun.texts(main).contains("问答生活"));

        AppRun.wifi();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.belvono.help.http.monitor.NetworkMonitor.getInstance().addListener(new com.belvono.help.http.monitor.NetworkListener() {
            public void onNetworkChanged(NetworkState st) { System.out.println("NET " + st.connected); }
        });
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        System.out.println("RECV " + shadowOf(main.getApplication()).getRegisteredReceivers().size() + " " + org.robolectric.util.ReflectionHelpers.getField(com.belvono.help.http.monitor.NetworkMonitor.getInstance(), "listeners"));
        AppRun.idle(2000);
        Object f = main.getTabFragment(1);
        System.out.println("DISC0 " + AppRun.texts(main) + " " + f + " " + org.robolectric.util.ReflectionHelpers.getField(f, "discoverList"));
        android.widget.ListView lv = ((android.support.v4.app.Fragment) f).getView().findViewById(R.id.listView);
        System.out.println("LV " + lv.getVisibility() + " " + lv.getAdapter().getCount() + " " + lv.getChildCount() + " " + lv.getHeight());
        AppRun.until(() -> AppRun.texts(main).contains("问答生活"));
        System.out.println("DISC " + AppRun.texts(main));

        Main.click(main, "问答生活");
        assertEquals(BangMainActivity.class.getName(), Main.started());
        Main.click(main, "体验生活");
        assertEquals(SpecialListActivity.class.getName(), Main.started());
        main.findViewById(R.id.headView).findViewById(R.id.left).performClick();
        assertEquals(BangSearchActivity.class.getName(), Main.started());
        main.findViewById(R.id.headView).findViewById(R.id.right_layout).performClick();
        assertEquals(MasterListActivity.class.getName(), Main.started());
    }
}
