/*
 * DeviceInfo that also carries an account id and limits change detection to the account last
 * recorded in AppSettings.
 */
package com.belvono.help.beans;

import android.text.TextUtils;

import com.belvono.help.data.prefs.AppSettings;

public class DeviceInfoExtra extends DeviceInfo {
    public String accountId;

    @Override
    public boolean checkChange(DeviceInfo lastDeviceInfo) {
        //如果用户ID 为null,或者空,则直接进行之前对比
        //如果用户ID与记录的相同 则进行之前对比
        if (TextUtils.isEmpty(accountId)) {
            return super.checkChange(lastDeviceInfo);
        } else if (accountId.equals(AppSettings.getLastAccountForDeviceUid())) {
            return super.checkChange(lastDeviceInfo);
        }
        // A non-empty id for a different account never reports a change.
        return false;
    }

}
