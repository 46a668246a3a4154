/*
 * Logs connection events and fans them out to every registered ConnectionListener in registration
 * order. On disconnect with error code 206 it first sends a kick broadcast, and only then notifies
 * listeners.
 */
package com.belvono.help.module.im.easemob.dispatch;

import android.content.Intent;

import com.belvono.help.JHDApp;
import com.belvono.help.module.im.easemob.dispatch.listener.ConnectionListener;
import com.belvono.help.module.im.easemob.dispatch.listener.Listener;
import com.belvono.help.utils.LogUtils;

public class ConnectionDispatcher extends EventDispatcher {

	@Override
	public void onConnected() {
		LogUtils.logInfo(" 已连接到服务器");
		for (Listener l : listeners.listeners) {
			if (l instanceof ConnectionListener) {
				ConnectionListener cl = (ConnectionListener) l;
				cl.onConnected();
			}
		}
	}

	@Override
	public void onDisconnected(int errorCode) {
		// 206: the account logged in on another device; KickReceiver then shows KickActivity.
		if (errorCode == 206) {
			Intent intent = new Intent("com.belvono.help.kick_cation");
			// Restricting the intent to this package keeps other apps from receiving it.
			intent.setPackage(JHDApp.getAppContext().getPackageName());
			JHDApp.getAppContext().sendBroadcast(intent);
		}
		for (Listener l : listeners.listeners) {
			if (l instanceof ConnectionListener) {
				ConnectionListener cl = (ConnectionListener) l;
				cl.onDisconnected(errorCode);
			}
		}
	}
}
