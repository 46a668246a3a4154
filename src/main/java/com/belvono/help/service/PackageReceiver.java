/*
 * Logs installed-package changes delivered as broadcasts: onReceive compares the intent action
 * against six package-related actions and writes one matching log message. Afterwards, a generic
 * line is logged for every broadcast it receives.
 */
package com.belvono.help.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvono.help.utils.LogUtils;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
 
        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            LogUtils.logInfo("PackageReceiver  有应用被添加");
        } else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            LogUtils.logInfo("PackageReceiver  有应用被删除");
        } else if(Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
            LogUtils.logInfo("PackageReceiver  有应用被改变");
        } else if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            LogUtils.logInfo("PackageReceiver  有应用被替换");
        } else if(Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
            LogUtils.logInfo("PackageReceiver  有应用被重启");
        } else if("android.intent.action.PACKAGE_INSTALL".equals(intent.getAction())) {
            LogUtils.logInfo("PackageReceiver  有应用被安装");
        }
        
       // Runs after the if-chain, so it is logged even when the action matched none of the
       // branches.
       LogUtils.logInfo("PackageReceiver ");
    }
}
