/*
 * Walks the registration screen opened from the login screen's register link: requesting an SMS
 * code with its countdown, submitting a code and password, and following the agreement link. The
 * successful test also checks real drawing, so it runs in native graphics mode. It reads the
 * issued code from the backend under the MQ-REG purpose. After registering, the app signs in on
 * its own and opens PersonInfoActivity with type 2.
 */
package com.belvono.help.account;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.login_register.RegisterActivity;
import com.belvono.help.module.login_register.SetAUFeaturesActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.PersonInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    static {
        AppRun.backend();
    }

    private static Activity registerScreen() {
        Activity login = Acct.loginScreen();
        login.findViewById(R.id.sTvRegister).performClick();
        Activity reg = AppRun.next();
        assertTrue(reg instanceof RegisterActivity);
        return reg;
    }

    /** SMS code with its 60 s countdown, register, automatic log-in, then the onboarding profile (type 2). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerLogsInAndOpensProfile() {
        Activity reg = registerScreen();
        // 0xffffffff is opaque white in ARGB; the pixel at x 100, y 24 lies in the title bar,
        // which native graphics mode actually draws.
        assertEquals(0xffffffff, AppRun.shot(reg.getWindow().getDecorView()).getPixel(100, 24)); // a white bar
        assertTrue(AppRun.drawn(((ImageView) reg.findViewById(R.id.left)).getDrawable(), R.drawable.btn_back_normal)); // 返回, dark on it
        Acct.type(reg, R.id.phone_number_edit, "13800000301");
        Button code = reg.findViewById(R.id.get_number_code);
        code.performClick();
        AppRun.until(() -> reg.getString(R.string.send_verfi_code_success).equals(AppRun.toast()));
        // Once the code is sent, the button counts down the seconds left and is disabled; right
        // after the toast it reads 59.
        assertEquals("59", code.getText().toString());
        assertFalse(code.isEnabled());
        // 61 s of app clock covers the 60 s countdown with a second to spare, after which the
        // button is enabled again.
        AppRun.idle(61000);
        assertTrue(code.isEnabled());
        assertTrue(code.getBackground() instanceof BitmapDrawable); // 获取验证码 drawn on it, not a bare colour
        // The code comes from the backend for this phone under MQ-REG, the purpose that
        // registration uses.
        Acct.type(reg, R.id.verify_code, new Client(AppRun.backend()).code("13800000301", "MQ-REG"));
        Acct.type(reg, R.id.password_editText, "secret1");
        reg.findViewById(R.id.next_btn).performClick();
        AppRun.until(reg::isFinishing);
        Activity profile = AppRun.next();
        assertTrue(profile instanceof PersonInfoActivity);
        // Registration passes type 2; StartTest sees 3 when a logged-in start sends the user to
        // this screen.
        assertEquals(2, profile.getIntent().getIntExtra("type", 0));
        assertEquals("13800000301", LoginManager.getInstance().getCurrentUser().getMobilePhone());
    }

    /** No code and a wrong code register nobody; the agreement link shows R.raw.features. */
    @Test
    public void missingOrWrongCodeRegistersNobody() {
        Activity reg = registerScreen();
        Acct.type(reg, R.id.phone_number_edit, "13800000302");
        Acct.showPasswordToggle(reg, R.id.password_editText);
        Acct.type(reg, R.id.password_editText, "secret1");
        // Without a code, the click stops on the screen with a prompt toast, which is checked at
        // once.
        reg.findViewById(R.id.next_btn).performClick();
        assertEquals(reg.getString(R.string.please_verify_code), AppRun.toast());
        Acct.type(reg, R.id.verify_code, "000000");
        // Waits out the click throttle, which reads the wall clock, so the second tap is not
        // ignored.
        Acct.pause();
        reg.findViewById(R.id.next_btn).performClick();
        AppRun.until(() -> "验证码错误".equals(AppRun.toast()));
        assertFalse(reg.isFinishing());
        assertFalse(LoginManager.isLoggedIn());
        reg.findViewById(R.id.textView2).performClick();
        Activity terms = AppRun.next();
        assertTrue(terms instanceof SetAUFeaturesActivity);
        // The agreement screen shows the text of R.raw.features, which begins with the heading the
        // test looks for.
        assertTrue(((TextView) terms.findViewById(R.id.features_content)).getText().toString().startsWith("用户协议"));
    }
}
