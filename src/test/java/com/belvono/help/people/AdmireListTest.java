/*
 * Another user pays a tip for one of my articles through the backend. The praise list is then
 * opened from the me tab to check the amount and the payer, and that tapping a row opens the
 * article.
 */
package com.belvono.help.people;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Praise money received for my articles, from the me tab; a row opens the article. */
@RunWith(RobolectricTestRunner.class)
public class AdmireListTest {
    static {
        AppRun.backend();
    }

    @Test
    public void tipShownAndOpensArticle() {
        MainActivity main = AppRun.meTab("13900000601");
        String art = People.article(People.me(), "值得打赏的文章");
        String reader = People.other("13900000602", "戊方用户");
        // Credits the reader 1000 so the balance can cover the tip.
        People.phone.credit("13900000602", 1000);
        // Sets the password that the balance payment below is made with.
        People.phone.call("finance.acccount.pwd.set", "accountId", reader, "password", "147258");
        // The money goes in as 234 and is shown as +2.34, two decimal places down.
        String order = People.phone.call("reward.article.articlePay", "accountId", reader, "articleId", art, "money", "234")
                .getJSONObject("data").getString("orderNumber");
        People.phone.call("finance.pay.balance", "accountId", reader, "id", order, "pwd", "147258");
        Activity list = AppRun.open(main, R.id.my_admire_layout);
        People.shows(list, "+2.34");
        People.shows(list, "戊方用户");
        People.tap(list.getWindow().getDecorView(), "值得打赏的文章");
        assertTrue(AppRun.next() instanceof ArticleDetailActivity);
    }
}
