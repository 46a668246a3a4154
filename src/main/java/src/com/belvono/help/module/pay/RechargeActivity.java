/*
 * Lets the user enter a recharge amount, pick WeChat, Alipay or UnionPay, and hand the payment to
 * that channel's SDK. Edits to the amount field are trimmed as they happen, and the confirm button
 * is enabled only for positive amounts up to 10000. Confirming sends a RechargeRequest. Its
 * callbacks, onSuccess and onFailure, read the shared payType field to decide whether wxPay,
 * aliPay or unionPay handles the server's reply. Every success path ends in initHandler, which
 * returns RESULT_OK to the caller: WeChat through the stored response checked in onResume, Alipay
 * through the async task, and UnionPay through onActivityResult.
 */
package com.belvono.help.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.PayResult;
import com.belvono.help.beans.ReqPayway;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.RechargeRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener,HttpCallback{
	private IWXAPI wxApi;
	private EditText moneyEdit;
	private CheckBox wxCheckBox;
	private CheckBox alipayCheckBox;
	private CheckBox unionPayCheckBox;
	private Button confirmButton;
	/**
	 * Holds the selected channel. It starts at 2, so WeChat is used if no row is tapped, and
	 * onSuccess reads it again to choose the SDK call.
	 */
	private int payType = 2;

	/**
	 * Started for a result so the caller learns of a completed recharge through the RESULT_OK set
	 * in initHandler.
	 */
	public static void start(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, RechargeActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jhd_wallet);
		// Created once here and reused by the install check in onClick and by wxPay.
		wxApi = WXAPIFactory.createWXAPI(RechargeActivity.this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Only binds views and listeners, so it must run after setContentView.
		showUpdateDialog();
	}

	public void showUpdateDialog() {
	    moneyEdit = (EditText) findViewById(R.id.money);
		confirmButton = (Button) findViewById(R.id.confirm_pay);
		confirmButton.setOnClickListener(this);
		// Starts disabled because the field is empty; afterTextChanged turns it on once the text
		// is a valid amount.
		confirmButton.setEnabled(false);
		findViewById(R.id.rl_wxpay).setOnClickListener(this);
		findViewById(R.id.rl_alipay).setOnClickListener(this);
		findViewById(R.id.rl_uppay).setOnClickListener(this);
		setTitle(R.string.recharge);
		wxCheckBox = (CheckBox) findViewById(R.id.wxpay_cb);
		alipayCheckBox = (CheckBox) findViewById(R.id.alipay_cb);
		unionPayCheckBox = (CheckBox) findViewById(R.id.uppay_cb);
		moneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				Editable editable = moneyEdit.getText();
				int len = editable.length();
				// A lone leading dot is cleared at once, so the text never starts with '.'.
				if (len == 1 && sequence.charAt(0) == '.') {
				    moneyEdit.setText(null);
				    return;
				}
				// The scan stops at the first dot, so only digits before that dot count toward the
				// whole-number limit.
				for (int i = 0; i < len; i++) {
					if (sequence.charAt(i) == '.') {
						// Keeps at most two digits after the dot. For "12.345", i is 2 and 5-2-1 =
						// 3 > 2, so the text becomes substring(0, 5) = "12.34" and the cursor is
						// clamped to the new length.
						if (len-i-1>2) {
							int selEndIndex = Selection.getSelectionEnd(editable);
							String str = editable.toString();
							String newStr = str.substring(0, i + 3);
							// setText fires this watcher again with the shorter text, which then
							// passes the checks and changes nothing.
							moneyEdit.setText(newStr);
							editable = moneyEdit.getText();
							int newLen = editable.length();
							if (selEndIndex > newLen) {
								selEndIndex = editable.length();
							}
							Selection.setSelection(editable, selEndIndex);
						}
						break;
					} else if (i >= 4) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						String newStr = str.substring(0, i)+ str.substring(i + 1, len);
						moneyEdit.setText(newStr);
						editable = moneyEdit.getText();
						// If the old cursor now lies past the shortened text, it is moved to index
						// 4, the end of the kept digits.
						if (selEndIndex > editable.length())
							Selection.setSelection(editable, 4);
						break;
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text and a lone dot are tested first, so parseDouble never sees them.
				// After that the amount must satisfy 0 < value ≤ 10000, so "0.01" enables the
				// button while "0" or "0.00" keeps it disabled.
				if (TextUtils.isEmpty(editable) || ".".equals(editable.toString())||
				        Double.parseDouble(moneyEdit.getText().toString())<=0 || Double.parseDouble(moneyEdit.getText().toString())>10000) {
				    confirmButton.setEnabled(false);
				} else {
				    confirmButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 5: response type of a WeChat pay request
		if (JHDApp.getInstance().getBaseResp() != null && JHDApp.getInstance().getBaseResp().getType() == 5) {
			initHandler();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the stored response keeps a later recharge screen from finishing on its first
		// onResume.
		JHDApp.getInstance().setBaseResp(null);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 微信支付
		case R.id.rl_wxpay:
			selectPayWay(2);
			break;
		// 支付宝支付
		case R.id.rl_alipay:
			selectPayWay(3);
			break;
		case R.id.rl_uppay:
			selectPayWay(4);
			break;
		case R.id.confirm_pay:
			// WeChat and Alipay first check that their apps are installed, and show an error toast
			// instead of sending if they are not. UnionPay is sent without a check.
			if (payType > 0) {
				switch (payType) {
				case 2:
					if (wxApi.isWXAppInstalled()) {
						recharge(moneyEdit.getText().toString(), ReqPayway.WEIXIN);
					} else {
						ToastUtils.showTopToast(RechargeActivity.this, R.string.no_we_chat_app, false, ToastStatus.ERROR);
					}
					break;
				case 3:
					if (!CommonUtils.isAppInstalled(RechargeActivity.this, "com.eg.android.AlipayGphone")) {
						ToastUtils.showTopToast(RechargeActivity.this, R.string.no_alipay_app, false, ToastStatus.ERROR);
					} else {
						recharge(moneyEdit.getText().toString(), ReqPayway.ALI);
					}
					break;
				case 4:
					recharge(moneyEdit.getText().toString(), ReqPayway.UNION);
					break;
				}
			}
			break;
		}
	}

	/**
	 * Checks only the chosen channel's box and records it in payType. Way 1 clears all three
	 * boxes, and values outside 1 to 4 change nothing.
	 */
	public void selectPayWay(int way) {
		switch (way) {
		
		case 1:
			wxCheckBox.setChecked(false);
			alipayCheckBox.setChecked(false);
			unionPayCheckBox.setChecked(false);
			payType = 1;
			break;
		case 2:
			wxCheckBox.setChecked(true);
			alipayCheckBox.setChecked(false);
			unionPayCheckBox.setChecked(false);
			payType = 2;
			break;
		case 3:
			wxCheckBox.setChecked(false);
			alipayCheckBox.setChecked(true);
			unionPayCheckBox.setChecked(false);

			payType = 3;
			break;
		case 4:
			wxCheckBox.setChecked(false);
			alipayCheckBox.setChecked(false);
			unionPayCheckBox.setChecked(true);

			payType = 4;
			break;

		}
	}

	public void recharge(String amount, ReqPayway payWay) {
		// The dialog is shown for every channel except 1, and it is dismissed in onSuccess or
		// onFailure.
		if (payType!=1 && loadingDialog != null) {
		    loadingDialog.show();
		}
		// Integer.parseInt needs payWay's string form to be numeric, or it throws
		// NumberFormatException. Valid amount text is guaranteed only by the button's enabled
		// state.
		RechargeRequest req = new RechargeRequest(this, Double.valueOf(amount), Integer.parseInt(payWay.toString()));
		// Passing this activity as the callback routes the reply to onSuccess or onFailure.
		req.send(HttpConstants.HttpRequestType.post);
	}

	public void aliPay(final String strInfo) {
		// PayTask.pay blocks, so it runs in doInBackground, and its result is handled on the UI
		// thread in onPostExecute.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				PayTask aliPay = new PayTask(RechargeActivity.this);
				return aliPay.pay(strInfo);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					PayResult reg = new PayResult(result);
					if (reg != null) {
						// "9000" finishes as a success, "8000" shows the pay_results_confirmation
						// toast, and any other status shows pay_fail. An empty result shows
						// nothing.
						if (TextUtils.equals(reg.getResultStatus(), "9000")) {
							ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_success, false, ToastStatus.OK);
							initHandler();
						} else if (TextUtils.equals(reg.getResultStatus(), "8000")) {
							ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_results_confirmation, false, ToastStatus.ERROR);
						} else {
							ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_fail, false, ToastStatus.ERROR);
						}
					}
				}
			};
		};

		// On API 11 and later the task runs on a new cached pool instead of the default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			task.execute();
		}
	}

	/**
	 * Copies the server's prepay fields from the "data" object into a PayReq; optString yields ""
	 * for any missing key. The outcome comes back through the app-wide response that onResume
	 * checks.
	 */
	public void wxPay(JSONObject json) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = json.optString("partnerid");
		req.prepayId = json.optString("prepayid");
		req.packageValue = json.optString("package_value");
		req.nonceStr = json.optString("noncestr");
		req.timeStamp = json.optString("timestamp");
		req.sign = json.optString("sign");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(req);
	}

	public void unionPay(String tn) {
		// The payment outcome returns through onActivityResult as the "pay_result" extra.
		UPPayAssistEx.startPayByJAR(RechargeActivity.this,PayActivity.class, null, null,tn, "00");
	}


	/**
	 * Shared success exit: shows a toast, sets RESULT_OK with an empty Intent, and closes the
	 * screen.
	 */
	public void initHandler() {
		ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_success, false, ToastStatus.OK);
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	};

	/**
	 * 银联支付  结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with data is inspected. "fail" and "cancel" both show the failure toast,
		// while other values leave the screen open silently.
		if (Activity.RESULT_OK == resultCode) {
			if (data != null) {
				String str = data.getExtras().getString("pay_result");
				if ("success".equalsIgnoreCase(str)) {
					initHandler();
				} else if ("fail".equalsIgnoreCase(str)) {
					ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_fail, false, ToastStatus.ERROR);
				} else if ("cancel".equalsIgnoreCase(str)) {
					ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_fail, false, ToastStatus.ERROR);
				}
			}
		}

	}

	@Override
	public void onStart3() {
	    
	}

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // The dialog is dismissed before any branching, so it never stays up after a reply.
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        if (responseInfo != null && responseInfo.statusCode == 200 && !TextUtils.isEmpty(responseInfo.result)) {
            try {
                JSONObject reinfo = new JSONObject(responseInfo.result);
                // Codes 0 and 60009 both go on to the SDK picked by payType at reply time. WeChat
                // reads "data" as an object, while Alipay and UnionPay read it as a string. Other
                // codes show a toast: 60008 shows not_sufficient_funds, 60007 shows the server's
                // msg centred, and anything else shows pay_fail.
                if (reinfo.optInt("code") ==  0 || reinfo.optInt("code") == 60009) {
                    switch (payType) {
                    case 2:
                        wxPay(reinfo.optJSONObject("data"));
                        break;
                    case 3:
                        aliPay(reinfo.optString("data"));
                        break;
                    case 4:
                        unionPay(reinfo.optString("data"));
                        break;

                    }
                } else if(reinfo.optInt("code")==60008) {
                    ToastUtils.showTopToast(RechargeActivity.this, R.string.not_sufficient_funds, false, ToastStatus.ERROR);
                }else if(reinfo.optInt("code")==60007) {
                    ToastUtils.showCenterToast(RechargeActivity.this, reinfo.optString("msg"), false, ToastStatus.ERROR);
                }else {
                    ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_fail, false, ToastStatus.ERROR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_fail, false, ToastStatus.ERROR);
            }
        } else {
            ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_fail, false, ToastStatus.ERROR);
        }
    }
    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        
    }
    @Override
    public void onFailure(HttpException error, String msg) {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        // Messages equal to either network string are shown as they are, using the app context;
        // any other message is replaced by pay_fail.
        if (msg.equals(JHDApp.getAppContext().getString(R.string.network_error))||msg.equals(JHDApp.getAppContext().getString(R.string.bad_network))) {
            ToastUtils.showTopToast(JHDApp.getAppContext(), msg + " ",false, ToastStatus.ERROR);
        } else {
            ToastUtils.showTopToast(RechargeActivity.this, R.string.pay_fail, false, ToastStatus.ERROR);
        }
    }
    
    /**
     * Limits the decimals in the existing text. For dest "1.2", dValue is "2" and diff = 1+1-2 =
     * 0, so null keeps the input. For dest "1.23", diff is 1, so a one-character source is cut to
     * an empty sequence and dropped.
     */
    InputFilter decimalFilter=new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
            CharSequence returnStr = null;
            // An empty source, as in a deletion, skips the check, and the null return accepts the
            // change unmodified.
            if (!"".equals(source.toString())) {
                String destStr = dest.toString();
                String[] split = destStr.split("\\.");
                if (split.length > 1) {
                    String dValue = split[1];
                    int diff = dValue.length() + 1 - 2;
                    if (diff > 0) {
                        returnStr = source.subSequence(start, end - diff);
                    }
                }
            }
            return returnStr;
        }
    };

}
