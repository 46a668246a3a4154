/*
 * Another user comments on my article, and received comments are opened from the me tab. The
 * commenter's name and the article part of the row are followed, then a reply is sent: first with
 * empty text, which is refused, then with text. Finally the title popup switches to my comments,
 * where the reply must appear.
 */
package com.belvono.help.people;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Comments received from the me tab, a reply (empty one refused), then "my comments" through the title popup. */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {
    static {
        AppRun.backend();
    }

    @Test
    public void replyToReceivedCommentThenSeeItInMine() {
        MainActivity main = AppRun.meTab("13900000501");
        String art = People.article(People.me(), "被评论的文章");
        String reader = People.other("13900000502", "丁方用户");
        // The comment from reader to me on the article is sent straight to the backend.
        People.phone.call("community.comment.add", "fromAid", reader, "infoType", 55, "infoId", art, "parentId", "0",
                "commentType", 1, "content", "写得好", "toAid", People.me());
        Activity list = AppRun.open(main, R.id.commennt_layout);
        People.shows(list, "写得好");
        View root = list.getWindow().getDecorView();
        People.tap(root, "丁方用户"); // the commenter's profile (startWithUser)
        // The profile screen shows the description that People.other set.
        People.shows(AppRun.next(), "丁方用户 的简介");
        People.tap(root, "被评论的文章"); // the row's article part (rl_container) opens the article
        assertTrue(AppRun.next() instanceof ArticleDetailActivity);
        // The reply button in the row showing 写得好 opens the input bar.
        People.row(root, "写得好").findViewById(R.id.btn_reply).performClick();
        EditText input = (EditText) list.findViewById(R.id.et_input_content);
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_input_container).getVisibility());
        // Sending while the input is still empty must be refused with a toast.
        list.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容!", AppRun.toast());

        input.setText("谢谢支持");
        list.findViewById(R.id.btn_send).performClick();
        AppRun.until(() -> "评论成功".equals(AppRun.toast()));
        // A successful reply hides the input bar again.
        assertEquals(View.GONE, list.findViewById(R.id.rl_input_container).getVisibility());

        People.tap(root, "收到的评论"); // the title opens the list switch
        People.tap(People.popup(), "我的评论");
        People.shows(list, "谢谢支持");
        assertEquals(View.GONE, People.row(root, "谢谢支持").findViewById(R.id.btn_reply).getVisibility()); // no reply to myself
    }
}
