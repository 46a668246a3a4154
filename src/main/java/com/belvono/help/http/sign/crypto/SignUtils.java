/*
 * Signs request parameters as the MD5 of the secret, then each non-null, non-ignored key followed
 * at once by its value in ascending key order, then the secret again, upper-casing the digest
 * string when asked.
 */
package com.belvono.help.http.sign.crypto;

import com.belvono.help.utils.MD5Util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: MD5(secret + 按key排序的 key+value + secret), 忽略 ignoreKeys 和空值
 */
public class SignUtils {

	public static String sign(Map<String, String> params, List<String> ignoreKeys, String secret, boolean upperCase) {
		StringBuilder sb = new StringBuilder(secret);
		// The TreeMap copy sorts keys in natural String order, so for example {b=2, a=1} with
		// secret s hashes "sa1b2s" whatever the order of the caller's map.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() != null && (ignoreKeys == null || !ignoreKeys.contains(e.getKey()))) {
				sb.append(e.getKey()).append(e.getValue());
			}
		}
		String sign = MD5Util.MD5generator(sb.append(secret).toString(), "UTF-8");
		return upperCase ? sign.toUpperCase() : sign;
	}
}
