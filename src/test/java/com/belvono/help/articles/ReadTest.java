/*
 * Covers a second user's side of an article: reaching it by tag and by topic, favouriting,
 * following, commenting with emoji, liking, replying to comments, paging through comments,
 * sharing, reporting and viewing pictures. Articles are set up either with Articles.publish or
 * directly through Articles.PHONE backend calls, and then opened from the home list with open,
 * which RewardTest reuses. Several assertions read the backend back through PHONE.call to confirm
 * that actions in the screens were stored.
 */
package com.belvono.help.articles;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.beans.BangComment;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.article.special.activity.LabelListActivity;
import com.belvono.help.module.article.special.activity.SpecialListActivity;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.module.my.UserReportActivity;
import com.belvono.help.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user finds an article, reads it, takes part and looks at its pictures. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
    static {
        // Runs once when the class loads, before any test method.
        AppRun.backend();
    }

    /** The article's screen opened from its row on the home list. */
    static Activity open(Activity main, String title) {
        // Both waits matter. The home list must show the row before it can be clicked, and open
        // returns only after the body, the title followed by "的正文", has loaded.
        AppRun.until(() -> Articles.shows(main, title));
        Articles.click(main, title);
        Activity detail = AppRun.next();
        assertTrue(detail instanceof ArticleDetailActivity);
        AppRun.until(() -> Articles.shows(detail, title + "的正文"));
        return detail;
    }

    @Test
    public void findsArticleByTopicAndByTag() throws Exception {
        Articles.publish("13922200010", "山里徒步路线推荐");
        Activity main = Articles.signIn("13922200011");
        // The tag line shows each tag followed by three spaces, so "旅行   " is the whole text the
        // lookup matches.
        AppRun.until(() -> Articles.shows(main, "旅行   "));
        TextView tags = (TextView) AppRun.find(main.getWindow().getDecorView(), "旅行   ");
        ((Spanned) tags.getText()).getSpans(0, 2, ClickableSpan.class)[0].onClick(tags);
        Activity label = AppRun.next();
        assertTrue(label instanceof LabelListActivity);
        AppRun.until(() -> Articles.shows(label, "山里徒步路线推荐"));
        assertPlainRow(label);
        AppRun.tap(Articles.row(label, "山里徒步路线推荐").findViewById(R.id.feed_item_iv_pic2)); // a finger on a picture opens it
        // The image browser is checked only by the class name in the next started intent, without
        // the browser being run.
        assertEquals(ImageBrowserActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Articles.click(label, "山里徒步路线推荐");
        assertTrue(AppRun.next() instanceof ArticleDetailActivity);

        Articles.tab(main, MainTab.DISCOVER.index);
        ListView topics = main.findViewById(R.id.listView);
        // The topics list must reach five entries before position 1 is read.
        AppRun.until(() -> topics.getCount() == 5);
        assertEquals("体验生活", ((DiscoverType) topics.getItemAtPosition(1)).getTitle());
        // The list's child 1 is passed as the clicked view, which relies on the second row being
        // laid out.
        topics.performItemClick(topics.getChildAt(1), 1, 1);
        Activity special = AppRun.next();
        assertTrue(special instanceof SpecialListActivity);
        AppRun.until(() -> Articles.shows(special, "山里徒步路线推荐"));
        assertTrue(Articles.shows(special, "体验生活"));
        assertPlainRow(special);
        assertTrue(special.findViewById(R.id.header_pic).getHeight() < special.getWindow().getDecorView().getHeight()); // the topic's picture whole
        ImageView back = special.findViewById(R.id.special_left);
        assertTrue(AppRun.drawn(back.getDrawable(), R.drawable.btn_back_normal)); // 返回
        Articles.click(special, "山里徒步路线推荐");
        assertTrue(AppRun.next() instanceof ArticleDetailActivity);
        AppRun.tap(back);
        // Tapping the back image finishes the topic screen.
        assertTrue(special.isFinishing());
    }

    /** The topic or tag row holds its pictures in its picture strip and shows no follow or fans words that nothing fills. */
    static void assertPlainRow(Activity list) {
        View row = Articles.row(list, "山里徒步路线推荐");
        // assertSame shows that the picture view found in the row is the one inside the row's
        // picture strip.
        assertSame(row.findViewById(R.id.feed_item_iv_pic2), row.findViewById(R.id.feed_item_ll_picture).findViewById(R.id.feed_item_iv_pic2));
        assertFalse(Articles.shows(list, "图片") || Articles.shows(list, "粉丝") || Articles.shows(list, "关注"));
    }

    @Test
    public void readerFavouritesFollowsCommentsAndLikes() throws Exception {
        String id = Articles.publish("13922200020", "城市骑行的一天");
        Activity detail = open(Articles.signIn("13922200021"), "城市骑行的一天");
        Articles.click(detail, "收藏");
        AppRun.until(() -> "收藏成功".equals(AppRun.toast()));
        assertTrue(Articles.shows(detail, detail.getString(R.string.collected)));
        Articles.click(detail, "关注");
        AppRun.until(() -> "关注成功".equals(AppRun.toast()));

        EditText input = detail.findViewById(R.id.id_input_eet_editer);
        // A down and up at (5, 5) reach the input as a real touch would, so the field takes the
        // touch before send is pressed.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        detail.findViewById(R.id.id_input_btn_send).performClick();
        // Sending with nothing typed gives a toast instead of a comment.
        assertEquals("请输入评论内容", AppRun.toast());
        ImageView emote = detail.findViewById(R.id.id_input_iv_emote);
        assertTrue(AppRun.drawn(emote.getDrawable(), R.drawable.ic_input_expression)); // 表情
        AppRun.tap(emote);
        GridView page = Articles.first(detail.findViewById(R.id.id_input_eiv_input), GridView.class); // the panel's first page
        // On the panel's first page, cell 0 shows the first emoji and cell 20 shows the delete
        // key.
        assertTrue(AppRun.drawn(cell(page, 0), R.drawable.emoji_1f100) && AppRun.drawn(cell(page, 20), R.drawable.delete_expression));
        AppRun.tapCell(page, 0);
        // The emoji goes into the input as an ImageSpan drawing the same picture as its cell.
        assertTrue(AppRun.drawn(input.getText().getSpans(0, input.length(), ImageSpan.class)[0].getDrawable(), R.drawable.emoji_1f100));
        AppRun.tapCell(page, 20); // 删除
        // One press of the delete cell removes the whole emoji, leaving length 0.
        assertEquals(0, input.length());
        // AppRun.threeEmoji returns the text it put into the input, which becomes the start of the
        // expected comment.
        String emoji = AppRun.threeEmoji(detail.findViewById(R.id.id_input_eiv_input), input);
        input.append("写得真好");
        detail.findViewById(R.id.id_input_btn_send).performClick();
        ExpandableListView list = detail.findViewById(R.id.id_helpprofile_lv_list);
        // The wait holds until the input is cleared and the adapter has exactly one group whose
        // content is the emoji text followed by the typed words.
        AppRun.until(() -> input.length() == 0 && list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 1
                && (emoji + "写得真好").equals(((BangComment) list.getExpandableListAdapter().getGroup(0)).getContent()));
        AppRun.until(() -> { // down to the comment: its row shows the picture
            list.scrollListBy(list.getHeight());
            AppRun.idle(50);
            return Articles.shows(detail, emoji + "写得真好");
        });
        Spanned posted = (Spanned) ((TextView) Articles.row(detail, emoji + "写得真好").findViewById(R.id.feedcomment_item_etv_content)).getText();
        ImageSpan[] shown = posted.getSpans(0, posted.length(), ImageSpan.class);
        // Three ImageSpans, the first drawing the first emoji, show that the posted text kept all
        // three emoji as pictures.
        assertTrue(shown.length == 3 && AppRun.drawn(shown[0].getDrawable(), R.drawable.emoji_1f100));
        detail.findViewById(R.id.id_input_layout_praise).performClick();
        AppRun.until(() -> Articles.shows(detail, "已喜欢"));

        // The backend's detail for this reader confirms the like, the favourite and the single
        // comment.
        com.alibaba.fastjson.JSONObject seen = Articles.PHONE.call("mq.article.queryArticleDetail", "articleId", id,
                "accountId", Articles.id("13922200021")).getJSONObject("data");
        assertEquals(1, seen.getIntValue("isPraise"));
        assertEquals(1, seen.getIntValue("isFavorite"));
        assertEquals(1, seen.getIntValue("commentCount"));
    }

    @Test
    public void replyToACommentThenShareAndReport() throws Exception {
        Articles.PHONE.register("13922200050", "secret9");
        String token = Articles.PHONE.login("13922200050", "secret9").getString("accessToken");
        // The article and its top-level comment are created through backend calls under the
        // author's token, so nothing is typed for them.
        String id = Articles.PHONE.call("reward.article.insertArticleInfo", "accessToken", token, "title", "一条新开的步道",
                "contentCommandDTO", java.util.Arrays.asList(Backend.map("type", 0, "content", "一条新开的步道的正文")))
                .getJSONObject("data").getString("articleId");
        Articles.PHONE.call("community.comment.add", "accessToken", token, "infoType", 55, "infoId", id, "parentId", "0",
                "commentType", 1, "content", "步道入口在北门");
        Activity detail = open(Articles.signIn("13922200051"), "一条新开的步道");
        ExpandableListView list = detail.findViewById(R.id.id_helpprofile_lv_list);
        AppRun.until(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        list.scrollListBy(list.getHeight()); // down to the comments
        AppRun.idle(100);
        // Comment rows can be reached only after the list has been scrolled to them.
        TextView like = Articles.row(detail, "步道入口在北门").findViewById(R.id.feedcomment_item_htv_like);
        assertTrue(AppRun.drawn(like.getCompoundDrawables()[0], R.drawable.ic_details_like)); // 赞
        AppRun.tap(like);
        // The like shows as its compound drawable changing from ic_details_like to
        // ic_details_likeed.
        AppRun.until(() -> AppRun.drawn(((TextView) Articles.row(detail, "步道入口在北门").findViewById(R.id.feedcomment_item_htv_like))
                .getCompoundDrawables()[0], R.drawable.ic_details_likeed)); // 已赞
        ImageView reply = Articles.row(detail, "步道入口在北门").findViewById(R.id.feedcomment_item_iv_comment);
        assertTrue(AppRun.drawn(reply.getDrawable(), R.drawable.ic_details_comment)); // 回复
        AppRun.tap(reply);
        EditText input = detail.findViewById(R.id.id_input_eet_editer);
        // After the reply icon is tapped, the hint names the comment's author.
        assertEquals("回复:用户0050", input.getHint().toString());
        input.setText("周末就去走走");
        detail.findViewById(R.id.id_input_btn_send).performClick();
        // The reply becomes child 0 of the comment's group rather than a new group, and the
        // backend stores it under that comment's child_comments.
        AppRun.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("周末就去走走", ((BangComment) list.getExpandableListAdapter().getChild(0, 0)).getContent());
        assertEquals("周末就去走走", Articles.PHONE.call("mq.comment.page", "infoType", "55", "infoId", id, "limit", 30, "since", "0")
                .getJSONArray("data").getJSONObject(0).getJSONArray("child_comments").getJSONObject(0).getString("content"));
        list.scrollListBy(list.getHeight());
        AppRun.idle(100);
        AppRun.tap(Articles.row(detail, "步道入口在北门").findViewById(R.id.feedcomment_item_iv_comment));
        detail.onBackPressed(); // the reply put off, the input asks for a comment of its own
        // After back, the hint returns to "添加评论", so the next send is a new top-level comment and
        // the group count goes from 1 to 2.
        assertEquals("添加评论", input.getHint().toString());
        AppRun.tap(input);
        input.setText("北门外能停车");
        detail.findViewById(R.id.id_input_btn_send).performClick();
        AppRun.until(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        assertTrue(AppRun.drawn(detail.findViewById(R.id.right_image).getBackground(), R.drawable.ic_details_share)); // 分享
        AppRun.tap(detail.findViewById(R.id.right_image));
        // The share button opens a popup, and the report entry is clicked by its text.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Articles.click(detail, detail.getString(R.string.report));
        // The report screen is checked by its intent: its class and an infoId equal to the article
        // id.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(id, report.getStringExtra("infoId"));
    }

    /** The picture an emoji panel cell shows. */
    static android.graphics.drawable.Drawable cell(GridView page, int i) {
        // Rows are read with getChildAt, so index i must be a laid-out cell on the page.
        return ((ImageView) page.getChildAt(i).findViewById(R.id.iv_expression)).getDrawable();
    }

    @Test
    public void commentsComeThirtyAPageAndMoreAppends() throws Exception {
        String id = Articles.publish("13922200040", "评论很多的一篇文章");
        String token = Articles.PHONE.login("13922200040", "secret9").getString("accessToken");
        // 35 top-level comments are enough for a 30-comment first page plus 5 more.
        for (int i = 0; i < 35; i++)
            Articles.PHONE.call("community.comment.add", "accessToken", token, "infoType", 55, "infoId", id, "parentId", "0",
                    "commentType", 1, "content", "第" + i + "条评论");
        Activity detail = open(Articles.signIn("13922200041"), "评论很多的一篇文章");
        ExpandableListView list = detail.findViewById(R.id.id_helpprofile_lv_list);
        AppRun.until(() -> list.getExpandableListAdapter().getGroupCount() == 30);
        // The footer is built fresh from the list's own adapter at its last position instead of
        // being looked up on screen.
        TextView more = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list); // the footer at the list's end
        assertEquals("查看更多", more.getText().toString());
        more.performClick();
        AppRun.until(() -> list.getExpandableListAdapter().getGroupCount() == 35);
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < 35; i++) shown.add(((BangComment) list.getExpandableListAdapter().getGroup(i)).getContent());
        // 35 distinct contents after loading more shows that the 5 new comments were appended,
        // none repeating the first 30.
        assertEquals(35, shown.size());
    }

    @Test
    public void picturesOpenFullSizeAndSave() throws Exception {
        Articles.publish("13922200030", "海边的日落照片");
        Activity detail = open(Articles.signIn("13922200031"), "海边的日落照片");
        Articles.first(detail.findViewById(R.id.id_article_content), ImageView.class).performClick();
        Activity browser = AppRun.next();
        assertTrue(browser instanceof ImageBrowserActivity);
        AppRun.idle(500);
        // The counter "1/2" means the browser opened on the first of two pictures.
        assertTrue(Articles.shows(browser, "1/2"));
        // Saving is reached by a long press on the large picture, which opens a popup holding
        // "保存到本地".
        browser.findViewById(R.id.big_pic).performLongClick();
        Articles.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "保存到本地");
        AppRun.until(() -> "保存成功".equals(AppRun.toast()));
        // The saved file is named a.png and sits in the reader's own image folder, found through
        // the reader's account id.
        assertTrue(new File(StorageUtils.getUserImageDir(Articles.id("13922200031")), "a.png").isFile());
    }

    @Test
    public void aPictureAtAnHttpsAddressOpensAtThatAddress() throws Exception {
        Articles.PHONE.register("13922200032", "secret9");
        String pic = "https://127.0.0.1:1/app/a.png"; // no server there: only the address counts
        Articles.PHONE.call("reward.article.insertArticleInfo", "accessToken", Articles.PHONE.login("13922200032", "secret9").getString("accessToken"),
                "title", "山顶的云海", "contentCommandDTO", java.util.Arrays.asList(Backend.map("type", 0, "content", "山顶的云海的正文"),
                        Backend.map("type", 1, "content", pic)));
        Activity detail = open(Articles.signIn("13922200033"), "山顶的云海");
        Articles.first(detail.findViewById(R.id.id_article_content), ImageView.class).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The browser receives exactly that https address as its only picture, unchanged.
        assertEquals(java.util.Arrays.asList(pic), browser.getStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1"));
    }
}
