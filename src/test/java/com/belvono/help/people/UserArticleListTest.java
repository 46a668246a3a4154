/*
 * Opens the user's own article list from the me tab, checks that a row opens the article page,
 * then long-presses another row and deletes it through the confirm dialog. Native graphics mode
 * makes the views measured and drawn, so the dialog's width, a sampled pixel and each button's
 * text width can be checked. The result is read both from the list left on screen and from the
 * server's article state.
 */
package com.belvono.help.people;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My articles from the me tab; a row opens the article, a long press deletes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserArticleListTest {
    static {
        AppRun.backend();
    }

    /**
     * The test runs in native graphics mode so layout and drawing match a device closely enough to
     * read widths and pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listOpenAndDelete() {
        MainActivity main = AppRun.meTab("13900000301");
        People.article(People.me(), "我的第一篇");
        // Only the second article's id is kept because it is the one deleted and then read back
        // from the server.
        String second = People.article(People.me(), "我的第二篇");
        Activity list = AppRun.open(main, R.id.article_layout);
        People.shows(list, "我的第二篇");
        People.tap(list.getWindow().getDecorView(), "我的第一篇");
        assertTrue(AppRun.next() instanceof ArticleDetailActivity);

        People.hold(list.getWindow().getDecorView(), "我的第二篇");
        View dialog = People.dialog();
        // The dialog spans at least 80 percent of the screen width.
        assertTrue(dialog.getWidth() >= 0.8 * list.getWindow().getDecorView().getWidth());
        assertEquals(0xffffffff, AppRun.shot(dialog).getPixel(dialog.getWidth() - 2, 2)); // dark words on white
        // Each button's label must fit on one line and be narrower than the button, so no text is
        // clipped.
        for (int id : new int[] {R.id.delete_btn, R.id.cancel_btn}) {
            TextView b = dialog.findViewById(id);
            assertTrue(b.getLineCount() == 1 && b.getWidth() > b.getPaint().measureText(b.getText().toString()));
        }
        People.dialog().findViewById(R.id.delete_btn).performClick();
        assertNull(AppRun.find(People.dialog().findViewById(R.id.wait_dialog_root), list.getString(R.string.loading))); // its hint alone
        AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the wait dialog closes with the reply
        AppRun.idle(100);
        // One row is left, showing its time, title, two counters and type.
        assertEquals("[刚刚, 我的第一篇, 0, 0, 文章]", AppRun.texts(list).toString());
        // The deleted article stays on the server with state 0.
        assertEquals(0, People.phone.call("mq.article.queryArticleDetail", "articleId", second).getJSONObject("data").getIntValue("state"));
    }
}
