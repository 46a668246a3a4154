/*
 * Restarts the socket service when the device boots and when connectivity changes while the user
 * is logged in and the network is up. Reconnects are throttled to one per ten seconds by static
 * state. The CommonService command runs on every qualifying connectivity change, whether or not a
 * reconnect was allowed.
 */
package com.belvono.help.module.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.service.CommonService;
import com.belvono.help.utils.LogUtils;

public class JHDBroadcast extends BroadcastReceiver {

    static private long minReconnectIntervalMs = 10 * 1000;
    /**
     * Static, so the throttle persists across the separate receiver instances created for each
     * broadcast.
     */
    static private long lastReconnectTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.logInfo("JHDBroadcast----" + intent.getAction());
        // 开机广播
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SocketManager.getInstance().startService(context);
            // 网络切换
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (AppSettings.isLoginSuccess() && SocketManager.getInstance().isNetworkConnected()) {
                LogUtils.logInfo("JHDBroadcast---isNetworkConnected  -");
                if (shouldReconnect()) {
                    SocketManager.getInstance().startService(context);
                    LogUtils.logInfo("JHDBroadcast========================android.net.conn.CONNECTIVITY_CHANGE");
                }
                
                CommonService.getInstance().startCommand(context, 4);
            }
        }
    }

    /**
     * 限制重连频率
     * 
     * @return
     */
    private boolean shouldReconnect() {
        // Uptime since boot is used for the throttle. With a last reconnect at 5000 ms, a call at
        // 12000 ms is refused (7000 ≤ 10000), while one at 16000 ms is allowed and stores 16000.
        long now = SystemClock.uptimeMillis();
        if (now - lastReconnectTime <= minReconnectIntervalMs) {
            return false;
        }
        lastReconnectTime = now;
        return true;
    }

}
