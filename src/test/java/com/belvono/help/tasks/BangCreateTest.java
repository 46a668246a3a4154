package com.belvono.help.tasks;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BangCreateTest {
    static {
        AppRun.backend();
    }

    @Test
    public void publishTaskWithTwoPicturesAndReward() throws Exception {
        Tasks.pictures();
        Activity create = Tasks.openCreate((MainActivity) AppRun.signIn("13911000001", "secret1"));
        Tasks.fill(create, "帮我搬家具上楼", "周六上午三楼搬一张沙发");
        Tasks.reward(create, "请喝咖啡");
        create.findViewById(R.id.id_help_image1).performClick();
        Tasks.popup("从相册选择");
        Activity picker = AppRun.next();
        GridView grid = Tasks.first(picker, GridView.class);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        Tasks.find(picker.getWindow().getDecorView(), "完成(2/6)").performClick();
        Tasks.back(create, picker);
        assertEquals(View.VISIBLE, create.findViewById(R.id.id_help_image3_layout).getVisibility());
        create.findViewById(R.id.id_btn_release).performClick();
        AppRun.until(create::isFinishing);
        Tasks.service(1);
        AppRun.until(() -> Tasks.listed("帮我搬家具上楼") != null);
        assertEquals(2, Tasks.listed("帮我搬家具上楼").getJSONArray("images").size());
        assertEquals("请喝咖啡", Tasks.listed("帮我搬家具上楼").getString("reward"));
    }

    @Test
    public void publishChecks() throws Exception {
        Activity create = Tasks.openCreate((MainActivity) AppRun.signIn("13911000002", "secret1"));
        View release = create.findViewById(R.id.id_btn_release);
        Tasks.fill(create, "", "周六上午三楼搬一张沙发");
        ((EditText) create.findViewById(R.id.id_etv_reword_money)).setText("0.5");
        assertFalse(release.isEnabled());
        String[][] cases = { { "搬家", "周六上午三楼搬一张沙发", "标题不少于6个字" },
                { "帮我搬家具上楼", "沙发", "内容不少于6个字" }, { "帮我搬家具上楼", "周六上午三楼搬一张沙发", null } };
        for (String[] c : cases) {
            ((EditText) create.findViewById(R.id.id_et_help_title)).setText(c[0]);
            ((EditText) create.findViewById(R.id.id_help_create_content_edit)).setText(c[1]);
            Thread.sleep(1100); // the button takes one click a second (wall clock)
            release.performClick();
            if (c[2] != null) assertEquals(c[2], AppRun.toast());
        }
        assertEquals(create.getString(R.string.other_money_toast), AppRun.toast());
        assertFalse(create.isFinishing());
    }
}
