package com.belvono.help.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.module.pay.PaymentActivity;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.views.wheelview.WheelView;
import com.belvono.help.module.my.person.UserWalletActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the wallet tests. */
final class Wallet {
    private Wallet() {
    }

    /** mobile signed in on the main screen with cents on its account and pay password 112233. */
    static Activity signIn(String mobile, long cents) {
        Activity main = AppRun.signIn(mobile, "secret1");
        Client c = new Client(AppRun.backend());
        c.credit(mobile, cents);
        c.call("finance.acccount.pwd.set", "accountId", c.login(mobile, "secret1").getJSONObject("user").getString("accountId"),
                "password", MD5Util.calc("112233"));
        return main;
    }

    /** Publishes a task with a reward of yuan from the main screen's Publish tab; returns the pay screen it opens. */
    static PaymentActivity publish(Activity main, String yuan) {
        click(main.getWindow().getDecorView(), "Publish");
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

    /** Signs mobile in through the login screen, credits cents, opens the Me tab and its wallet row. */
    static UserWalletActivity open(String mobile, String password, long cents) {
        Activity main = AppRun.signIn(mobile, password);
        new Client(AppRun.backend()).credit(mobile, cents);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainTab.ME.index);
        AppRun.idle(100);
        main.findViewById(R.id.my_menory_layout).performClick();
        return (UserWalletActivity) AppRun.next();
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

    /** Text of the latest toast (the app's toasts have their own view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.hint)).getText().toString();
    }

    /** Types the digits into a GridPasswordView as the keyboard does. */
    static void type(View grid, String digits) {
        ((EditText) ((ViewGroup) grid).getChildAt(0)).setText(digits);
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
