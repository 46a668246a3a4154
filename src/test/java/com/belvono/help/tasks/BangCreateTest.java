package com.belvono.help.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.tiezi.activity.BangCreateActivity;
import com.belvono.help.views.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import com.belvono.help.service.CommonService;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BangCreateTest {
    static {
        AppRun.backend();
    }

    @Test
    public void publishTaskWithTwoPicturesAndReward() throws Exception {
        Tasks.pictures();
        MainActivity main = Tasks.signIn("13911000001", "secret1");
        Activity create = Tasks.openCreate(main);
        ((EditText) create.findViewById(R.id.id_et_help_title)).setText("帮我搬家具上楼");
        ((EditText) create.findViewById(R.id.id_help_create_content_edit)).setText("周六上午三楼搬一张沙发");
        create.findViewById(R.id.id_tv_deadline).performClick();
        WheelView year = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.year);
        year.setCurrentItem(1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_ok).performClick();
        create.findViewById(R.id.id_tv_pay_back_layout).performClick();
        Activity reward = AppRun.next();
        ((EditText) reward.findViewById(R.id.id_help_payback_content)).setText("请喝咖啡");
        reward.findViewById(R.id.id_btn_ok).performClick();
        Tasks.back(create, reward);
        create.findViewById(R.id.id_help_image1).performClick();
        Tasks.popup("从相册选择");
        Activity picker = AppRun.next();
        GridView grid = Tasks.first(picker, GridView.class);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        Tasks.find(picker.getWindow().getDecorView(), "完成(2/6)").performClick();
        Tasks.back(create, picker);
        assertTrue(create.findViewById(R.id.id_btn_release).isEnabled());
        create.findViewById(R.id.id_btn_release).performClick();
        AppRun.until(create::isFinishing);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CommonService.class, service).create().startCommand(0, 1);
        AppRun.until(() -> Tasks.listed("帮我搬家具上楼") != null);
        assertEquals(2, Tasks.listed("帮我搬家具上楼").getJSONArray("images").size());
        assertEquals("请喝咖啡", Tasks.listed("帮我搬家具上楼").getString("reward"));
    }
}
