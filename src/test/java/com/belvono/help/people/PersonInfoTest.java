/*
 * Drives the profile editing screen, reached from the me tab's avatar, inside Robolectric against
 * the test backend, then reads the stored user record back to check what the save sent. The first
 * test writes one picture where the album picker looks, then walks the picker, the crop screen and
 * each field's popup in turn. The result helper replays each child screen's result into the
 * profile screen in the order a device would. The other tests cover the birthday picker's starting
 * year and the nickname checks and length cap.
 */
package com.belvono.help.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.imagefactory.ImageFactoryActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile from the me tab's avatar: album picture cropped, nick, sex, city, birthday, description; saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {
    static {
        // Sits in a static initializer, so the backend is started once when the class loads,
        // before any test method runs.
        AppRun.backend();
    }

    /** Delivers child's result to parent, which started it for a result. */
    static void result(Activity parent, Activity child) {
        // Takes the next intent the parent started for a result and feeds it the child's result
        // code and data, so the child must have set its result before this is called.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idles after delivery so work the parent queues on receiving the result runs before the
        // caller reads its views.
        AppRun.idle(100);
    }

    @Test
    public void profileEditedAndSaved() throws Exception {
        // Marks storage as mounted so the public pictures directory resolves, then writes a 200 by
        // 150 PNG there as the only picture the album grid can show.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, "me.png"))) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        MainActivity main = AppRun.meTab("13900000801");
        Activity info = AppRun.open(main, R.id.top_head_image);

        info.findViewById(R.id.head_image).performClick();
        People.tap(People.popup(), "从相册选取");
        // The grid click that follows takes position 0, which is the single picture written above.
        Activity picker = AppRun.next();
        ((GridView) People.first(picker.getWindow().getDecorView(), GridView.class)).performItemClick(null, 0, 0);
        result(info, picker);
        Activity crop = AppRun.next(); // a picture over 60px is cropped first
        assertTrue(crop instanceof ImageFactoryActivity);
        People.tap(crop.getWindow().getDecorView(), "完成");
        result(info, crop);

        ((EditText) info.findViewById(R.id.nickname_edit)).setText("新的 昵称");
        assertEquals("新的昵称", ((EditText) info.findViewById(R.id.nickname_edit)).getText().toString()); // spaces dropped
        // Gender comes from a popup list, while place and birthday popups are confirmed with their
        // starting values, so the domicile checked below is whatever the place picker starts on.
        info.findViewById(R.id.sex_edit).performClick();
        People.tap(People.popup(), "女");
        info.findViewById(R.id.current_place_edit).performClick();
        People.popup().findViewById(R.id.id_ok).performClick();
        info.findViewById(R.id.age_edit).performClick();
        People.popup().findViewById(R.id.id_ok).performClick();
        info.findViewById(R.id.desc_edit).performClick();
        Activity desc = AppRun.next();
        ((EditText) desc.findViewById(R.id.desc_edit)).setText("喜欢爬山");
        desc.findViewById(R.id.right_layout).performClick();
        result(info, desc);
        assertTrue(AppRun.texts(info).containsAll(Arrays.asList("女", "新的昵称", "喜欢爬山", "北京 东城区")));
        AppRun.idle(600); // the nick check runs after a pause
        // Saving is allowed only once the delayed nickname check has passed.
        assertTrue(info.findViewById(R.id.submit_btn).isEnabled());
        info.findViewById(R.id.submit_btn).performClick();
        AppRun.until(info::isFinishing);
        assertEquals("保存成功", AppRun.toast());
        Map<String, Object> u = People.user(People.me());
        // Choosing 女 is stored as gender 2.
        assertEquals("新的昵称|2|喜欢爬山|北京 东城区", u.get("nick") + "|" + u.get("gender") + "|" + u.get("userDesc")
                + "|" + u.get("domicile"));
        // Confirming the birthday popup without a change still stores a non-zero birthday.
        assertTrue(((Number) u.get("birthday")).longValue() != 0);
        // The cropped picture is uploaded and the stored avatar points at the upload path.
        assertTrue(String.valueOf(u.get("avatar")).contains("/oss/files/"));
    }

    @Test
    public void birthdayPickerStartsAtTheStoredYear() {
        MainActivity main = AppRun.meTab("13900000804");
        // GregorianCalendar months count from zero, so month 4 is May and this is the same date as
        // the 1988-05-20 string checked below.
        LoginManager.getInstance().getCurrentUser().setBirthday(new GregorianCalendar(1988, 4, 20).getTimeInMillis()); // as the login brought it
        Activity info = AppRun.open(main, R.id.top_head_image);
        info.findViewById(R.id.age_edit).performClick();
        People.popup().findViewById(R.id.id_ok).performClick();
        // If the picker opened at its own default year instead of 1988, confirming it would change
        // the shown age and this check would fail.
        assertEquals(CommonUtils.yearsSince("1988-05-20"), ((TextView) info.findViewById(R.id.age_edit)).getText().toString());
    }

    @Test
    public void nickRules() {
        Activity info = AppRun.open(AppRun.meTab("13900000803"), R.id.top_head_image);
        EditText nick = (EditText) info.findViewById(R.id.nickname_edit);
        // Each row pairs an input with the toast expected on submit: three Latin letters and one
        // Chinese character are both too short, and '@' or a Chinese full stop fails the format
        // check.
        String[][] cases = { { "", "昵称不能为空" }, { "abc", "昵称太短" }, { "中", "昵称太短" },
                { "ab@cd", "昵称格式不正确" }, { "好人。", "昵称格式不正确" } };
        for (String[] c : cases) {
            nick.setText(c[0]);
            info.findViewById(R.id.submit_btn).performClick();
            // The input is passed as the assertion message, so a failure names the case that
            // broke.
            assertEquals(c[0], c[1], AppRun.toast());
        }
        // Twenty characters are typed and only 18 are kept, so the field caps the nickname length.
        nick.setText("一二三四五六七八九十一二三四五六七八九十");
        assertEquals(18, nick.getText().length());
        AppRun.idle(600);
        // Submit is never pressed for the long name, so the screen stays open and the server still
        // holds the default nick, 用户 followed by the phone number's last four digits, 0803.
        assertTrue(!info.isFinishing() && "用户0803".equals(People.user(People.me()).get("nick")));
    }
}
