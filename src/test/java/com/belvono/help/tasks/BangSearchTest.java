/*
 * Robolectric tests of task search, with the backend set up when the class loads. The first test
 * publishes a task and an article matching the same word, opens search from the Discover tab's
 * header, then checks an empty search, an offline search and a search online whose two results
 * open a task screen and an article screen. The second test checks that a task row in the user's
 * own task list and in search results is at most 320 px tall, half of a 640 screen. Each test
 * signs in with its own number before using the app.
 */
package com.belvono.help.tasks;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.module.tiezi.activity.BangSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.backend.Backend;
import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BangSearchTest {
    static {
        // Called once when the class loads, so it has run before the first test method starts.
        AppRun.backend();
    }

    @Test
    public void searchFindsTaskAndArticleAndOpensThem() {
        Tasks.publish("13911000201", "周末帮忙遛狗两次");
        Client c = new Client(AppRun.backend());
        // An article whose title shares the word "遛狗" with the task, so one search returns both
        // kinds.
        c.call("reward.article.insertArticleInfo", "accessToken", c.login("13911000201", "secret9").getString("accessToken"),
                "title", "遛狗的十个心得", "tagId", Arrays.asList("101"), "contentCommandDTO",
                Arrays.asList(Backend.map("type", 0, "content", "牵引绳要短")));
        MainActivity main = (MainActivity) AppRun.signIn("13911000202", "secret1");
        Tasks.tab(main, MainTab.DISCOVER);
        // The header's left button opens the search screen.
        main.findViewById(R.id.headView).findViewById(R.id.left).performClick();
        Activity search = AppRun.next();
        assertTrue(search instanceof BangSearchActivity);
        // The search header must end above the list, not overlap it.
        assertTrue(search.findViewById(R.id.id_first_head).getBottom() <= search.findViewById(R.id.common_pullrefrsh_listview).getTop());

        // Searching with no word sends nothing: after idling no toast has appeared.
        search.findViewById(R.id.search_btn).performClick(); // no word: nothing is asked
        AppRun.idle(500);
        assertNull(AppRun.toast());
        ((EditText) search.findViewById(R.id.search_text)).setText("遛狗");
        ConnectivityManager cm = search.getSystemService(ConnectivityManager.class);
        // With no active network the search is refused at once with the network error toast,
        // before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        search.findViewById(R.id.search_btn).performClick();
        assertEquals(search.getString(R.string.net_error), AppRun.toast());
        // Network restored, the same search now reaches the backend.
        AppRun.wifi();
        search.findViewById(R.id.search_btn).performClick();
        AppRun.until(() -> AppRun.texts(search).containsAll(Arrays.asList("周末帮忙遛狗两次", "遛狗的十个心得")));

        Tasks.tap(search, "周末帮忙遛狗两次");
        Activity task = AppRun.next();
        assertEquals(BangProfileActivity.class, task.getClass());
        // The task's body text shown means its detail has loaded.
        AppRun.until(() -> AppRun.texts(task).contains("周末需要人帮忙看看"));
        // Search stays open under the task screen, so its second result can still be tapped.
        Tasks.tap(search, "遛狗的十个心得");
        assertEquals(ArticleDetailActivity.class, AppRun.next().getClass());
    }

    /** On a 360x640 phone 我的悬赏 and a search's results show a task in a row of at most half the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void myTasksAndSearchResultsShowCompactRows() {
        MainActivity main = (MainActivity) AppRun.signIn("13911000211", "secret1");
        Client c = new Client(AppRun.backend());
        Tasks.publish(c, c.login("13911000211", "secret1").getString("accessToken"), "帮忙挑一个西瓜", "周末需要人帮忙看看");
        Tasks.tab(main, MainTab.ME);
        // The reward entry on the ME tab opens the user's own tasks.
        Activity mine = AppRun.open(main, R.id.reward_layout);
        AppRun.until(() -> AppRun.find(mine.getWindow().getDecorView(), "帮忙挑一个西瓜") != null);
        // 320 is half of the 640 screen height these qualifiers give.
        assertTrue(Tasks.row(AppRun.find(mine.getWindow().getDecorView(), "帮忙挑一个西瓜")).getHeight() <= 320);
        Tasks.tab(main, MainTab.DISCOVER);
        main.findViewById(R.id.headView).findViewById(R.id.left).performClick();
        Activity search = AppRun.next();
        ((EditText) search.findViewById(R.id.search_text)).setText("西瓜");
        search.findViewById(R.id.search_btn).performClick();
        AppRun.until(() -> AppRun.find(search.getWindow().getDecorView(), "帮忙挑一个西瓜") != null);
        // Search results follow the same half-screen limit as the user's own task list.
        assertTrue(Tasks.row(AppRun.find(search.getWindow().getDecorView(), "帮忙挑一个西瓜")).getHeight() <= 320);
    }
}
