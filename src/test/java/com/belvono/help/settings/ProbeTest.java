package com.belvono.help.settings;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    static {
        AppRun.backend();
    }

    static void p(Object s) { System.out.println("SET>> " + s); }

    @Test
    public void probe() throws Exception {
        MainActivity main = (MainActivity) AppRun.signIn("13700000001", "secret1");
        AppRun.idle(500);
        View me = main.findViewById(android.R.id.tabs);
        p(AppRun.texts(main));
        android.widget.TabHost th = (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
        th.setCurrentTab(4); AppRun.idle(500);
        p(AppRun.texts(main));
        main.findViewById(R.id.set_layout).performClick();
        Activity set = AppRun.next();
        p(set + " " + AppRun.texts(set));
        set.findViewById(R.id.clear_memory_frame).performClick(); AppRun.idle(100);
        p("toast " + ShadowToast.getTextOfLatestToast() + " " + AppRun.texts(set));
        set.findViewById(R.id.message_notify_frame).performClick();
        Activity n = AppRun.next();
        p(n + " " + n.findViewById(R.id.comment_notify_switch).isSelected());
        n.findViewById(R.id.follow_notify_layout).performClick();
        Thread.sleep(1000); AppRun.idle(100);
        p("follow " + n.findViewById(R.id.follow_notify_switch).isSelected() + " toast " + ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.feedback_frame).performClick();
        Activity fb = AppRun.next();
        fb.findViewById(R.id.submit_btn).performClick(); AppRun.idle(100);
        p("empty toast " + ShadowToast.getTextOfLatestToast() + " enabled " + fb.findViewById(R.id.submit_btn).isEnabled());
        StringBuilder sb = new StringBuilder(); for (int i = 0; i < 1010; i++) sb.append('a');
        ((EditText) fb.findViewById(R.id.feedback_edittext)).setText(sb); AppRun.idle(100);
        p("long len " + ((EditText) fb.findViewById(R.id.feedback_edittext)).getText().length() + " toast " + ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.feedback_edittext)).setText("hello 50% ok");
        p("text " + ((EditText) fb.findViewById(R.id.feedback_edittext)).getText());
        fb.findViewById(R.id.submit_btn).performClick();
        AppRun.until(fb::isFinishing);
        p("fb toast " + ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.user_guide_frame).performClick();
        Activity g = AppRun.next();
        p(g + " " + AppRun.texts(g));
        for (int id : new int[]{R.id.process_layout, R.id.copyright_layout, R.id.content_manager_layout, R.id.pay_question_layout, R.id.report_layout, R.id.app_weixin_address_layout, R.id.app_net_address_layout, R.id.app_sina_address_layout, R.id.welcome_layout}) {
            g.findViewById(id).performClick(); AppRun.idle(100);
            Activity a = AppRun.next();
            p(g.getResources().getResourceEntryName(id) + " -> " + a + " " + (a == null ? "" : AppRun.texts(a)));
        }
        g.findViewById(R.id.evaluation_layout).performClick(); AppRun.idle(100);
        p("eval toast " + ShadowToast.getTextOfLatestToast() + " next " + AppRun.next());
    }
}
