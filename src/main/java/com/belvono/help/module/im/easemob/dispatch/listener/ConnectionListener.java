/*
 * Receives connect events and disconnects with their error code.
 */
package com.belvono.help.module.im.easemob.dispatch.listener;

public interface ConnectionListener extends Listener{
	void onConnected();
	void onDisconnected(int errorCode);
}
