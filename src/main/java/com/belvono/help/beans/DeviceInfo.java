package com.belvono.help.beans;

import android.content.Context;

/**
 * 设备信息 sent to the server; the fields, collection and comparison are those of
 * DeviceInfo_Http_Entity.
 */
public class DeviceInfo extends DeviceInfo_Http_Entity {

	public DeviceInfo() {
	}

	public DeviceInfo(Context context) {
		super(context);
	}

	public boolean checkChange(DeviceInfo lastDeviceInfo) {
		return super.checkChange(lastDeviceInfo);
	}
}
