package com.belvono.help.wallet;

import android.app.Activity;

import com.belvono.help.AppRun;
import com.belvono.help.module.my.person.UserWalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    static {
        AppRun.backend();
    }

    @Test
    public void balanceAndTrades() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        UserWalletActivity w = Wallet.open("13955000001");
        AppRun.idle(500);
        Thread.sleep(1000);
        AppRun.idle(500);
        System.out.println("WAL " + AppRun.texts(w) + " finishing " + w.isFinishing());
        Activity n = AppRun.next();
        System.out.println("NEXT " + n + (n == null ? "" : AppRun.texts(n)));
    }
}
