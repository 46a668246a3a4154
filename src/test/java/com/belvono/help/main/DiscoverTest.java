/*
 * Robolectric test of the discover tab on a 360×640 dp phone drawn with native graphics: the tab
 * first loads with no network, then reloads its five categories when a connectivity broadcast
 * arrives. Each click on a list item or header button is checked through the activity it starts,
 * as read by Main.started.
 */
package com.belvono.help.main;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.module.article.master.activity.MasterListActivity;
import com.belvono.help.module.article.special.activity.SpecialListActivity;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangMainActivity;
import com.belvono.help.module.tiezi.activity.BangSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab (categories, their screens, search and talents; reload on reconnect). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    static {
        AppRun.backend();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoriesAfterReconnectAndTheirScreens() throws Exception {
        MainActivity main = Main.signIn("13900000401", "secret1");
        // With no active network, the tab's first load fails.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Main.tab(main, 1);
        // A real sleep plus an idle gives the background request time to fail before the list is
        // checked.
        Thread.sleep(500);
        AppRun.idle(100);
        ListView list = main.findViewById(R.id.listView);
        assertEquals(0, list.getCount()); // offline: nothing loaded, retry shown

        // Restores Wi-Fi and announces it; the tab reloads on this broadcast.
        AppRun.wifi();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.until(() -> list.getCount() == 5);
        assertEquals("问答生活", ((DiscoverType) list.getItemAtPosition(0)).getTitle());

        AppRun.idle(100);
        assertEquals(5, list.getChildCount()); // all five in sight, each a few lines high
        assertTrue(list.getChildAt(4).getBottom() <= list.getHeight());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Item 0 opens BangMainActivity; items 1, 2 and 4 open the special list.
        assertEquals(BangMainActivity.class.getName(), Main.started());
        for (int i : new int[]{1, 2, 4}) {
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals(SpecialListActivity.class.getName(), Main.started());
        }
        // The pixel at x 100, y 1 of a screenshot has the bar's colour 0xffffb300.
        assertEquals(0xffffb300, AppRun.shot(main.getWindow().getDecorView()).getPixel(100, 1)); // the bar solid, the strip above it too
        // The left header button shows the search icon; the right one shows the talent icon.
        assertTrue(AppRun.drawn(((ImageView) main.findViewById(R.id.headView).findViewById(R.id.left)).getDrawable(), R.drawable.ic_search_btn));
        assertTrue(AppRun.drawn(main.findViewById(R.id.headView).findViewById(R.id.right_image).getBackground(), R.drawable.ic_discover_nav_bar_talent));
        main.findViewById(R.id.headView).findViewById(R.id.left).performClick();
        assertEquals(BangSearchActivity.class.getName(), Main.started());
        main.findViewById(R.id.headView).findViewById(R.id.right_layout).performClick();
        assertEquals(MasterListActivity.class.getName(), Main.started());
    }
}
