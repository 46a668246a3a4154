/*
 * Wraps two private SharedPreferences files: info_config for general settings and
 * info_config_for_im for IM data, which clearImValues can wipe on its own. Writes pick the editor
 * method from the value's runtime class and commit synchronously. Reads pick the getter from the
 * default's class. The context parameters are ignored in favour of the application context.
 */
package com.belvono.help.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvono.help.JHDApp;

import java.util.Set;

public class PreferenceHelper {

	
	/**
	 * 更新  配置 文件内容
	 */
	public static boolean putValue(Context context, String key,
								   Object defaultObject) {
		boolean result = false;
		SharedPreferences sp = JHDApp.getAppContext().getSharedPreferences("info_config", Context.MODE_PRIVATE);
		// The branch is chosen by the boxed value's simple class name, so a null value throws
		// NullPointerException here. An unsupported type such as Double writes nothing, yet the
		// edit is still committed and its result returned.
		String type = defaultObject.getClass().getSimpleName();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if ("String".equals(type)) {
				editor.putString(key, (String) defaultObject);
			} else if ("Integer".equals(type)) {
				editor.putInt(key, (Integer) defaultObject);
			} else if ("Boolean".equals(type)) {
				editor.putBoolean(key, (Boolean) defaultObject);
			} else if ("Long".equals(type)) {
				editor.putLong(key, (Long) defaultObject);
			} else if ("Float".equals(type)) {
				editor.putFloat(key, (Float) defaultObject);
			} else if (defaultObject instanceof Set) {
				editor.putStringSet(key, (Set<String>) defaultObject);
			}
			// commit writes to disk before returning and yields true on success, so callers block
			// on the I/O.
			result = editor.commit();
		}
		
		return result;
	}
	
	
	/**
	 * 更新  IM 配置 文件内容
	 */
	public static boolean putImValue(Context context, String key,
										  Object defaultObject) {
		boolean result = false;
		SharedPreferences sp = JHDApp.getAppContext().getSharedPreferences("info_config_for_im", Context.MODE_PRIVATE);
		String type = defaultObject.getClass().getSimpleName();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if ("String".equals(type)) {
				editor.putString(key, (String) defaultObject);
			} else if ("Integer".equals(type)) {
				editor.putInt(key, (Integer) defaultObject);
			} else if ("Boolean".equals(type)) {
				editor.putBoolean(key, (Boolean) defaultObject);
			} else if ("Long".equals(type)) {
				editor.putLong(key, (Long) defaultObject);
			} else if ("Float".equals(type)) {
				editor.putFloat(key, (Float) defaultObject);
			} else if (defaultObject instanceof Set) {
				editor.putStringSet(key, (Set<String>) defaultObject);
			}
			result = editor.commit();
		}

		return result;
	}
	

	/**
	 * 获取 配置 文件内容
	 */
	public static Object getValue(Context context, String key,
								  Object defaultObject) {
		SharedPreferences sp = JHDApp.getAppContext().getSharedPreferences("info_config", Context.MODE_PRIVATE);
		// A null default counts as String, so getString(key, null) runs.
		String type = defaultObject == null ? "String" : defaultObject.getClass().getSimpleName();
		if (sp != null) {
			if (type.equals("String")) {
				// If the key holds a different type than the default implies, SharedPreferences
				// throws ClassCastException.
				return sp.getString(key, (String) defaultObject);
			} else if (type.equals("Integer")) {
				return sp.getInt(key, (Integer) defaultObject);
			} else if (type.equals("Boolean")) {
				return sp.getBoolean(key, (Boolean) defaultObject);
			} else if (type.equals("Long")) {
				return sp.getLong(key, (Long) defaultObject);
			} else if (type.equals("Float")) {
				return sp.getFloat(key, (Float) defaultObject);
			}
		}
		// Reached for Set and any other default type, so string sets saved by putValue cannot be
		// read back through this method.
		return null;
	}

	/**
	 * 清除IM账号相关的数据
	 */
	public static void clearImValues(Context context){
		SharedPreferences sp = JHDApp.getAppContext().getSharedPreferences("info_config_for_im", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			// Only the IM file is cleared; info_config is untouched.
			editor.clear();
			editor.commit();
		}
	}

}
