/*
 * Lazily created singleton whose synchronized methods record one string per created activity and
 * log create, resume and destroy events along with the list of screens not yet destroyed.
 */
package com.belvono.help.module;

import android.app.Activity;
import android.content.Context;

import com.belvono.help.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Test mode only (Constants.testModeEnabled): logs the screen life cycle and the live screens.
 */
public class DebugMonitor {

	private static DebugMonitor instance;

	/**
	 * Holds activity.toString() values; onActivityDestroyed removes one matching entry, so a
	 * screen created twice appears twice until each copy is destroyed.
	 */
	private final List<String> liveActivities = new ArrayList<String>();

	private DebugMonitor() {
	}

	public static synchronized DebugMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new DebugMonitor();
		}
		return instance;
	}

	public synchronized void onActivityCreated(Activity activity) {
		liveActivities.add(activity.toString());
		LogUtils.logDebug("debug created " + activity + ", live " + liveActivities);
	}

	public synchronized void onActivityResumed(Activity activity) {
		LogUtils.logDebug("debug resumed " + activity);
	}

	public synchronized void onActivityDestroyed(Activity activity) {
		liveActivities.remove(activity.toString());
		LogUtils.logDebug("debug destroyed " + activity + ", live " + liveActivities);
	}
}
