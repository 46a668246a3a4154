/*
 * Covers reporting a user and reporting an article, each through the real report screen and each
 * checked against the backend's stored report data. In both tests the reason must be tapped before
 * submit, and success is seen as a dialog. The user report is reached through the fans list and
 * the reported user's profile menu, the article report through the favourites list and the article
 * page.
 */
package com.belvono.help.people;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.UserReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Report a user from their profile's menu; a reason must be picked first. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    static {
        AppRun.backend();
    }

    @Test
    public void reportUserNeedsReason() {
        MainActivity main = AppRun.meTab("13900000901");
        String fan = People.other("13900000902", "庚方用户");
        // The follow puts the other user in the signed-in user's fans list, which is the path to
        // their profile.
        People.phone.call("community.follow.follow", "accountId", fan, "infoId", People.me());
        Activity fans = AppRun.open(main, R.id.personal_fans_layout);
        People.shows(fans, "庚方用户");
        People.tap(fans.getWindow().getDecorView(), "庚方用户");
        Activity detail = AppRun.next();
        detail.findViewById(R.id.tv_title_right).performClick();
        People.tap(People.popup(), "举报用户");
        Activity report = AppRun.next();
        assertTrue(report instanceof UserReportActivity);
        People.shows(report, "骚扰他人");
        People.tap(report.getWindow().getDecorView(), "提交");
        // Submitting with no reason picked only shows this toast, and the screen stays open.
        assertEquals("请先选择举报的类型", AppRun.toast());

        People.tap(report.getWindow().getDecorView(), "骚扰他人");
        People.tap(report.getWindow().getDecorView(), "提交");
        AppRun.until(() -> AppRun.find(People.dialog(), "举报成功") != null);
        People.tap(People.dialog(), "好的");
        assertTrue(report.isFinishing());
        Map<String, Object> r = null;
        // Takes the report row whose infoId is the reported user; if none matches, r stays null
        // and the next assertion throws.
        for (Map<String, Object> x : People.table("report").values()) if (fan.equals(x.get("infoId"))) r = x;
        // A user report is stored with infoType 51, the user's id as both infoId and toAid, and a
        // reportType key whose dictionary entry names the reason chosen.
        assertEquals(Arrays.asList("51", fan, fan, "骚扰他人"), Arrays.asList(String.valueOf(r.get("infoType")), r.get("infoId"), r.get("toAid"),
                People.table("dictionary").get(String.valueOf(r.get("reportType"))).get("name")));
    }

    @Test
    public void reportFavouriteArticle() {
        MainActivity main = AppRun.meTab("13900000903");
        String art = People.article(People.other("13900000904", "辛方用户"), "抄来的文章");
        // Info type 55 is the one other tests use for articles, so this favourite puts the article
        // in the collect list.
        People.phone.call("community.favorite.favorite", "accountId", People.me(), "infoId", art, "infoType", 55);
        Activity list = AppRun.open(main, R.id.collect_layout);
        People.shows(list, "抄来的文章");
        People.tap(list.getWindow().getDecorView(), "抄来的文章");
        Activity article = AppRun.next();
        People.shows(article, "抄来的文章 正文");
        article.findViewById(R.id.feed_item_htv_report).performClick();
        Activity report = AppRun.next();
        People.shows(report, "抄袭侵权");
        People.tap(report.getWindow().getDecorView(), "抄袭侵权");
        People.tap(report.getWindow().getDecorView(), "提交");
        AppRun.until(() -> AppRun.find(People.dialog(), "举报成功") != null);
        // After the report the article row's complain_status is 1.
        assertEquals(1, People.table("article").get(art).get("complain_status"));
    }
}
