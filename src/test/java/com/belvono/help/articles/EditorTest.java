/*
 * Drives the article editor end to end under Robolectric with native graphics, so tag colours can
 * be read as real pixels. Each test signs in, opens the editor through the Publish tab's dialog
 * with editor, fills it with write, and sends it through the tag dialog with release. The tests
 * then check the outcome in two places: the drafts list reached with drafts, and the backend
 * listing that Articles.listed reads after Articles.service has run. The drafts list shows the
 * article between release and that run, and loses it once the article is listed.
 */
package com.belvono.help.articles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.dialog.KickAlertDialog;
import com.belvono.help.dialog.TagSelectDialog;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.test.ClipImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing, keeping and publishing an article. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    static {
        // Runs once when the class loads, before any test method and so before the first sign-in.
        AppRun.backend();
    }

    /** The editor as the Publish tab's article button opens it. */
    static Activity editor(Activity main) {
        // The lookup finds the tab's label by its text, but the click goes to the label's parent,
        // the item that holds it.
        View tab = AppRun.find(main.getWindow().getDecorView(), main.getString(R.string.release));
        ((View) tab.getParent()).performClick();
        // The Publish tab opens a dialog rather than a screen, and its article button is what
        // starts the editor that AppRun.next returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_article_btn).performClick();
        return AppRun.next();
    }

    /**
     * The body is set on the content container's first child cast to EditText, so a container
     * whose first child is not an edit field makes the cast fail.
     */
    static void write(Activity create, String title, String text) {
        ((EditText) create.findViewById(R.id.id_et_help_title)).setText(title);
        ((EditText) ((ViewGroup) create.findViewById(R.id.id_help_content)).getChildAt(0)).setText(text);
    }

    /** Clicks 发布 and in the tag dialog the given tags (a chosen one shows amber, the others white), then its OK button. */
    static void release(Activity create, String... tags) {
        // Nothing is selected until the tag dialog appears. With no tags given, tags[0] throws
        // before any tag is clicked.
        Articles.click(create, "发布");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TagSelectDialog);
        // Tags appear in the dialog only some time after it opens, so the loop waits for the first
        // requested tag before clicking any.
        AppRun.until(() -> AppRun.find(d.getWindow().getDecorView(), tags[0]) != null);
        for (String t : tags) {
            View tag = AppRun.find(d.getWindow().getDecorView(), t);
            Articles.click(d.getWindow().getDecorView(), t);
            // The pixel sampled sits at the tag's horizontal centre, 2 px below its top edge,
            // where its background shows. Clicking a chosen tag again unselects it, so the same
            // tag given twice expects amber and then white.
            assertEquals(tag.isSelected() ? 0xffffb300 : 0xffffffff, AppRun.shot(tag).getPixel(tag.getWidth() / 2, 2));
        }
        // OK is pressed after every tag click, so the release goes out with whatever selection
        // remains.
        d.findViewById(R.id.id_btn_ok).performClick();
    }

    /**
     * Leaves the calling activity on the Me tab.
     */
    static Activity drafts(Activity main) {
        Articles.tab(main, MainTab.ME.index);
        main.findViewById(R.id.draft_layout).performClick();
        Activity drafts = AppRun.next();
        // Half a second lets the drafts list fill before callers start looking for rows.
        AppRun.idle(500);
        return drafts;
    }

    @Test
    public void writeWithTwoPicturesKeptAsDraftThenPublished() throws Exception {
        Activity main = Articles.signIn("13922100001");
        Activity create = editor(main);
        write(create, "周末去山里徒步的一天", "早上出发，空气很好。");
        Articles.click(create, "相册");
        Activity picker = AppRun.next();
        GridView grid = Articles.first(picker.getWindow().getDecorView(), GridView.class);
        // Grid positions 1 and 2 are picked and position 0 is skipped; the done label then reads
        // "完成(2/6)".
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        Articles.click(picker, "完成(2/6)");
        Articles.back(create, picker);
        // Each added picture brings its own "删除" control, so two pictures give a count of 2.
        assertEquals(2, Arrays.stream(AppRun.texts(create).toArray()).filter("删除"::equals).count());

        // Traced: 收纳 goes amber and then white, 旅行 and 美食 go amber, and 运动 stays white as a third
        // choice. This leaves the two tag ids checked below.
        release(create, "收纳", "收纳", "旅行", "美食", "运动"); // 收纳 chosen and dropped; two at most
        // The editor closes as soon as OK is pressed, before anything has been published.
        assertTrue(create.isFinishing());
        Activity drafts = drafts(main);
        AppRun.until(() -> Articles.shows(drafts, "周末去山里徒步的一天"));

        // Until this call the article exists only as a draft.
        Articles.service(8);
        AppRun.until(() -> Articles.listed("周末去山里徒步的一天") != null);
        JSONObject a = Articles.listed("周末去山里徒步的一天");
        assertEquals(2, a.getJSONArray("images").size());
        assertEquals(Arrays.asList("201", "202"), a.getJSONArray("tagId"));
        assertEquals("早上出发，空气很好。", a.getString("content"));
        // Once the article is listed, its draft leaves the drafts list.
        AppRun.until(() -> !Articles.shows(drafts, "周末去山里徒步的一天"));
    }

    @Test
    public void cameraPictureGetsCaptionCropAndMovesToTheTop() throws Exception {
        Activity create = editor(Articles.signIn("13922100004"));
        write(create, "山顶拍到的一张风景照", "下午登顶。");
        Articles.click(create, "拍照");
        // The editor starts the camera for a result and names the file it wants through
        // EXTRA_OUTPUT.
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 400×300 bitmap is written as a JPEG to that path, playing the part of the photo.
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries null data, so the editor has to read the picture from the path it
        // supplied itself.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);

        Articles.click(create, "描述");
        Dialog caption = ShadowDialog.getLatestDialog();
        ((EditText) caption.findViewById(R.id.dialog_generic_etv_message)).setText("山顶的风景");
        // The caption entered in the dialog shows in the editor right after 确定.
        Articles.click(caption.getWindow().getDecorView(), "确定");
        assertTrue(Articles.shows(create, "山顶的风景"));

        Articles.click(create, "裁剪");
        Activity clip = AppRun.next();
        assertTrue(clip instanceof ClipImageActivity);
        AppRun.idle(300);
        clip.findViewById(R.id.clip).performClick();
        AppRun.until(clip::isFinishing);
        Articles.back(create, clip);
        // The crop screen's second extra names the cut file and its first the source file. The cut
        // must exist afterwards, while the source has gone.
        String cut = clip.getIntent().getStringExtra("com.way.jihuiduo.EXTRA_INFO2");
        assertTrue(new File(cut).isFile());
        assertFalse(new File(clip.getIntent().getStringExtra("com.way.jihuiduo.EXTRA_INFO1")).exists()); // the editor took the cut

        Articles.click(create, "排版");
        Activity order = AppRun.next();
        ListView rows = order.findViewById(R.id.other_drag_list);
        AppRun.idle(100);
        View last = rows.getChildAt(rows.getChildCount() - 1);
        // The drag starts at the centre of the last row and ends 2 px below the top of the first
        // row. For example, a last row at top 200 and height 100 gives from = 250.
        float x = rows.getWidth() / 2f, from = last.getTop() + last.getHeight() / 2f, to = rows.getChildAt(0).getTop() + 2;
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from, 0));
        AppRun.idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100); // long press starts the drag
        // The drag passes through the midpoint before reaching the end, so the list sees movement
        // and not a jump.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, to, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, to, 0));
        AppRun.idle(500);
        Articles.click(order, "完成");
        Articles.back(create, order);

        release(create, "旅行");
        Articles.service(8);
        AppRun.until(() -> Articles.listed("山顶拍到的一张风景照") != null);
        // Entry 0 of contentCommandDTO is the captioned picture, which shows that the drag moved
        // it above the body text.
        JSONObject picture = Articles.listed("山顶拍到的一张风景照").getJSONArray("contentCommandDTO").getJSONObject(0);
        assertEquals("山顶的风景", picture.getString("imageDesc"));
        assertTrue(picture.getString("content").endsWith(".jpg"));
    }

    @Test
    public void editorRefusesMissingOrShortTitleAndEmptyBody() throws Exception {
        Activity create = editor(Articles.signIn("13922100002"));
        // 4.5 is the WCAG contrast ratio for normal-size text.
        assertTrue(AppRun.contrast(create.findViewById(R.id.left_text)) > 4.5 && AppRun.contrast(create.findViewById(R.id.right)) > 4.5); // 取消, 发布 read on the bar
        Articles.click(create, "发布");
        assertEquals("请输入标题", AppRun.toast());
        // "短标题" has three characters, fewer than six, so the title check fails.
        write(create, "短标题", "");
        Articles.click(create, "发布");
        assertEquals("标题不少于6个字", AppRun.toast());
        // "周末山里徒步" has exactly six characters and passes the title check, which leaves the empty
        // body as the next refusal.
        write(create, "周末山里徒步", "");
        Articles.click(create, "发布");
        assertEquals("内容不能为空", AppRun.toast());
        // None of the three refusals reaches the tag dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TagSelectDialog);
    }

    @Test
    public void failedPublishKeepsDraftWhichReopensAndRepublishes() throws Exception {
        Activity main = Articles.signIn("13922100003");
        Activity create = editor(main);
        write(create, "断网时写好的一篇文章", "发布时没有网络。");
        release(create, "旅行");
        // The network is removed after release and before the service runs, so only the upload
        // itself fails.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Articles.service(8);
        // The failure screen is detected as the next activity the application starts.
        Articles.until(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        Activity fail = AppRun.next();
        // KickAlertDialog arrives here as an Activity, not as a Dialog.
        assertTrue(fail instanceof KickAlertDialog);
        assertTrue(Articles.shows(fail, "发布失败，是否重新发布?"));
        AppRun.wifi();

        // The failed article is still in the drafts list.
        Activity drafts = drafts(main);
        AppRun.until(() -> Articles.shows(drafts, "断网时写好的一篇文章"));
        Articles.click(drafts, "断网时写好的一篇文章");
        Activity reopened = AppRun.next();
        assertEquals("断网时写好的一篇文章", ((EditText) reopened.findViewById(R.id.id_et_help_title)).getText().toString());
        // Reopening the draft brings back both its title and its body.
        assertTrue(Articles.shows(reopened, "发布时没有网络。"));

        // The retry is confirmed from the failure screen that is still open. The second service
        // run then lists the article and clears its draft.
        fail.findViewById(R.id.btn_confirm).performClick();
        Articles.service(9);
        AppRun.until(() -> Articles.listed("断网时写好的一篇文章") != null);
        AppRun.until(() -> !Articles.shows(drafts, "断网时写好的一篇文章"));
    }
}

