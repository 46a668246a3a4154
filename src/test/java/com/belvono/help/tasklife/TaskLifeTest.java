package com.belvono.help.tasklife;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.maintab.MainTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskLifeTest {
    static {
        AppRun.backend();
    }

    @Test
    public void journey() {
        String a = Life.user("13922000001");
        Life.task(a, "帮我取个快递");
        Life.user("13922000002");
        Activity main = Life.signIn("13922000002");
        Activity bangMain = AppRun.start(new android.content.Intent(main, com.belvono.help.module.tiezi.activity.BangMainActivity.class));
        System.out.println("BM " + AppRun.texts(bangMain));
        Life.shows(bangMain, "帮我取个快递");
        Life.click(bangMain, "帮我取个快递");
        Activity profile = AppRun.next();
        System.out.println("P " + AppRun.texts(profile));
    }
}
