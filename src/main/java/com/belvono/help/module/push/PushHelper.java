/*
 * Wraps the JPush SDK calls the app uses: setting it up, binding a push alias, clearing shown
 * notifications and dumping a push Bundle as text for logs. Every method that takes a Context
 * returns early on null and passes the application context to the SDK. The alias field is stored
 * by setAlias and is not read in this class.
 */
package com.belvono.help.module.push;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belvono.help.utils.LogUtils;

import java.util.Set;

/**
 * 极光推送助手类
 */
public class PushHelper {
    /**
     * Set through setAlias; bindAlias takes its alias as a parameter instead.
     */
    public static String alias = null;

    /**
     * 初始化SDK
     */
    public static void init(Context context)
    {
        if (context != null) {
            // The application context is used so the SDK does not hold on to a short-lived
            // Activity.
            Context application = context.getApplicationContext();
            JPushInterface.init(application);
            JPushInterface.setDebugMode(false);
            // Keeps only the most recent notification in the tray.
            JPushInterface.setLatestNotificationNumber(application, 1);
        }
    }

    /**
     * 绑定别名
     *
     * @param alias - 别名
     */
    public static void bindAlias(Context context, String alias) {
        if (context == null)
        {
            return;
        }
        JPushInterface.setAlias(context.getApplicationContext(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // A result code of 0 means the alias was set; any other code is logged together
                // with the alias the callback returned.
                if (code == 0)
                {
                    LogUtils.logDebug("别名设置成功");
                }
                else {
                    LogUtils.logDebug(String.format("别名设置失败:ErrorCode=%d ErrorDesc=%s", code, alias));
                }
            }
        });
    }

    /**
     * 清除通知
     */
    public static void clearNotifications(Context context) {
        if (context == null)
        {
            return;
        }
        JPushInterface.clearAllNotifications(context.getApplicationContext());
    }

    /**
     * bundle转换为字符串
     */
    public static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Notification id is read as an int and connection change as a boolean; every other key is
        // read as a string, each on its own "key:..., value:..." line.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    public static void setAlias(String value){
        alias = value;
    }
}
