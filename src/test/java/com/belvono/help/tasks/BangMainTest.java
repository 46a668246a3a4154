package com.belvono.help.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangMainActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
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
    public void theBannerLiesOverTheListTopAndMovesWithIt() {
        Tasks.publish("13911000121", "帮忙搬一下书桌");
        Activity bang = Tasks.bangMain((MainActivity) AppRun.signIn("13911000122", "secret1"));
        ViewPager pager = bang.findViewById(R.id.pager);
        AppRun.until(() -> shownList(pager) != null && AppRun.find(shownList(pager), "帮忙搬一下书桌") != null);
        View block = bang.findViewById(R.id.header), tabs = (View) bang.findViewById(R.id.id_hot_view).getParent();
        ListView list = shownList(pager);
        View title = AppRun.find(list, "帮忙搬一下书桌");
        assertEquals(top(pager), top(block), 1);
        assertEquals(bottom(block), top(list.getChildAt(2 - list.getFirstVisiblePosition())), 2); // the first task, whole under the block
        assertTrue(bottom(title) <= bottom(pager));

        list.scrollListBy(100);
        AppRun.idle(50);
        assertEquals(-100, block.getTranslationY(), 1);
        list.scrollListBy(200);
        AppRun.idle(50);
        assertEquals(-149, block.getTranslationY(), 0);
        ImageView back = bang.findViewById(R.id.bang_header).findViewById(R.id.left), write = bang.findViewById(R.id.bang_header).findViewById(R.id.right_image);
        assertTrue(AppRun.drawn(back.getDrawable(), R.drawable.btn_back_normal) && AppRun.drawn(write.getDrawable(), R.drawable.homepage_write)); // dark on the bar
        assertTrue(top(tabs) + bang.findViewById(R.id.id_hot_view).getPaddingTop() >= top(pager)); // the tabs' words in sight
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
        View content = task.findViewById(R.id.linearlayout_container), bar = ((ViewGroup) content.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, top(bar));
        assertEquals(bottom(bar), top(content));
        AppRun.tap(back);
        assertTrue(bang.isFinishing());
    }

    /** The list on the page selected (where the pager is bound, or has come). */
    private static ListView shownList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth() && pager.getWidth() > 0) return Tasks.first(pager.getChildAt(i), ListView.class);
        return null;
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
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
