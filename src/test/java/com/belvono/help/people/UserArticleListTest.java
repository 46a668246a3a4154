package com.belvono.help.people;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E3: my articles from the me tab; a row opens the article, a long press deletes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserArticleListTest {
    static {
        AppRun.backend();
    }

    @Test
    public void listOpenAndDelete() {
        MainActivity main = People.meTab("13900000301");
        System.out.println("TT " + System.currentTimeMillis() + " 27");
        People.article(People.me(), "我的第一篇");
        System.out.println("TT " + System.currentTimeMillis() + " 29");
        String second = People.article(People.me(), "我的第二篇");
        System.out.println("TT " + System.currentTimeMillis() + " 31");
        Activity list = People.open(main, R.id.article_layout);
        System.out.println("TT " + System.currentTimeMillis() + " 33");
        People.shows(list, "我的第二篇");
        System.out.println("TT " + System.currentTimeMillis() + " 35");
        People.tap(list.getWindow().getDecorView(), "我的第一篇");
        System.out.println("TT " + System.currentTimeMillis() + " 37");
        assertTrue(AppRun.next() instanceof ArticleDetailActivity);
        System.out.println("TT " + System.currentTimeMillis() + " 39");

        People.hold(list.getWindow().getDecorView(), "我的第二篇");
        System.out.println("TT " + System.currentTimeMillis() + " 42");
        People.dialog().findViewById(R.id.delete_btn).performClick();
        System.out.println("TT " + System.currentTimeMillis() + " 44");
        AppRun.until(() -> !((ListView) People.first(list.getWindow().getDecorView(), ListView.class)).getAdapter().isEmpty()
                && People.phone.call("mq.article.queryArticleDetail", "articleId", second).getJSONObject("data").getIntValue("state") == 0);
        long t = System.currentTimeMillis();
        System.out.println("TT " + System.currentTimeMillis() + " 48");
        AppRun.idle(100);
        System.out.println("TT " + System.currentTimeMillis() + " 50");
        System.out.println("T " + (System.currentTimeMillis() - t) + AppRun.texts(list));
        System.out.println("TT " + System.currentTimeMillis() + " 52");
    }
}
