package com.belvono.help.data.db.dao;

import com.belvono.help.beans.DeviceInfo;
import com.belvono.help.data.db.table.DeviceInfoTable;

/**
 * The device uid saved in table device_info; load() reads the database, so not on the main thread.
 */
public class DeviceUidHolder {

	public String device_uid;

	public static DeviceUidHolder load() {
		DeviceUidHolder holder = new DeviceUidHolder();
		DeviceInfo info = new DeviceInfoTable().getdevice();
		if (info != null) {
			holder.device_uid = info.getDevice_uid();
		}
		return holder;
	}
}
