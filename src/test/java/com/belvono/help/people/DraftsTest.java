/*
 * Writes two drafts straight through ArticleManager and opens the drafts list from the me tab. A
 * tapped row must reopen the editor with its title. A long press and delete must remove that row
 * and its stored draft while leaving the other draft.
 */
package com.belvono.help.people;

import android.app.Activity;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.utils.ArticleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Drafts from the me tab; a row reopens the editor, a long press deletes the draft file. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {
    static {
        AppRun.backend();
    }

    static void draft(String id, String title) {
        ArticleInfo d = new ArticleInfo();
        d.setArticleId(id);
        d.setTitle(title);
        // A creation time of now is what the list shows as 刚刚.
        d.setCreate_time(System.currentTimeMillis());
        ArticleManager.getInstance().saveArticle(id, d); // as the editor stores an article it sends
    }

    @Test
    public void draftReopenedAndDeleted() {
        MainActivity main = AppRun.meTab("13900000401");
        draft("7001", "第一份草稿");
        draft("7002", "第二份草稿");
        Activity list = AppRun.open(main, R.id.draft_layout);
        People.shows(list, "第二份草稿");
        People.tap(list.getWindow().getDecorView(), "第一份草稿");
        Activity editor = AppRun.next();
        assertEquals("第一份草稿", ((EditText) editor.findViewById(R.id.id_et_help_title)).getText().toString());

        People.hold(list.getWindow().getDecorView(), "第二份草稿");
        People.dialog().findViewById(R.id.delete_btn).performClick();
        AppRun.idle(100);
        // Only the first draft's title, its time and the screen title remain among the shown
        // texts.
        assertEquals("[第一份草稿, 刚刚, 草稿箱]", AppRun.texts(list).toString());
        // loadDraft returns null once the deleted draft's stored data is gone.
        assertNull(ArticleManager.getInstance().loadDraft("7002"));
        assertEquals("第一份草稿", ((ArticleInfo) ArticleManager.getInstance().loadDraft("7001")).getTitle());
    }
}
