package com.belvono.help.articles;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.article.special.activity.LabelListActivity;
import com.belvono.help.module.article.special.activity.SpecialListActivity;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.utils.StorageUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D2, D5, D6: another user finds an article, reads it, takes part and looks at its pictures. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
    static {
        AppRun.backend();
    }

    /** The article's screen opened from its row on the home list. */
    static Activity open(Activity main, String title) {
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
        AppRun.until(() -> Articles.shows(main, "旅行   "));
        TextView tags = (TextView) Articles.find(main.getWindow().getDecorView(), "旅行   ");
        ((Spanned) tags.getText()).getSpans(0, 2, ClickableSpan.class)[0].onClick(tags);
        Activity label = AppRun.next();
        assertTrue(label instanceof LabelListActivity);
        AppRun.until(() -> Articles.shows(label, "山里徒步路线推荐"));
        Articles.click(label, "山里徒步路线推荐");
        assertTrue(AppRun.next() instanceof ArticleDetailActivity);

        DiscoverType topic = new Gson().fromJson(Articles.PHONE.call("reward.article.queryArticleDicTag").getJSONObject("data")
                .getJSONArray("children").getJSONObject(1).toJSONString(), DiscoverType.class);
        Activity special = AppRun.start(new Intent(main, SpecialListActivity.class).putExtra("com.way.jihuiduo.EXTRA_INFO1", topic));
        AppRun.until(() -> Articles.shows(special, "山里徒步路线推荐"));
        assertTrue(Articles.shows(special, "体验生活"));
        Articles.click(special, "山里徒步路线推荐");
        assertTrue(AppRun.next() instanceof ArticleDetailActivity);
    }

    @Test
    public void readerFavouritesFollowsCommentsAndLikes() throws Exception {
        String id = Articles.publish("13922200020", "城市骑行的一天");
        Activity detail = open(Articles.signIn("13922200021"), "城市骑行的一天");
        Articles.click(detail, "Favourite");
        AppRun.until(() -> "收藏成功".equals(AppRun.toast()));
        assertTrue(Articles.shows(detail, detail.getString(R.string.collected)));
        Articles.click(detail, "Follow");
        AppRun.until(() -> "关注成功".equals(AppRun.toast()));

        EditText input = detail.findViewById(R.id.id_input_eet_editer);
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        detail.findViewById(R.id.id_input_btn_send).performClick();
        assertEquals("请输入评论内容", AppRun.toast());
        input.setText("写得真好");
        detail.findViewById(R.id.id_input_btn_send).performClick();
        AppRun.until(() -> Articles.shows(detail, "写得真好"));
        detail.findViewById(R.id.id_input_layout_praise).performClick();
        AppRun.until(() -> Articles.shows(detail, "已喜欢"));

        com.alibaba.fastjson.JSONObject seen = Articles.PHONE.call("mq.article.queryArticleDetail", "articleId", id,
                "accountId", Articles.id("13922200021")).getJSONObject("data");
        assertEquals(1, seen.getIntValue("isPraise"));
        assertEquals(1, seen.getIntValue("isFavorite"));
        assertEquals(1, seen.getIntValue("commentCount"));
    }

    @Test
    public void picturesOpenFullSizeAndSave() throws Exception {
        Articles.publish("13922200030", "海边的日落照片");
        Activity detail = open(Articles.signIn("13922200031"), "海边的日落照片");
        Articles.first(detail.findViewById(R.id.id_article_content), ImageView.class).performClick();
        Activity browser = AppRun.next();
        assertTrue(browser instanceof ImageBrowserActivity);
        AppRun.idle(500);
        assertTrue(Articles.shows(browser, "1/2"));
        browser.findViewById(R.id.big_pic).performLongClick();
        Articles.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "保存到本地");
        AppRun.until(() -> "保存成功".equals(AppRun.toast()));
        assertTrue(new File(StorageUtils.getUserImageDir(Articles.id("13922200031")), "a.png").isFile());
    }
}
