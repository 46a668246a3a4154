// Stand-in for the UnionPay SDK (com.unionpay): starts the stand-in pay screen, which answers
// "cancel" (unpaid) unless a test set another pay_result.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	static volatile String payResult = "cancel";

	/** Test hook: the "pay_result" the next payments report ("success", "fail" or "cancel"). */
	public static void setPayResult(String result) {
		payResult = result;
	}

	public static String payResult() {
		return payResult;
	}

	/** Starts payActivity for request code 10; the result carries extra "pay_result". Returns 0. */
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", orderInfo).putExtra("mode", mode), 10);
		return 0;
	}
}
