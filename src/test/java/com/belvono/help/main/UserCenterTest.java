/*
 * Sets up a user with a nick, a description, an avatar and one follower through Client, signs in
 * and opens the me tab. It checks the profile texts and counts and the share popup. After
 * switching tabs away and back, it checks that each menu entry starts its screen. ids and screens
 * are paired by index, and Main.started takes one started intent per click.
 */
package com.belvono.help.main;

import android.view.View;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.backend.Client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab (own profile, counts, every menu entry, also after switching tabs). */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    static {
        AppRun.backend();
    }

    @Test
    public void profileCountsAndMenu() throws Exception {
        Client c = new Client(AppRun.backend());
        String me = c.register("13900000501", "secret1");
        c.call("mq.user.update", "accessToken", c.login("13900000501", "secret1").getString("accessToken"),
                "nick", "阿明", "userDesc", "爱帮忙", "avatar", "http://127.0.0.1:" + AppRun.backend().port() + "/app/logo.png");
        c.register("13900000502", "secret2");
        // A second account follows me, which should make the fan count 1.
        c.call("community.follow.follow", "accessToken", c.login("13900000502", "secret2").getString("accessToken"), "infoId", me);

        MainActivity main = Main.signIn("13900000501", "secret1");
        Main.tab(main, 4);
        // Waiting for 粉丝 1 makes sure the profile data has arrived before the other texts are
        // read.
        AppRun.until(() -> AppRun.texts(main).contains("粉丝 1"));
        List<String> texts = AppRun.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("阿明", "爱帮忙", "文章 0", "关注 0")));
        View share = main.getTabFragment(4).getView().findViewById(R.id.right_image);
        assertTrue(AppRun.drawn(share.getBackground(), R.drawable.details_share)); // 分享 on the bar
        main.getTabFragment(4).getView().findViewById(R.id.right_layout).performClick(); // a finger lands on the tab row lying over the bar
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // the share panel

        // Leaving the tab and coming back checks that the entries still respond once the tab is
        // shown again.
        Main.tab(main, 0);
        Main.tab(main, 4);
        // Twelve ids are matched by index to the twelve screen names below; focus and fans both
        // open RelationshipActivity.
        int[] ids = {R.id.article_layout, R.id.collect_layout, R.id.focus_layout, R.id.personal_fans_layout,
                R.id.commennt_layout, R.id.my_menory_layout, R.id.draft_layout, R.id.reward_layout,
                R.id.my_open_board_layout, R.id.my_admire_layout, R.id.set_layout, R.id.top_head_image};
        String[] screens = {"UserArticleListActivity", "CollectionListActivity", "RelationshipActivity",
                "RelationshipActivity", "UserCommentListActivity", "UserWalletActivity", "UserDraftsActivity",
                "MyBangListActivity", "MyApplyBangListActivity", "UserAdmireListActivity", "SetMainActivity",
                "PersonInfoActivity"};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            String started = Main.started();
            // endsWith on "." plus the simple name matches the class in any package, and the
            // failure message shows the expected and actual screens.
            assertTrue(screens[i] + " <- " + started, started != null && started.endsWith("." + screens[i]));
        }
    }
}
