package com.belvono.help.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.belvono.help.http.monitor.Network;

/**
 * 网络工具
 * 
 */
public class NetworkUtils {

	/**
	 * Retrieves the <code>NetworkInfo</code> that represents the current
	 * network connection
	 * 
	 * @param context the context
	 * 
	 * @return <code>NetworkInfo</code> describing the current network
	 *         connection. May be null if no network connection can be
	 *         established.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		// Any exception from the system service lookup is printed and turned into a null result,
		// so callers only need a null check.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				return cm.getActiveNetworkInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 打开一个URL
	 * 
	 * @param context
	 * @param url
	 */
	public static void openUrl(Context context, String url) {
		// If no activity can handle the URL, or the launch fails in some other way, the error is
		// printed rather than thrown.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Network.Type getNetworkType(Context context,
			NetworkInfo networkInfo) {
		// The result depends only on the active network looked up here; the networkInfo argument
		// is overwritten before it is read.
		networkInfo = getActiveNetworkInfo(context);
		if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Mobile subtypes are grouped into generations: HSDPA → MOBILE3G and LTE → MOBILE4G.
			// Subtypes not listed, such as HSPAP, fall to the generic MOBILE.
			switch (networkInfo.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return Network.Type.MOBILE2G;

			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return Network.Type.MOBILE3G;

			case TelephonyManager.NETWORK_TYPE_LTE:
				return Network.Type.MOBILE4G;

			default:
				return Network.Type.MOBILE;
			}
		} else if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return Network.Type.WIFI;
		} else {
			// No active network, or a type other than mobile or Wi-Fi (such as Ethernet), gives
			// UNKNOWN.
			return Network.Type.UNKNOWN;
		}
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return true if available
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = null;
		if (cm != null) {
			ni = cm.getActiveNetworkInfo();
		}
		// True only when an active network exists and reports isAvailable; a null
		// ConnectivityManager gives false.
		return ni != null && ni.isAvailable();
	}

}
