package com.belvono.help.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainTab;
import com.belvono.help.module.my.person.UserWalletActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.backend.Client;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the wallet tests. */
final class Wallet {
    private Wallet() {
    }

    /** Signs mobile in through the login screen, opens the Me tab and its wallet row. */
    static UserWalletActivity open(String mobile) {
        Activity main = AppRun.signIn(mobile, "secret1");
        System.out.println("MAIN " + main + " " + AppRun.texts(main));
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(MainTab.ME.index).performClick();
        AppRun.idle(100);
        main.findViewById(R.id.my_menory_layout).performClick();
        return (UserWalletActivity) AppRun.next();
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
