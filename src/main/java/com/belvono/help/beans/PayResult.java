/*
 * Parses the semicolon-separated result string into three fields and leaves any part that is
 * missing or malformed as null. An empty or null input leaves all three null.
 */
package com.belvono.help.beans;

import android.text.TextUtils;

/**
 * Result string of Alipay's PayTask.pay(): "resultStatus={9000};memo={...};result={...}".
 * resultStatus 9000 = paid, 8000 = being confirmed.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus must be tested before result, because every resultStatus item also
			// starts with "result".
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		// Takes the text between key={ and the last }; e.g. "memo={ok}" with key memo gives "ok",
		// "memo={}" gives "", and an item without the prefix or a closing brace gives null.
		return content.startsWith(prefix) && end >= prefix.length() ? content.substring(prefix.length(), end) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
