package com.belvono.help.tasks;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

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

        bang.findViewById(R.id.bang_header).findViewById(R.id.right_layout).performClick();
        Activity create = AppRun.next();
        Tasks.fill(create, "帮我取个快递包裹", "小区门口驿站取件送到五楼");
        Tasks.reward(create, "请喝咖啡");
        create.findViewById(R.id.id_btn_release).performClick();
        AppRun.until(create::isFinishing);
        Tasks.back(bang, create);
        // not yet released on the server (the upload service has not run): the row is the one handed back
        AppRun.until(() -> AppRun.texts(bang).contains("帮我取个快递包裹"));
    }
}
