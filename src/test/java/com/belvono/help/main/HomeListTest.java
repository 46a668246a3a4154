/*
 * Drives the home tab under Robolectric against the local backend: Main.publish and Client.admin
 * seed articles and a banner, Main.signIn opens MainActivity, and the test then works the
 * PullToRefreshListView and the header bar. It checks paging, the new-content toast, and the
 * banner and bell clicks through Main.started. It also checks that the bar turns from see-through
 * to solid as the banner scrolls under it. The second test loads the page once, removes the
 * network and starts the screen again.
 */
package com.belvono.help.main;

import standin.backend.Client;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.module.notice.activity.NoticeParentListActivity;
import com.belvono.help.module.tiezi.activity.AdvertisementActivity;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.views.Header;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (banners, recommended articles with paging, bell). */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    static {
        AppRun.backend();
    }

    /**
     * Native graphics mode renders real pixels for the AppRun.shot comparisons, and the qualifiers
     * fix the screen size those pixel positions are measured in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannersArticlesPagingAndBell() {
        // Twenty-one titles is one more than a page, so exactly one article is left for the second
        // page.
        String[] titles = new String[21];
        for (int i = 0; i < titles.length; i++) titles[i] = "首页文章" + (i + 1);
        // Published oldest first, so 首页文章21 is the newest and 首页文章1 ends up last.
        Main.publish("13900000302", titles);
        new Client(AppRun.backend()).admin("banner", "type", 1, "url", "http://127.0.0.1:" + AppRun.backend().port() + "/share/download",
                "pictureUrl", "http://127.0.0.1:" + AppRun.backend().port() + "/app/logo.png", "title", "首页横幅");
        MainActivity main = Main.signIn("13900000301", "secret1");
        PullToRefreshListView pull = main.findViewById(R.id.common_pullrefrsh_listview);
        ListView list = pull.getRefreshableView();
        // More than one row means articles have arrived beside the banner row.
        AppRun.until(() -> list.getAdapter().getCount() > 1);
        assertEquals(21, list.getAdapter().getCount()); // banner row + a page of 20, newest first
        assertTrue(AppRun.texts(main).contains("首页文章21"));
        ImageView bell = main.findViewById(R.id.headView).findViewById(R.id.right_image);
        assertTrue(AppRun.drawn(bell.getBackground(), R.drawable.ic_homepage_notice_w)); // 通知, white over the banner

        pull.pullFromEnd();
        AppRun.until(() -> list.getAdapter().getCount() == 22);
        // Row 21 is the last of 22: the banner at 0, twenty articles at 1 to 20, then the one
        // oldest article left over.
        assertEquals("首页文章1", ((ArticleInfo) list.getAdapter().getItem(21)).getTitle());

        // a newer article: pulling down reloads and tells how many are new (head hint, msg 16)
        Main.publish("13900000303", "首页文章22");
        // Unless main is listed as the top screen, the head hint below is not shown.
        Main.onTop(main);
        pull.pullFromStart();
        AppRun.until(() -> AppRun.texts(main).contains("首页文章22"));
        assertEquals("1条新内容", AppRun.toast());

        // The banner row is list child 0, and the ViewPager is that row's first child.
        ViewPager banner = (ViewPager) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        banner.getChildAt(0).performClick();
        assertEquals(AdvertisementActivity.class.getName(), Main.started());

        // the bar (首页 and the bell) lies over the banner's top, see-through until the banner has scrolled under it
        Header bar = main.findViewById(R.id.headView);
        assertEquals(list.getTop(), bar.getTop());
        assertTrue(bar.getBottom() < list.getChildAt(0).getBottom());
        assertEquals(0, Color.alpha(((ColorDrawable) bar.getBackground()).getColor()));
        assertNull(((ImageView) bar.findViewById(R.id.left)).getDrawable()); // no back on a tab
        int[] row = new int[2], at = new int[2];
        list.getChildAt(0).getLocationInWindow(row);
        bar.getLocationInWindow(at);
        // For example, a bar at window y 0 that is 72 px tall with a 48 px title gives y = 24.
        int y = at[1] + bar.getHeight() - bar.getTitleView().getHeight(); // in the bar, beside its (hidden) title
        // The banner's own snapshot, shifted by the row's window position, must match the whole
        // window at the same point, so the bar draws nothing over the banner there.
        assertEquals(AppRun.shot(list.getChildAt(0)).getPixel(100 - row[0], y - row[1]), AppRun.shot(bar.getRootView()).getPixel(100, y)); // the banner's
        // Scrolling by the banner row's full height moves it completely under the bar.
        list.scrollListBy(list.getChildAt(0).getHeight());
        AppRun.idle(50);
        assertEquals(255, Color.alpha(((ColorDrawable) bar.getBackground()).getColor()));
        Bitmap solid = AppRun.shot(bar.getRootView());
        assertEquals(((ColorDrawable) bar.getBackground()).getColor(), solid.getPixel(100, at[1] + 1)); // the strip above the bar too
        assertEquals(solid.getPixel(100, at[1] + 1), solid.getPixel(100, y));
        assertEquals(1, bar.getTitleView().getAlpha(), 0);
        assertEquals(main.getColor(R.color.color_font_title), bar.getTitleView().getCurrentTextColor()); // dark on the bar
        assertTrue(AppRun.drawn(bell.getDrawable(), R.drawable.ic_homepage_notice)); // dark once the bar is
        bar.findViewById(R.id.right_layout).performClick();
        assertEquals(NoticeParentListActivity.class.getName(), Main.started());
    }

    @Test
    public void offlineStartShowsTheCachedPage() {
        Main.publish("13900000312", "离线也能看");
        MainActivity first = Main.signIn("13900000311", "secret1");
        AppRun.until(() -> AppRun.texts(first).contains("离线也能看"));
        // A null active network is how ConnectivityManager reports no connection, so the second
        // start sees itself offline.
        shadowOf(first.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity again = (MainActivity) AppRun.start(new Intent(first, MainActivity.class));
        AppRun.idle(100);
        assertTrue(AppRun.texts(again).contains("离线也能看"));
    }
}
