package com.belvono.help.http.monitor;

/**
 * Told by NetworkMonitor, on the main thread, when connectivity changes.
 */
public abstract class NetworkListener {

	public abstract void onNetworkChanged(NetworkState state);

	public static class NetworkState {
		public boolean connected;
	}
}
