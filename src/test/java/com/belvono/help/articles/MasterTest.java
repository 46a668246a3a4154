/*
 * Checks the recommended authors screen reached from the discover tab's header. One account
 * publishes an article and a second account signs in, finds that author, and follows them from the
 * author's row. The test then switches the list from "推荐达人" to "粉丝达人" through a popup and expects
 * the follow to show there as a fan count of 1 and a followed label.
 */
package com.belvono.help.articles;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.article.master.activity.MasterListActivity;
import com.belvono.help.module.maintab.MainTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recommended authors from the discover tab, followed from their row, listed by kind. */
@RunWith(RobolectricTestRunner.class)
public class MasterTest {
    static {
        // Runs once when the class loads, before the test.
        AppRun.backend();
    }

    @Test
    public void followAnAuthorThenListByFans() throws Exception {
        // Publishing gives the first account an article before the second account looks for
        // authors.
        Articles.publish("13922400051", "第一位作者的文章");
        Activity main = Articles.signIn("13922400052");
        Articles.tab(main, MainTab.DISCOVER.index);
        // The authors screen opens from the right side of the discover tab's header view.
        main.findViewById(R.id.headView).findViewById(R.id.right_layout).performClick();
        Activity masters = AppRun.next();
        assertTrue(masters instanceof MasterListActivity);
        AppRun.until(() -> Articles.shows(masters, "用户0051"));
        assertTrue(Articles.shows(masters, "推荐达人"));
        Button follow = Articles.row(masters, "用户0051").findViewById(R.id.feed_btn_follow);
        assertEquals(masters.getString(R.string.attention), follow.getText().toString());
        // Before any follow, the row's follow-count text is empty.
        assertEquals("", ((TextView) Articles.row(masters, "用户0051").findViewById(R.id.feed_item_htv_follow)).getText().toString());
        assertFalse(Articles.shows(masters, masters.getString(R.string.master_apply))); // nothing wires the apply button
        follow.performClick();
        // The follow is confirmed by its toast alone, and the list order is not changed here.
        AppRun.until(() -> "关注成功".equals(AppRun.toast()));

        Articles.click(masters, "推荐达人");
        // The list kinds are offered in a popup window, so the choice is clicked inside the latest
        // popup's content view.
        Articles.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "粉丝达人");
        // The wait holds until the fans list shows the author with a fan count of 1, the follow
        // just made.
        AppRun.until(() -> Articles.shows(masters, "粉丝达人") && Articles.shows(masters, "用户0051")
                && "1".equals(((TextView) Articles.row(masters, "用户0051").findViewById(R.id.feed_item_htv_fans)).getText().toString()));
        // In the fans list, the followed author's button carries the followed label instead of the
        // follow label.
        assertEquals(masters.getString(R.string.attentioned),
                ((Button) Articles.row(masters, "用户0051").findViewById(R.id.feed_btn_follow)).getText().toString());
    }
}
