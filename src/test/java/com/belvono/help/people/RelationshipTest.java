/*
 * Checks the follow button on the fans and following lists end to end, reading the stored relation
 * code after each tap: 4 once both users follow each other, 3 once the follow-back is undone. The
 * fan's follow is made through the API first, so the signed-in user has a fans row to act on. The
 * test then signs out, signs in as the fan and checks that the bell holds one notice for each
 * follow and that tapping one opens a fans list.
 */
package com.belvono.help.people;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.helper.LogoutCallback;
import com.belvono.help.module.my.person.RelationshipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fans and following lists from the me tab (mq.user.fofa.page); the row button follows back and unfollows; each follow tells the followed. */
@RunWith(RobolectricTestRunner.class)
public class RelationshipTest {
    static {
        AppRun.backend();
    }

    @Test
    public void followBackFromFansThenUnfollowFromFollowing() {
        MainActivity main = AppRun.meTab("13900000201");
        String fan = People.other("13900000202", "丙方用户");
        // The fan is the acting account here, so the signed-in user gains a fan without using the
        // UI.
        People.phone.call("community.follow.follow", "accountId", fan, "infoId", People.me());
        Activity fans = AppRun.open(main, R.id.personal_fans_layout);
        People.shows(fans, "丙方用户 的简介");
        People.tap(fans.getWindow().getDecorView(), "关注");
        People.shows(fans, "互相关注");
        assertEquals(4, People.relation(fan));

        // The same user, now followed back, shows in the following list with its button reading
        // mutual.
        Activity following = AppRun.open(main, R.id.focus_layout);
        People.shows(following, "丙方用户");
        People.tap(following.getWindow().getDecorView(), "互相关注");
        People.shows(following, "关注"); // unfollowing toggles the row back
        assertEquals(3, People.relation(fan));
        People.tap(following.getWindow().getDecorView(), "关注");
        People.shows(following, "互相关注");
        assertEquals(4, People.relation(fan));

        // the fan's bell tells of each follow, not of the unfollow, and opens the fan's fans list
        People.phone.call("mq.user.update", "accountId", fan, "avatar", "http://127.0.0.1:" + AppRun.backend().port() + "/app/avatar.png");
        LogoutCallback.logout();
        // The fan's password matches the one the People helper registered for that number.
        MainActivity fanMain = (MainActivity) AppRun.signIn("13900000202", "secret2");
        fanMain.getTabFragment(0).getView().findViewById(R.id.right_layout).performClick();
        Activity bell = AppRun.next();
        People.shows(bell, "用户0201关注了你");
        // The user followed the fan twice and unfollowed once, so exactly two equal notices are
        // expected.
        assertEquals(2, AppRun.texts(bell).stream().filter("用户0201关注了你"::equals).count());
        People.tap(bell.getWindow().getDecorView(), "用户0201关注了你");
        Activity fanFans = AppRun.next();
        assertTrue(fanFans instanceof RelationshipActivity);
        People.shows(fanFans, "用户0201");
    }
}
