package com.belvono.help.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.module.my.person.UserWalletActivity;
import com.belvono.help.utils.MD5Util;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F3: withdrawal accounts, a withdrawal to Alipay, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    static {
        AppRun.backend();
    }

    @Test
    public void addAlipayWithdrawUnbind() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        UserWalletActivity w = Wallet.open("13955000011", "secret1", 10000);
        String id = (String) AppRun.backend().users.values().stream().filter(u -> "13955000011".equals(u.get("mobile"))).findFirst().get().get("accountId");
        new Client(AppRun.backend()).call("finance.acccount.pwd.set", "accountId", id, "password", MD5Util.calc("112233"));
        AppRun.until(() -> AppRun.texts(w).contains("Balance: ¥100.00"));
        Wallet.click(w.getWindow().getDecorView(), "Withdraw");
        Activity style = AppRun.next();
        Thread.sleep(500); AppRun.idle(300);
        System.out.println("ST " + style + AppRun.texts(style));
        style.findViewById(R.id.add_alipay).performClick();
        Activity add = AppRun.next();
        System.out.println("ADD " + AppRun.texts(add));
        ((EditText) add.findViewById(R.id.alipay_edittext)).setText("pay@example.com");
        ((EditText) add.findViewById(R.id.name_edittext)).setText("张三丰");
        add.findViewById(R.id.next).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("ADD1 " + AppRun.texts(add) + d.isShowing());
        d.findViewById(R.id.ok_btn).performClick();
        AppRun.until(add::isFinishing);
        Wallet.back(style, add);
        Thread.sleep(500); AppRun.idle(300);
        ListView l = ((PullToRefreshListView) style.findViewById(R.id.listview)).getRefreshableView();
        System.out.println("ST2 " + AppRun.texts(style) + l.getChildCount());
        Wallet.click(style.getWindow().getDecorView(), "pay@example.com");
        Activity det = AppRun.next();
        Thread.sleep(300); AppRun.idle(300);
        System.out.println("DET " + det + AppRun.texts(det));
        ((EditText) det.findViewById(R.id.withdrawals_number_edittext)).setText("300");
        det.findViewById(R.id.next).performClick();
        Thread.sleep(500); AppRun.idle(300);
        System.out.println("DET2 " + AppRun.texts(det) + Wallet.toast());
        ((EditText) det.findViewById(R.id.withdrawals_number_edittext)).setText("30");
        det.findViewById(R.id.next).performClick();
        Thread.sleep(500); AppRun.idle(300);
        Activity res = AppRun.next();
        System.out.println("RES " + res + AppRun.texts(res));
        res.findViewById(R.id.left).performClick();
        System.out.println("RES2 " + res.isFinishing());
        Wallet.back(det, res);
        System.out.println("DET3 " + det.isFinishing());
        Wallet.back(style, det);
        System.out.println("ST3 " + style.isFinishing());
        Wallet.back(w, style);
        Thread.sleep(500); AppRun.idle(300);
        System.out.println("W " + AppRun.texts(w));
    }
}
