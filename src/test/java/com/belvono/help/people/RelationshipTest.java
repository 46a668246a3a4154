package com.belvono.help.people;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** E2: fans and following lists from the me tab (mq.user.fofa.page); the row button follows back and unfollows. */
@RunWith(RobolectricTestRunner.class)
public class RelationshipTest {
    static {
        AppRun.backend();
    }

    @Test
    public void followBackFromFansThenUnfollowFromFollowing() {
        MainActivity main = AppRun.meTab("13900000201");
        String fan = People.other("13900000202", "丙方用户");
        People.phone.call("community.follow.follow", "accountId", fan, "infoId", People.me());
        Activity fans = AppRun.open(main, R.id.personal_fans_layout);
        People.shows(fans, "丙方用户 的简介");
        People.tap(fans.getWindow().getDecorView(), "关注");
        People.shows(fans, "互相关注");
        assertEquals(4, People.relation(fan));

        Activity following = AppRun.open(main, R.id.focus_layout);
        People.shows(following, "丙方用户");
        People.tap(following.getWindow().getDecorView(), "互相关注");
        People.shows(following, "关注"); // unfollowing toggles the row back
        assertEquals(3, People.relation(fan));
        People.tap(following.getWindow().getDecorView(), "关注");
        People.shows(following, "互相关注");
        assertEquals(4, People.relation(fan));
    }
}
