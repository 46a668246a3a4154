/*
 * Reads and resets two red-dot states kept as ints in PreferenceHelper's info_config file.
 */
package com.belvono.help.data.prefs;

import com.belvono.help.JHDApp;

public class RedDotPrefs {

	/**
	 * 动态的红点状态
	 */
	public static int getDynamicRedDotState() {
		return (int) PreferenceHelper.getValue(JHDApp.getAppContext(), "DYNAMIC_RED_DOT_STATE", 0);
	}

	/**
	 * 清除动态的红点状态
	 */
	public static void clearDynamicRedDotState() {
		// Clearing stores 0 rather than removing the key, so the getter returns 0 both before any
		// write and after a clear.
		PreferenceHelper.putValue(JHDApp.getAppContext(), "DYNAMIC_RED_DOT_STATE", 0);
	}

	/**
	 * 打赏完成红点状态
	 */
	public static int getRewardDoneRedPointState() {
		return (int) PreferenceHelper.getValue(JHDApp.getAppContext(), "REWARD_DONE_RED_POINT_STATE", 0);
	}

	/**
	 * 清除打赏完成红点状态
	 */
	public static void clearRewardDoneRedPointState() {
		PreferenceHelper.putValue(JHDApp.getAppContext(), "REWARD_DONE_RED_POINT_STATE", 0);
	}

}
