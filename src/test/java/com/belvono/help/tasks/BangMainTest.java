package com.belvono.help.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangMainActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.views.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // a tall phone: the banner header leaves room for the list rows
public class BangMainTest {
    static {
        AppRun.backend();
    }

    @Test
    public void listFromDiscoverAndNewTaskInsertedOnReturn() {
        Tasks.publish("13911000101", "周末帮忙遛狗两次");
        MainActivity main = (MainActivity) AppRun.signIn("13911000102", "secret1");
        Activity bang = Tasks.bangMain(main);
        assertTrue(bang instanceof BangMainActivity);
        AppRun.until(() -> AppRun.texts(bang).contains("周末帮忙遛狗两次"));

        AppRun.tap(bang.findViewById(R.id.bang_header).findViewById(R.id.right_image)); // 发布
        Activity create = AppRun.next();
        Tasks.fill(create, "帮我取个快递包裹", "小区门口驿站取件送到五楼");
        Tasks.reward(create, "请喝咖啡");
        create.findViewById(R.id.id_btn_release).performClick();
        AppRun.until(create::isFinishing);
        Tasks.back(bang, create);
        // not yet released on the server (the upload service has not run): the row is the one handed back
        AppRun.until(() -> AppRun.texts(bang).contains("帮我取个快递包裹"));
    }

    /** A tap on a task's picture opens it full size, elsewhere on the row the task; each cover lies on its picture. */
    @Test
    public void aPictureOpensFullSizeAndTheRowItsTask() {
        String pic = "http://127.0.0.1:" + AppRun.backend().port() + "/app/";
        Tasks.publish("13911000111", "看看这两张照片", pic + "a.png", pic + "b.png");
        Activity bang = Tasks.bangMain((MainActivity) AppRun.signIn("13911000112", "secret1"));
        ViewPager pager = bang.findViewById(R.id.pager);
        View[] shown = new View[1]; // the title on the page shown, once laid out and loaded
        AppRun.until(() -> shownList(pager) != null && (shown[0] = AppRun.find(shownList(pager), "看看这两张照片")) != null);
        View title = shown[0], row = title;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AppRun.tap(row.findViewById(R.id.feed_item_iv_pic2));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("com.way.jihuiduo.EXTRA_INFO2", -1));
        AppRun.tap(title);
        assertEquals(BangProfileActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        coverLiesOn(row, R.id.feed_item_iv_avatar, R.id.feed_item_iv_avatar_cover); // no blank box under the avatar
        for (int layout : new int[] {R.layout.include_head_help_other, R.layout.listitem_feed_apply, R.layout.listitem_task_over,
                R.layout.listitem_task_progress, R.layout.listitem_task_progress_for_chat, R.layout.listitem_user_rank,
                R.layout.activity_help_apply, R.layout.include_head_bang_apply}) {
            View v = bang.getLayoutInflater().inflate(layout, null);
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
            v.layout(0, 0, 720, v.getMeasuredHeight());
            if (layout == R.layout.include_head_bang_apply) coverLiesOn(v, R.id.feed_item_image_content, R.id.feed_item_image_content_cover);
            else coverLiesOn(v, R.id.feed_item_iv_avatar, R.id.feed_item_iv_avatar_cover);
        }
    }

    /** On a 360x640 phone the banner and its tabs lie over the list's top, move up with it, and line up a page shown by a tab. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBannerLiesOverTheListTopAndMovesWithIt() {
        Tasks.publish("13911000121", "帮忙修一下椅子"); // tasks enough for the list to scroll
        Tasks.publish("13911000121", "帮忙擦一下窗户");
        Tasks.publish("13911000121", "帮忙搬一下书桌");
        Activity bang = Tasks.bangMain((MainActivity) AppRun.signIn("13911000122", "secret1"));
        ViewPager pager = bang.findViewById(R.id.pager);
        AppRun.until(() -> shownList(pager) != null && AppRun.find(shownList(pager), "帮忙搬一下书桌") != null);
        View block = bang.findViewById(R.id.header), tabs = (View) bang.findViewById(R.id.id_hot_view).getParent();
        ListView list = shownList(pager);
        View title = AppRun.find(list, "帮忙搬一下书桌");
        assertEquals(top(pager), top(block));
        assertEquals(bottom(block), top(list.getChildAt(2 - list.getFirstVisiblePosition()))); // the first task, whole under the block
        assertTrue(bottom(title) <= bottom(pager));
        Header bar = bang.findViewById(R.id.bang_header);
        ImageView write = bar.getRightImage();
        int y = bottom(bar) - bar.getLeftBtn().getHeight() / 2, end = bar.getWidth() - bar.findViewById(R.id.right_layout).getPaddingRight();
        assertEquals(AppRun.shot(block).getPixel(100, y - top(block)), AppRun.shot(bar.getRootView()).getPixel(100, y)); // the banner through the bar
        assertEquals(end, right(write)); // 发布 at the bar's end, the title hidden
        for (int i = 1; i <= 9; i++) { // 热门, 精选, 悬赏, three times: the block stays, each page's first task right under it
            AppRun.tap(((ViewGroup) tabs).getChildAt(i % 3));
            ListView page = shownList(pager);
            AppRun.until(() -> page.getCount() > 2);
            assertEquals(0, block.getTranslationY(), 0);
            assertEquals(bottom(block), top(page.getChildAt(2 - page.getFirstVisiblePosition())));
        }

        list.scrollListBy(100);
        AppRun.idle(50);
        assertEquals(-100, block.getTranslationY(), 1);
        list.scrollListBy(200);
        AppRun.idle(50);
        assertEquals(-149, block.getTranslationY(), 0);
        ImageView back = bar.getLeftBtn();
        assertTrue(AppRun.drawn(back.getDrawable(), R.drawable.btn_back_normal) && AppRun.drawn(write.getDrawable(), R.drawable.homepage_write)); // dark on the bar
        assertTrue(top(tabs) + bang.findViewById(R.id.id_hot_view).getPaddingTop() >= bottom(bar)); // the tabs' words in sight
        android.graphics.Bitmap solid = AppRun.shot(bar.getRootView());
        assertEquals(0xffffe500, solid.getPixel(100, top(bar) + 1)); // one colour, the strip above the bar too
        assertEquals(0xffffe500, solid.getPixel(100, y));
        assertTrue(bar.getTitleView().isShown());
        assertEquals(end, right(write));
        AppRun.tap(bang.findViewById(R.id.id_hot_view));
        assertEquals(1, pager.getCurrentItem());
        ListView hot = shownList(pager);
        AppRun.until(() -> hot.getCount() > 2);
        assertEquals(bottom(block), top(hot.getChildAt(2 - hot.getFirstVisiblePosition())), 2);
        AppRun.tap(bang.findViewById(R.id.id_reword_view));
        while (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0) list.scrollListBy(-150);
        AppRun.idle(50);
        assertEquals(0, block.getTranslationY(), 0);
        assertTrue(AppRun.drawn(back.getDrawable(), R.drawable.btn_back_normal_w) && AppRun.drawn(write.getDrawable(), R.drawable.homepage_write_w)); // white over the banner

        AppRun.tap(title);
        Activity task = AppRun.next();
        assertTrue(task instanceof BangProfileActivity);
        View content = task.findViewById(R.id.linearlayout_container), taskBar = ((ViewGroup) content.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, taskBar.getVisibility());
        assertEquals(0, top(taskBar));
        assertEquals(bottom(taskBar), top(content));
        AppRun.tap(back);
        assertTrue(bang.isFinishing());
    }

    /** At 360x640 a task with pictures lies whole under the block with every word in sight; one without takes at most half the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTaskRowLiesWholeUnderTheBlock() {
        String pic = "http://127.0.0.1:" + AppRun.backend().port() + "/app/";
        Tasks.publish("13911000131", "没有照片的任务");
        Client c = new Client(AppRun.backend());
        Tasks.publish(c, c.login("13911000131", "secret9").getString("accessToken"), "三张照片的任务",
                "第一行：周末需要人帮忙看看家里的猫\n第二行：喂食换水清理猫砂", pic + "a.png", pic + "b.png", pic + "c.png");
        Activity bang = Tasks.bangMain((MainActivity) AppRun.signIn("13911000132", "secret1"));
        ViewPager pager = bang.findViewById(R.id.pager);
        AppRun.until(() -> shownList(pager) != null && AppRun.find(shownList(pager), "三张照片的任务") != null);
        View pictures = Tasks.row(AppRun.find(shownList(pager), "三张照片的任务")), plain = AppRun.find(shownList(pager), "没有照片的任务");
        assertTrue(top(pictures) >= bottom(bang.findViewById(R.id.header)) && bottom(pictures) <= bottom(pager));
        assertNotNull(plain);
        assertTrue(Tasks.row(plain).getHeight() <= bang.getWindow().getDecorView().getHeight() / 2);
        List<String> words = words(pictures, pictures, new ArrayList<>());
        assertEquals(9, words.size()); // name, title, content, reward, time, remaining time, state, applicants, comments
        assertTrue(words.containsAll(Arrays.asList("用户0131", "三张照片的任务", "第一行：周末需要人帮忙看看家里的猫\n第二行：喂食换水清理猫砂",
                "唱一首歌", "剩余1个月", "悬赏中", "0")));
    }

    /** A pull at the top moves the block and the first task down together; a short one springs back, a full one reloads. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPullMovesTheBlockWithTheList() {
        Tasks.publish("13911000141", "帮忙浇一下花");
        Activity bang = Tasks.bangMain((MainActivity) AppRun.signIn("13911000142", "secret1"));
        ViewPager pager = bang.findViewById(R.id.pager);
        AppRun.until(() -> shownList(pager) != null && AppRun.find(shownList(pager), "帮忙浇一下花") != null);
        View block = bang.findViewById(R.id.header), tabs = (View) bang.findViewById(R.id.id_hot_view).getParent();
        View task = Tasks.row(AppRun.find(shownList(pager), "帮忙浇一下花")), barTitle = ((Header) bang.findViewById(R.id.bang_header)).getTitleView();
        int at = top(task);
        Tasks.publish("13911000141", "帮忙收一下被子");
        pull(task, 200, () -> {
            assertEquals(200, block.getTranslationY(), 0);
            assertEquals(at + 200, top(task));
            assertTrue(bottom(tabs) <= bottom(pager)); // the tabs in sight
        });
        AppRun.until(() -> AppRun.find(shownList(pager), "帮忙收一下被子") != null);
        assertEquals(0, block.getTranslationY(), 0);
        pull(Tasks.row(AppRun.find(shownList(pager), "帮忙收一下被子")), 50, () -> assertEquals(50, block.getTranslationY(), 0));
        assertEquals(0, block.getTranslationY(), 0);
        assertEquals(View.GONE, barTitle.getVisibility());
    }

    /** A finger down near v's top, moved down by px in steps of 10, held while held runs, and lifted. */
    private static void pull(View v, int px, Runnable held) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        float x = p[0] + v.getWidth() / 2f, y = p[1] + 10;
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 10; d <= px; d += 10) root.dispatchTouchEvent(MotionEvent.obtain(0, d, MotionEvent.ACTION_MOVE, x, y + d, 0));
        held.run();
        root.dispatchTouchEvent(MotionEvent.obtain(0, px + 10, MotionEvent.ACTION_UP, x, y + px, 0));
        AppRun.idle(100);
    }

    /** The list on the page selected (where the pager is bound, or has come). */
    private static ListView shownList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth() && pager.getWidth() > 0) return Tasks.first(pager.getChildAt(i), ListView.class);
        return null;
    }

    /** The words v shows in the row: the texts of its shown text views, each inside the row and apart from the others. */
    private static List<String> words(View v, View row, List<Rect> at) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            int[] p = new int[2];
            v.getLocationInWindow(p);
            Rect r = new Rect(p[0], p[1], p[0] + v.getWidth(), p[1] + v.getHeight());
            for (Rect o : at) assertFalse(((TextView) v).getText() + " over another", Rect.intersects(o, r));
            assertTrue(r.top >= top(row) && r.bottom <= bottom(row) && r.width() > 0);
            at.add(r);
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(words(((ViewGroup) v).getChildAt(i), row, at));
        return out;
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    private static int right(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0] + v.getWidth();
    }

    private static int bottom(View v) {
        return top(v) + v.getHeight();
    }

    private static void coverLiesOn(View root, int picture, int cover) {
        View p = root.findViewById(picture), c = root.findViewById(cover);
        assertSame(p.getParent(), c.getParent());
        assertEquals(new Rect(p.getLeft(), p.getTop(), p.getRight(), p.getBottom()), new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
    }
}
