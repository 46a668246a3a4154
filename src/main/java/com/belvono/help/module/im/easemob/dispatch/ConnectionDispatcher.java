package com.belvono.help.module.im.easemob.dispatch;

import com.belvono.help.module.im.easemob.dispatch.listener.ConnectionListener;
import com.belvono.help.module.im.easemob.dispatch.listener.Listener;
import com.belvono.help.utils.LogUtils;

/**
 * Forwards connection events to every registered listener that implements ConnectionListener.
 * Other listeners are skipped.
 */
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
		// Unlike onConnected, nothing is logged. The error code is passed on unchanged.
		for (Listener l : listeners.listeners) {
			if (l instanceof ConnectionListener) {
				ConnectionListener cl = (ConnectionListener) l;
				cl.onDisconnected(errorCode);
			}
		}
	}
}
