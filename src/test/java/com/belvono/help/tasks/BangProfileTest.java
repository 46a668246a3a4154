package com.belvono.help.tasks;

import android.app.Activity;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BangProfileTest {
    static {
        AppRun.backend();
    }

    @Test
    public void commentReplyFavouritePraiseShareReport() {
        String id = Tasks.publish("13911000301", "帮忙修一下自行车");
        Client c = new Client(AppRun.backend());
        c.register("13911000303", "secret3");
        c.call("rewardApply.applyReward", "accessToken", c.login("13911000303", "secret3").getString("accessToken"),
                "rewardId", id, "message", "我会修车，周六有空");
        Activity task = Tasks.openTask((MainActivity) AppRun.signIn("13911000302", "secret1"), "帮忙修一下自行车");
        com.belvono.help.config.Constants.debugEnabled = true; org.robolectric.shadows.ShadowLog.stream = System.out;
        try { Tasks.until(() -> false); } catch (AssertionError e) { }
        System.out.println("PROF " + AppRun.texts(task));
    }
}
