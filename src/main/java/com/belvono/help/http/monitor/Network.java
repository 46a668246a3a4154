package com.belvono.help.http.monitor;

/**
 * Kinds of network connection, as told by NetworkUtils.getNetworkType.
 */
public class Network {
	public enum Type {
		MOBILE2G, MOBILE3G, MOBILE4G, MOBILE, WIFI, UNKNOWN
	}
}
