package com.belvono.help.utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

@SuppressWarnings("serial")
public class MD5Util implements Serializable {
	/**
	 * An empty or blank charset uses the platform default. Any exception, including a null source
	 * or an unknown charset, is printed, and "" is returned.
	 */
	private static String digest(String sourceString, boolean is32bit, String charset) {
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			if (hasText(charset)) {
				md5.update(sourceString.getBytes(charset));
			} else {
				md5.update(sourceString.getBytes());
			}
			// A 16-byte digest with an empty delimiter gives 32 lowercase hex characters.
			String MD5String = toHexAscii(md5.digest(), "");
			// The 16-character form is characters 8 to 23 of the 32-character form, i.e. digest
			// bytes 4 to 11.
			result = is32bit ? MD5String : MD5String.substring(8, 8 + 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 返回32位加密字符串
	 * 
	 * @param sourceString
	 * @return
	 */
	public final static String MD5generator(String sourceString) {
		return digest(sourceString, true, "");
	}

	public final static String MD5generator(String sourceString, String charset) {
		return digest(sourceString, true, charset);
	}

	/**
	 * 返回16位加密字符串
	 * 
	 * @param sourceString
	 * @param charset
	 * @return
	 */
	public final static String MD5generator16Bit(String sourceString, String charset) {
		return digest(sourceString, false, charset);
	}

	/**
	 * 返回16位加密字符串
	 * 
	 * @param sourceString
	 * @return
	 */
	public final static String MD5generator16Bit(String sourceString) {
		return digest(sourceString, false, "");
	}

	/**
	 * 标准java实现md5加密
	 * 
	 * @param s
	 * @return
	 */
	public final static String calc(String s) {
		try {
			byte[] btInput = s.getBytes("utf-8");
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();

			// 把密文转换成十六进制的字符串形式
			StringBuffer res = new StringBuffer("");
			for (int i = 0; i < md.length; i++) {
				int val = md[i];
				// Maps the signed byte to 0..255, e.g. -1 becomes 255, giving "ff".
				if (val < 0) {
					val += 256;
				}
				// Pads single-digit values, e.g. 10 becomes "0a", so every byte takes two
				// characters.
				if (val < 16) {
					res.append("0");
				}
				res.append(Integer.toHexString(val));
			}
			mdInst.reset();
			return res.toString().toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("系统加密异常" + e);
		} catch (UnsupportedEncodingException e) {
			System.out.println("系统加密异常编码" + e);
		}
		return null;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		String sourceString = "sample@mail.example";
		System.out.println("===32位：" + MD5generator(sourceString));
		System.out.println("===16位：" + MD5generator16Bit(sourceString));
		String md5 = calc(sourceString);
		System.out.println("===标准MD5：" + md5);
	}

	/**
	 * Check whether the given {@code String} contains actual <em>text</em>. More specifically,
	 * this method returns {@code true} if the {@code String} is not {@code null}, its length
	 * is greater than 0, and it contains at least one non-whitespace character.
	 * <p/>
	 * <p>
	 * 
	 * <pre class="code">
	 * hasText(null) = false
	 * hasText(&quot;&quot;) = false
	 * hasText(&quot; &quot;) = false
	 * hasText(&quot;12345&quot;) = true
	 * hasText(&quot; 12345 &quot;) = true
	 * </pre>
	 * 
	 * 
	 * @param str
	 *            the {@code String} to check (may be {@code null})
	 * @return {@code true} if the {@code String} is not {@code null}, its length is greater
	 *         than 0, and it does not contain whitespace only
	 * @see Character#isWhitespace
	 */
	public static boolean hasText(String str) {
		if (hasLength(str)) {
			int strLen = str.length();
			for (int i = 0; i < strLen; i++) {
				if (!Character.isWhitespace(str.charAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasLength(String str) {
		return (str != null && str.length() > 0);
	}

	/**
	 * The delimiter goes only between bytes, never after the last one. An empty array gives "".
	 */
	public static String toHexAscii(byte[] bytes, String delimiter) {
		StringBuilder hexStr = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			hexStr.append(toHexAscii(bytes[i]));
			if (i < bytes.length - 1)
				hexStr.append(delimiter);
		}
		return hexStr.toString();
	}

	public static String toHexAscii(byte b) {
		// toHexString sign-extends negative bytes: (byte)-1 gives "ffffffff", trimmed to "ff". 5
		// gives "5", padded to "05".
		return paddingToFixedString(Integer.toHexString(b), '0', 2, true);
	}

	public static String paddingToFixedString(String input, char c, int len, boolean left) {
		// Longer input keeps its rightmost len characters.
		if (input.length() > len) {
			return input.substring(input.length() - len);
		} else if (input.length() == len) {
			return input;
		} else {
			return fill(input, c, len - input.length(), left);
		}
	}

	/**
	 * count must be zero or more. A negative count throws NegativeArraySizeException.
	 */
	public static String fill(String target, char fill, int count, boolean left) {
		StringBuilder sb = new StringBuilder(target);
		char fillArr[] = new char[count];
		Arrays.fill(fillArr, fill);
		if (left) {
			sb.insert(0, fillArr);
		} else {
			sb.append(fillArr);
		}
		return sb.toString();
	}
}
