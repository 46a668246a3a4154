package com.belvono.help.tasks;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.beans.DiscoverType;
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
        Tasks.tab(main, MainTab.DISCOVER);
        ListView kinds = main.findViewById(R.id.listView);
        Tasks.until(() -> kinds.getCount() > 0);
        for (int i = 0; i < kinds.getCount(); i++)
            if ("问答生活".equals(((DiscoverType) kinds.getItemAtPosition(i)).getTitle())) kinds.performItemClick(null, i, i);
        Activity bang = AppRun.next();
        System.out.println("BANG " + AppRun.texts(bang));
        assertTrue(bang instanceof BangMainActivity);
        Tasks.until(() -> AppRun.texts(bang).contains("周末帮忙遛狗两次"));
    }
}
