/*
 * Forwards every system connectivity-change broadcast to the NetworkMonitor singleton for as long
 * as the application object lives: the receiver is registered in onCreate and unregistered in
 * onTerminate.
 */
package com.belvono.help.http.monitor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Application base that watches connectivity broadcasts for its whole life and passes each one to
 * NetworkMonitor.
 */
public class NetworkMonitorApp extends Application {

	/**
	 * Kept in a final field so the same receiver instance that onCreate registers is the one
	 * passed to unregisterReceiver.
	 */
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkMonitor.getInstance().onConnectivityChanged(context);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onTerminate() {
		unregisterReceiver(connectivityReceiver);
		super.onTerminate();
	}
}
