/*
 * Walks the about and guide screen reached from settings, checking its version label, each page it
 * opens, the saved QR code, the two outside links and the four-page intro. Screens are opened one
 * after another from the same guide activity, and started intents are read from the application
 * shadow. The intro part checks that the start button shows only on the last page and that
 * finishing it records a first-open mark.
 */
package com.belvono.help.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.module.my.set.guide.AppealActivity;
import com.belvono.help.module.my.set.guide.PayQuestionActivity;
import com.belvono.help.module.my.set.guide.ProcessExplainActivity;
import com.belvono.help.module.welcome.NewGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about/guide screen from settings, its pages, links, the QR code and the four intro pages. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    static {
        AppRun.backend();
    }

    @Test
    public void guidePagesLinksAndIntro() {
        Activity guide = AppRun.open(AppRun.open(AppRun.meTab("13700000301"), R.id.set_layout), R.id.user_guide_frame);
        // The version label is read as shown on screen.
        assertTrue(AppRun.texts(guide).contains("版本：1.0"));
        assertTrue(AppRun.open(guide, R.id.process_layout) instanceof ProcessExplainActivity);
        assertTrue(AppRun.open(guide, R.id.pay_question_layout) instanceof PayQuestionActivity);
        assertTrue(AppRun.open(guide, R.id.report_layout) instanceof AppealActivity);
        // Each check needs its own phrase and the absence of the other page's phrase, so if the
        // two pages were swapped both checks would fail.
        String rules = AppRun.texts(AppRun.open(guide, R.id.copyright_layout)).toString();
        assertTrue(rules, rules.contains("文明礼貌") && !rules.contains("所有文章"));
        String copyright = AppRun.texts(AppRun.open(guide, R.id.content_manager_layout)).toString();
        assertTrue(copyright, copyright.contains("所有文章") && !copyright.contains("文明礼貌"));

        Activity code = AppRun.open(guide, R.id.app_weixin_address_layout);
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/jihuiduo/jihuiduo_weixin.jpg");
        // The image is deleted first, so a non-empty file afterwards proves the long press saved
        // it just now.
        saved.delete();
        code.findViewById(R.id.weixin_code_image).performLongClick();
        assertEquals("二维码已保存", AppRun.toast());
        assertTrue(saved.length() > 0);

        guide.findViewById(R.id.app_net_address_layout).performClick();
        // The website row starts a VIEW intent whose data is the app's URL string resource.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(guide.getString(R.string.app_net_address_url), web.getDataString());
        // With no app store installed, the rating row only toasts and starts nothing.
        guide.findViewById(R.id.evaluation_layout).performClick();
        assertEquals("你还没有安装任何一款应用商店", AppRun.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        NewGuideActivity intro = (NewGuideActivity) AppRun.open(guide, R.id.welcome_layout);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
        View start = intro.findViewById(R.id.btn_instant_start);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 0 to 2 hide the start button and page 3, the last of the four, shows it.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            assertEquals(View.GONE, start.getVisibility());
        }
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // launchFlag 1: back to the guide
        // The first-open flag is read with a default of 0, so any positive value shows the intro
        // recorded it.
        assertTrue((Integer) PreferenceHelper.getValue(intro, "FIRST_OPEN_CODE", 0) > 0);
    }
}
