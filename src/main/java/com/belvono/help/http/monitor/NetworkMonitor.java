/*
 * Process-wide registry of connectivity listeners. Callers add or remove listeners, and
 * onConnectivityChanged, which only this package can call, checks the network once and passes the
 * same state object to every listener.
 */
package com.belvono.help.http.monitor;

import android.content.Context;

import com.belvono.help.utils.NetworkUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the connectivity listeners; NetworkMonitorApp reports each connectivity broadcast here.
 */
public class NetworkMonitor {

	private static NetworkMonitor instance;

	/**
	 * Copy-on-write, so a listener may remove itself inside onNetworkChanged without breaking the
	 * loop below, which runs over the list as it was when the loop began.
	 */
	private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();

	public static synchronized NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	public void addListener(NetworkListener listener) {
		if (listener != null) {
			// addIfAbsent keeps each listener only once, so registering twice does not double the
			// notifications.
			listeners.addIfAbsent(listener);
		}
	}

	public void removeListener(NetworkListener listener) {
		listeners.remove(listener);
	}

	void onConnectivityChanged(Context context) {
		NetworkListener.NetworkState state = new NetworkListener.NetworkState();
		// One state object is shared by all listeners, so a listener that changes connected
		// changes it for every listener called after it.
		state.connected = NetworkUtils.isNetworkAvailable(context);
		for (NetworkListener listener : listeners) {
			listener.onNetworkChanged(state);
		}
	}
}
