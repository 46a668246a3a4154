package com.belvono.help.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * GsonUtils
 *
 */
public class GsonUtils {

	/**
	 * default Gson object
	 */
	private static Gson gson;
	/**
	 * default Gson object without html escaping
	 */
	private static Gson gsonNoHtmlEscape;

	/**
	 * Get a default {@link Gson} object
	 *
	 * @return the default Gson object
	 */
	public static Gson getGson() {
		// Lazily created without synchronization, so concurrent first calls may each build an
		// instance.
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * Get a default {@link Gson} object without html escaping
	 *
	 * @return the default Gson object
	 */
	public static Gson getGsonNoHtmlEscape() {
		if (gsonNoHtmlEscape == null) {
			GsonBuilder gb = new GsonBuilder();
			gb.disableHtmlEscaping();
			gsonNoHtmlEscape = gb.create();
		}
		return gsonNoHtmlEscape;
	}

	/**
	 * 得到在使用的Gson
	 *
	 * @param gson
	 * @return gson is not null gson else getGson()
	 */
	private static Gson getGsonOrDefault(Gson gson) {
		return gson == null ? getGson() : gson;
	}

	/**
	 * 把json字符串转成JAVA对象
	 *
	 * @param json
	 *            json字符串
	 * @param classOfT
	 *            Java对象类型
	 * @return
	 */
	public static <T> T fromJson3(String json, Class<T> classOfT) {
		return fromJson5(null, json, classOfT);
	}

	/**
	 * 把json字符串转成JAVA对象
	 *
	 * @param gson
	 * @param json
	 * @param classOfT
	 * @return
	 */
	public static <T> T fromJson5(Gson gson, String json, Class<T> classOfT) {
		// Null json or null class returns null instead of throwing. Malformed JSON still throws
		// from Gson.
		if (json == null || classOfT == null) {
			return null;
		}
		return getGsonOrDefault(gson).fromJson(json, classOfT);
	}

	/**
	 * 根据json,type 转换
	 *
	 * @param json
	 * @param typeToken
	 * @return
	 */
	public static <T> T fromJson2(String json, TypeToken<T> typeToken) {
		return fromJson4(null, json, typeToken);
	}

	/**
	 * 根据json,type 转换 自定TYPE需要使用 TypeToken 如果需要list请在json的时候就转成list
	 *
	 * @param json
	 * @param typeToken
	 * @return
	 */
	public static <T> T fromJson4(Gson gson, String json, TypeToken<T> typeToken) {
		if (json == null || typeToken == null) {
			return null;
		}
		return getGsonOrDefault(gson).fromJson(json, typeToken.getType());
	}

	/**
	 * 把object转成json字符串
	 *
	 * @param object
	 *            java 对象
	 * @return
	 */
	public static <T> String toJson4(Gson gson, T object) {
		// A null object returns null rather than the JSON text "null".
		if (object == null) {
			return null;
		}
		return getGsonOrDefault(gson).toJson(object);
	}

	/**
	 * 把object转成json字符串
	 *
	 * @param object
	 *            java 对象
	 * @return
	 */
	public static <T> String toJson2(T object) {
		return toJson4(null, object);
	}

	/**
	 * Map 不转义 转成json字符串
	 *
	 * @param object
	 *            java 对象
	 * @return
	 */
	public static String toJson3(Map<String, Object> object) {
		// Unlike toJson4, a null or empty map gives "{}" rather than null.
		if (object == null || object.size() == 0) {
			return "{}";
		}
		return getGsonNoHtmlEscape().toJson(object);
	}

}
