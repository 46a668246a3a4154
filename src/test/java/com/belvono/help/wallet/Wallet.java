package com.belvono.help.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.module.my.person.UserWalletActivity;
import com.belvono.help.module.pay.PaymentActivity;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.views.wheelview.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the wallet tests. */
final class Wallet {
    static final Client PHONE = new Client(AppRun.backend());

    private Wallet() {
    }

    /** mobile signed in through the login screen, with cents credited and payPassword set (if not null). */
    static Activity signIn(String mobile, String password, long cents, String payPassword) {
        Activity main = AppRun.signIn(mobile, password);
        PHONE.credit(mobile, cents);
        if (payPassword != null) PHONE.call("finance.acccount.pwd.set", "accountId", id(mobile), "password", MD5Util.calc(payPassword));
        return main;
    }

    /** The stand-in's account of mobile. */
    static Map<String, Object> user(String mobile) {
        for (Map<String, Object> u : AppRun.backend().users.values()) if (mobile.equals(u.get("mobile"))) return u;
        throw new AssertionError(mobile);
    }

    static String id(String mobile) {
        return (String) user(mobile).get("accountId");
    }

    /** The account as the server answers it (balance in cents, pwdStatus). */
    static com.alibaba.fastjson.JSONObject account(String mobile) {
        return PHONE.call("finance.acccount.query", "accountId", id(mobile)).getJSONObject("data");
    }

    /** Opens the Me tab and its wallet row. */
    static UserWalletActivity wallet(Activity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainTab.ME.index);
        AppRun.idle(100);
        main.findViewById(R.id.my_menory_layout).performClick();
        return (UserWalletActivity) AppRun.next();
    }

    /** Publishes a task with a reward of yuan from the Publish tab; returns the pay screen once it shows the balance. */
    static PaymentActivity publish(Activity main, String yuan) {
        click(main.getWindow().getDecorView(), "发布");
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_reward_btn).performClick();
        Activity create = AppRun.next();
        ((EditText) create.findViewById(R.id.id_et_help_title)).setText("帮我取一个快递包裹");
        ((EditText) create.findViewById(R.id.id_help_create_content_edit)).setText("小区门口的快递柜里有个包裹");
        create.findViewById(R.id.id_tv_deadline).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(R.id.year)).setCurrentItem(1);
        pop.findViewById(R.id.id_ok).performClick();
        ((EditText) create.findViewById(R.id.id_etv_reword_money)).setText(yuan);
        create.findViewById(R.id.id_btn_release).performClick();
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PaymentActivity pay = (PaymentActivity) AppRun.next();
        AppRun.until(() -> AppRun.texts(pay).toString().contains(pay.getString(R.string.available_balance, "")));
        return pay;
    }

    /** Clicks the visible view showing text (or its clickable parent, as a finger does). */
    static boolean click(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
            AppRun.idle(100);
            return true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Types the digits into a GridPasswordView as the keyboard does. */
    static void type(View grid, String digits) {
        ((EditText) ((ViewGroup) grid).getChildAt(0)).setText(digits);
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
