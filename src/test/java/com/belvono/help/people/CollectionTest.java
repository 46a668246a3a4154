package com.belvono.help.people;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Favourites from the me tab; a long press removes one here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    static {
        AppRun.backend();
    }

    @Test
    public void favouriteListedAndRemoved() {
        MainActivity main = AppRun.meTab("13900000701");
        String writer = People.other("13900000702", "己方用户");
        String art = People.article(writer, "收藏的文章");
        People.phone.call("community.favorite.favorite", "accountId", People.me(), "infoId", art, "infoType", 55);
        Activity list = AppRun.open(main, R.id.collect_layout);
        People.shows(list, "收藏的文章");
        People.shows(list, "己方用户");
        // The long press opens a dialog whose delete button removes the entry.
        People.hold(list.getWindow().getDecorView(), "收藏的文章");
        People.dialog().findViewById(R.id.delete_btn).performClick();
        AppRun.until(() -> "取消收藏成功".equals(AppRun.toast()));
        AppRun.until(() -> !AppRun.texts(list).contains("收藏的文章"));
        // An empty favourite page on the server shows that the removal reached the backend, not
        // only the list on screen.
        assertEquals(0, People.phone.call("mq.user.favorite.page", "accountId", People.me()).getJSONArray("data").size());
    }
}
