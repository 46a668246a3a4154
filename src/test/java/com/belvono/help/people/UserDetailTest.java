package com.belvono.help.people;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.person.UserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fan's profile from the me tab's fans list; its article and dynamic tabs (a reply quotes the comment it answers), follow back, unfollow, profile details. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailTest {
    static {
        AppRun.backend();
    }

    @Test
    @Config(qualifiers = "w320dp-h960dp") // a tall phone: the dynamic tab's rows all show
    public void fanProfileFollowBackAndUnfollow() {
        MainActivity main = AppRun.meTab("13900000101");
        String fan = People.other("13900000102", "乙方用户");
        String art = People.article(fan, "乙的文章");
        People.phone.call("community.follow.follow", "accountId", fan, "infoId", People.me());
        String said = People.phone.call("community.comment.add", "accountId", People.me(), "infoType", 55, "infoId", art,
                "content", "写得真好").getJSONObject("data").getString("id");
        People.phone.call("community.comment.add", "accountId", fan, "infoType", 55, "infoId", art, "parentId", said, "content", "多谢");
        People.phone.call("community.praise.praise", "accountId", fan, "infoType", 53, "infoId", said); // the fan likes my comment
        Activity fans = AppRun.open(main, R.id.personal_fans_layout);
        People.shows(fans, "乙方用户");
        People.tap(fans.getWindow().getDecorView(), "乙方用户");
        Activity detail = AppRun.next();
        assertTrue(detail instanceof UserDetailActivity);
        People.shows(detail, "乙的文章");
        People.shows(detail, "乙方用户 的简介");
        People.shows(detail, "关注了"); // the dynamic tab: the fan followed me
        People.shows(detail, "多谢");
        assertTrue(AppRun.texts(detail).contains("用户0101 : 写得真好")); // the fan's reply quotes my comment
        java.util.List<String> seen = AppRun.texts(detail);
        assertEquals("[乙方用户, 关注了, 我]", seen.subList(seen.indexOf("关注了") - 1, seen.indexOf("关注了") + 2).toString());
        // the like of my comment names the article it stands on, quotes the comment once and opens the article
        assertEquals("[喜欢了评论, 刚刚, 用户0101 : 写得真好, 乙的文章]", seen.subList(seen.indexOf("喜欢了评论"), seen.indexOf("喜欢了评论") + 4).toString());
        People.row(detail.getWindow().getDecorView(), "喜欢了评论").findViewById(R.id.rl_container).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(art, opened.getStringExtra("com.way.jihuiduo.EXTRA_INFO2"));
        Button follow = (Button) detail.findViewById(R.id.btn_follow);
        AppRun.until(() -> follow.isEnabled());
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        AppRun.until(() -> "互相关注".equals(follow.getText().toString()));
        assertEquals(4, People.relation(fan));
        AppRun.until(() -> follow.isEnabled());
        follow.performClick();
        AppRun.until(() -> "关注".equals(follow.getText().toString()));
        assertEquals(3, People.relation(fan));

        detail.findViewById(R.id.tv_follow_num).performClick(); // whom the fan follows
        People.shows(AppRun.next(), "用户0101");

        detail.findViewById(R.id.tv_title_right).performClick();
        People.tap(People.popup(), "查看资料");
        assertEquals("[未知, 0, 乙方用户 的简介, 乙方用户]", AppRun.texts(AppRun.next()).toString());
    }
}
