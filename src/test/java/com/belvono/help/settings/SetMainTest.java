/*
 * Drives the settings screen opened from the me tab, and its notification screen, against the
 * backend reached through AppRun.backend(). The first test checks the header colours and the back
 * button's drawables, then clears the image disk cache. It then edits the account's record in the
 * backend and waits for the switches and NotifySettings to follow the server's state. The second
 * test removes the account from the backend so that a switch change is refused, and expects the
 * switch to fall back; the finally block puts the account back.
 */
package com.belvono.help.settings;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.set.NotifySettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Settings from the me tab, cache size and clearing, the three notification switches. */
@RunWith(RobolectricTestRunner.class)
public class SetMainTest {
    static {
        AppRun.backend();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cacheClearedAndSwitchSaved() {
        MainActivity main = AppRun.meTab("13700000101");
        assertEquals(0xffffb300, AppRun.shot(main.getWindow().getDecorView()).getPixel(100, 1)); // 我's bar solid, the strip above it too
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        // Without this wait the size label could already read 0KB before the clear, and the
        // before-and-after check of the clear button would prove nothing.
        AppRun.until(() -> cache.list().length > 0); // the avatar the me tab loaded
        Activity set = AppRun.open(main, R.id.set_layout);
        ImageView back = set.findViewById(R.id.header).findViewById(R.id.left);
        assertTrue(AppRun.drawn(back.getDrawable(), R.drawable.btn_back_normal)); // 返回, dark on the bar
        assertEquals(0xffffb300, AppRun.shot(set.getWindow().getDecorView()).getPixel(100, 24));
        back.setPressed(true);
        assertTrue(AppRun.drawn(back.getDrawable(), R.drawable.btn_back_normal_w)); // pressed: white
        // The pressed state is dropped again so that the button is back in its normal state when
        // it is tapped at the end.
        back.setPressed(false);
        TextView size = (TextView) set.findViewById(R.id.memory_user_text);
        assertNotEquals("0KB", size.getText().toString());
        set.findViewById(R.id.clear_memory_frame).performClick();
        // This is checked with no wait: the label must already read 0KB when performClick returns.
        assertEquals("0KB", size.getText().toString());
        assertEquals("缓存已清除", AppRun.toast());

        // The map is the backend's record of this account, so a write to it changes what the
        // notification screen loads when it opens.
        Map<String, Object> u = AppRun.backend().users.get(LoginManager.getInstance().getCurrentUser().getId());
        u.put("_notify", 6); // comments turned off on another phone: the screen shows the server's state
        Activity notify = AppRun.open(set, R.id.message_notify_frame);
        AppRun.until(() -> !notify.findViewById(R.id.comment_notify_switch).isSelected());
        notify.findViewById(R.id.follow_notify_layout).performClick();
        // The tap has to reach the server: the stored value is expected to go from 6 to 4.
        AppRun.until(() -> Integer.valueOf(4).equals(u.get("_notify")));
        AppRun.until(() -> !NotifySettings.isFollowEnabled());
        assertTrue(!NotifySettings.isCommentEnabled() && NotifySettings.isApplyEnabled());
        assertFalse(notify.findViewById(R.id.follow_notify_switch).isSelected());
        assertNotEquals(colour(notify, R.id.follow_notify_switch), colour(notify, R.id.apply_notify_switch)); // off and on look apart
        // back is the settings screen's header button, not the notification screen's, so the tap
        // finishes the settings activity.
        AppRun.tap(back);
        assertTrue(set.isFinishing());
    }

    /** The colour the switch shows now. */
    private static int colour(Activity a, int id) {
        return ((GradientDrawable) ((ImageView) a.findViewById(id)).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void switchRolledBackWhenServerRefuses() {
        Activity notify = AppRun.open(AppRun.open(AppRun.meTab("13700000102"), R.id.set_layout), R.id.message_notify_frame);
        // Lets the notification screen's first load finish while the account still exists.
        AppRun.idle(100);
        String id = LoginManager.getInstance().getCurrentUser().getId();
        Map<String, Object> u = AppRun.backend().users.remove(id); // the server no longer knows the account
        try {
            notify.findViewById(R.id.apply_notify_switch).performClick();
            // Right after the tap, before the server answers, the switch already shows the new
            // state.
            assertFalse(notify.findViewById(R.id.apply_notify_switch).isSelected());
            AppRun.until(() -> "设置失败".equals(AppRun.toast()));
        } finally {
            AppRun.backend().users.put(id, u);
        }
        // After the refusal, both the switch and NotifySettings are back to apply being on.
        assertTrue(notify.findViewById(R.id.apply_notify_switch).isSelected());
        assertTrue(NotifySettings.isApplyEnabled());
    }
}
