package com.belvono.help.tasks;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BangMainTest {
    static {
        AppRun.backend();
    }

    @Test
    public void discoverOpensTaskListWithPublishedTasks() {
        Tasks.publish("13911000101", "周末帮忙遛狗两次");
        MainActivity main = (MainActivity) AppRun.signIn("13911000102", "secret1");
        Tasks.tab(main, R.string.discover_page);
        ListView kinds = main.findViewById(R.id.listView);
        AppRun.until(() -> Tasks.find(kinds, "问答生活") != null);
        Tasks.find(kinds, "问答生活").performClick();
        Activity bang = AppRun.next();
        System.out.println("BANG " + AppRun.texts(bang));
        assertTrue(bang instanceof BangMainActivity);
        AppRun.until(() -> AppRun.texts(bang).contains("周末帮忙遛狗两次"));
    }
}
