// Stand-in for the UnionPay SDK (com.unionpay.uppay.PayActivity): makes no payment and closes at
// once with RESULT_OK and extra "pay_result" (default "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.payResult()));
		finish();
	}
}
