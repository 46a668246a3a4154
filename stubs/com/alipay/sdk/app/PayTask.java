// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): no payment is made; pay() answers
// "cancelled by the user" (6001) in Alipay's result format unless a test set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String status = "6001";

	/** Test hook: the resultStatus the next pay() calls report (e.g. "9000" paid, "8000" confirming). */
	public static void setResultStatus(String resultStatus) {
		status = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String s = status;
		return "resultStatus={" + s + "};memo={" + ("9000".equals(s) ? "" : "用户取消") + "};result={}";
	}
}
