/*
 * Checkout screen that pays one order from the account balance or through Alipay, WeChat or
 * UnionPay. On creation it reads the amount, order number, id and pay type from the launch intent,
 * then queries the account; the reply fills in the balance, decides whether balance pay is offered
 * and whether a pay password exists. Confirming sends either a balance-pay request carrying the
 * MD5 of the entered password, or a third-party request whose returned credential is handed to the
 * matching SDK. Every HTTP reply lands in onSuccess or onFailure, which tell requests apart by
 * which request field is non-null and then clear all four. Success from any channel ends in
 * onPaySuccess, which returns RESULT_OK to the caller and finishes.
 */
package com.belvono.help.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.AccountInfo;
import com.belvono.help.beans.PayResult;
import com.belvono.help.beans.ReqPayway;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.BalancePayRequest;
import com.belvono.help.http.request.ThirdPartyPayRequest;
import com.belvono.help.http.request.RewardPayQueryRequest;
import com.belvono.help.http.request.AccountQueryRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.memory.MoneyPasswordInputActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.CurrencyUtils;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.passwordview.GridPasswordView;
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

/**
 * Acts both as click listener for the option rows and the password dialog and as the HTTP callback
 * for every request it sends, so replies to different requests share one pair of handlers.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener,HttpCallback{

    /**
     * Used both to register WXAPI at creation and before each WeChat request, and as the appId of
     * every PayReq.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Amount as a string of cents: it is shown through centsStringToYuan and compared numerically
     * with the integer balance.
     */
    private String totalMoney;
    private String orderNumber;
    /**
     * Sent to RewardPayQueryRequest when the screen resumes after the user left for a payment app.
     */
    private String bangId;
    private RelativeLayout balancePayLayout;

	private TextView pwdErrorText;
	private ProgressBar progressBar;
    public Dialog payPwdDialog;
    private GridPasswordView passwordView;

    /**
     * onSuccess and onFailure decide which reply arrived by checking which of these four is
     * non-null, and clearRequests nulls all of them after every reply.
     */
    ThirdPartyPayRequest payWayRequest;
    BalancePayRequest balancePayRequest;
    AccountQueryRequest accountRequest;
    RewardPayQueryRequest payStatusRequest;
    
	private IWXAPI wxApi;

    private TextView balanceText,moneyText;
    private CheckBox balanceCheckBox,wxPayCheckBox,aliPayCheckBox,unionPayCheckBox;
    /**
     * Channel code: 0 balance, 1 Alipay, 2 WeChat, 4 UnionPay, the same codes used by
     * selectPayType and the confirm button. It starts at balance until the account reply switches
     * it to Alipay.
     */
    private int selectedPayType = 0;

    /**
     * Read from the intent, default 1; it picks the confirm button label and whether leaving asks
     * for confirmation first.
     */
    private int payType = 1;
    /**
     * Counts onResume calls so that the first one, which follows creation, skips the payment
     * status check.
     */
    private int resumeCount = 0;
    //余额
    private int balance = 0;
    //是否有支付密码
    private boolean hasPayPassword = true;

    /**
     * Launches the screen for a result; onPaySuccess answers with RESULT_OK, while backing out
     * returns whatever BaseActivity or finish leaves.
     */
    public static void start(Activity context, int requestCode, String money, String orderNumber, String id, int payType){
        Intent i = new Intent(context, PaymentActivity.class);
        i.putExtra("total_money", money);
        i.putExtra("order_number", orderNumber);
        i.putExtra("bangid", id);
        i.putExtra("pay_type", payType);
        context.startActivityForResult(i,requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // The API is created without an app id and registered immediately after; WeChat responses
        // reach this screen only indirectly through JHDApp's stored BaseResp, checked in onResume.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(WECHAT_APP_ID);
        // initHandler must run before showUpdateDialog because the latter formats totalMoney and
        // reads payType, both filled from the intent here.
        initHandler();
        showUpdateDialog();
        setHeaderTitle(getString(R.string.pay));
    }

    public void showUpdateDialog() {
        Button confirm = (Button) findViewById(R.id.confirm_pay);
        confirm.setOnClickListener(this);
        if (payType == 1){
            confirm.setText(R.string.confirmation_payment);
        }else {
            confirm.setText(R.string.confirmation_payment_praise);
        }
        balancePayLayout = (RelativeLayout)findViewById(R.id.rl_balance_pay);
        balancePayLayout.setOnClickListener(this);
        findViewById(R.id.rl_wxpay).setOnClickListener(this);
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_uppay).setOnClickListener(this);
        balanceCheckBox = (CheckBox) findViewById(R.id.balance_pay_cb);
        wxPayCheckBox = (CheckBox) findViewById(R.id.wxpay_cb);
        aliPayCheckBox = (CheckBox) findViewById(R.id.alipay_cb);
        unionPayCheckBox = (CheckBox) findViewById(R.id.uppay_cb);
        balanceText = (TextView) findViewById(R.id.balance_pay);
        moneyText = (TextView) findViewById(R.id.money);
        // totalMoney is already read or defaulted by initHandler at this point, so the formatter
        // never gets an empty string from this screen.
        moneyText.setText(CurrencyUtils.centsStringToYuan(totalMoney));
    }

    /**
     * Reads the launch extras, then starts the account query whose reply in onSuccess sets
     * balance, hasPayPassword and the default channel; the loading dialog stays up until that
     * reply or failure dismisses it.
     */
    public void initHandler(){
    	Intent intent = getIntent();
    	if(intent != null){
    		totalMoney = intent.getStringExtra("total_money");
    		orderNumber = intent.getStringExtra("order_number");
            bangId = intent.getStringExtra("bangid");
            payType = getIntent().getIntExtra("pay_type",1);
    	}
        // An empty or missing amount becomes "0.0", so the Double.parseDouble comparison in
        // onSuccess always gets a number.
        if(TextUtils.isEmpty(totalMoney)){
            totalMoney = "0.0";
        }

        if(null != loadingDialog){
            loadingDialog.show();
        }
        // Requires a logged-in user, because getCurrentUser is dereferenced without a check.
        accountRequest = new AccountQueryRequest(this, LoginManager.getInstance().getCurrentUser().getId());
        accountRequest.send(HttpConstants.HttpRequestType.get);
    }

    /**
     * Single entry point for all channels; the reply comes back in onSuccess, which uses
     * selectedPayType, not the payway argument, to decide what to do with it.
     */
    public void requestPay(String orderNumber, ReqPayway payway,String password){
        if(null != loadingDialog){
            loadingDialog.show();
        }
        // Relies on ReqPayway's string form being a number: "0" sends a balance payment with the
        // hashed password, anything else is parsed with Integer.parseInt and sent as the
        // third-party channel, and a non-numeric form would throw NumberFormatException.
        if(payway.toString().equals("0")){
            balancePayRequest = new BalancePayRequest(this,orderNumber,password);
            balancePayRequest.send(HttpConstants.HttpRequestType.post);
        }else {
            payWayRequest = new ThirdPartyPayRequest(this,orderNumber, Integer.parseInt(payway.toString()));
            payWayRequest.send(HttpConstants.HttpRequestType.post);
        }
    }

    /**
     * Runs the Alipay SDK's pay call in doInBackground so it stays off the UI thread, and shows
     * the result in onPostExecute, which runs back on the UI thread.
     */
    public void payByAlipay(final String orderInfo) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                PayTask alipay = new PayTask(PaymentActivity.this);
                return  alipay.pay(orderInfo);
            }

            @Override
            protected void onPostExecute(String result) {
                showPayResult(result);
            }

            private void showPayResult(String result) {
                // Only status "9000" counts as paid and finishes the screen; "8000" shows the
                // pay_results_confirmation toast and leaves the screen open, any other status
                // shows pay_fail, and an empty result shows nothing.
                if (!TextUtils.isEmpty(result)) {
                    PayResult payResult = new PayResult(result);
                    if (payResult != null) {
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            ToastUtils.showTopToast(PaymentActivity.this,R.string.pay_success, false, ToastUtils.ToastStatus.OK);
                            onPaySuccess();
                        } else if (TextUtils.equals(payResult.getResultStatus(), "8000")) {
                            ToastUtils.showTopToast(PaymentActivity.this,R.string.pay_results_confirmation, false, ToastUtils.ToastStatus.ERROR);
                        } else {
                            ToastUtils.showTopToast(PaymentActivity.this,R.string.pay_fail, false, ToastUtils.ToastStatus.ERROR);
                        }
                    }
                }
            }
        };

        // From API 11 on, the task runs on a newly created cached thread pool; older versions use
        // the plain execute.
        if(android.os.Build.VERSION.SDK_INT >= 11){
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }else{
            task.execute();
        }
    }

    /**
     * Copies the server credential into a PayReq field by field; optString gives an empty string
     * for any missing key instead of throwing. No result is read here: the outcome is picked up in
     * onResume.
     */
    public void payByWeChat(JSONObject orderInfo){

        PayReq request = new PayReq();
        request.appId = WECHAT_APP_ID;
        request.partnerId = orderInfo.optString("partnerid");
        request.prepayId = orderInfo.optString("prepayid");
        request.packageValue = orderInfo.optString("package_value");
        request.nonceStr = orderInfo.optString("noncestr");
        request.timeStamp = orderInfo.optString("timestamp");
        request.sign = orderInfo.optString("sign");
        wxApi.registerApp(WECHAT_APP_ID);
        wxApi.sendReq(request);
    }

    /**
     * TN comes from the top-level "data" string of the pay reply; the result comes back through
     * onActivityResult's default branch.
     */
    public void payByUnionPay(String TN){
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, TN, "00");
    }

    /**
     * Option rows only change the selection; the confirm button acts on whichever channel is
     * selected, first checking for a pay password or an installed payment app as that channel
     * needs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_wxpay:
                selectPayType(2);
                break;
            case R.id.rl_alipay:
                selectPayType(1);
                break;
            case R.id.rl_uppay:
                selectPayType(4);
                break;
            case R.id.confirm_pay:
            	if(-1 < selectedPayType){
            		switch(selectedPayType){
            		case 0:
            			// Without a pay password, the user is offered the settings screen under
            			// request code 2; when it returns RESULT_OK, onActivityResult marks the
            			// password as set and opens the password dialog.
            			if(!hasPayPassword){
                            showTwoButtonDialog(null, getString(R.string.setting_pay_pwd),getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, getString(R.string.setting),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(PaymentActivity.this, MoneyPasswordInputActivity.class);
                                        intent.putExtra("extras", hasPayPassword);
                                        PaymentActivity.this.startActivityForResult(intent, 2);
                                        dialog.dismiss();
                                    }
                                });
                        }else{
                            showPayPasswordDialog();
                        }
            			break;
            		case 1:
            			// Checks that the Alipay app package is installed before asking the server
            			// for an order, so no request is sent when the app is missing.
            			if(!CommonUtils.isAppInstalled(PaymentActivity.this, "com.eg.android.AlipayGphone")){
            				ToastUtils.showTopToast(PaymentActivity.this, R.string.no_alipay_app, false, ToastUtils.ToastStatus.ERROR);
            			}else{
            				requestPay(orderNumber, ReqPayway.ALI,null);
            			}
            			break;
            		case 2:
                        if(wxApi.isWXAppInstalled()){
                            requestPay(orderNumber, ReqPayway.WEIXIN,null);
                        }else {
                            ToastUtils.showTopToast(PaymentActivity.this, R.string.no_we_chat_app, false, ToastUtils.ToastStatus.ERROR);
                        }
            			break;
            		case 4:
            			requestPay(orderNumber, ReqPayway.UNION,null);
            			break;
            		}
            	}
                break;
            case R.id.rl_balance_pay:
                // Balance can be chosen only when it is non-zero; the account reply also disables
                // this row when the balance is below the amount.
                if (0 != balance){
                    selectPayType(0);
                }
                break;
            // The close button belongs to the password dialog, so passwordView is set whenever
            // this case runs.
            case R.id.close:
            	InputMethodManager imm1 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		        imm1.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
            	if(null != payPwdDialog){
            		payPwdDialog.dismiss();
                	payPwdDialog = null;
            	}
            	break;
            default:
                break;
        }
    }

    /**
     * Keeps exactly one of the four checkboxes checked and stores the matching code; code 3 and
     * any other unknown value leave both the boxes and the selection unchanged.
     */
    public void selectPayType(int type){
        switch (type){
            case 0:
                balanceCheckBox.setChecked(true);
                wxPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                unionPayCheckBox.setChecked(false);
                selectedPayType = 0;
                break;
            case 1:
                balanceCheckBox.setChecked(false);
                wxPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(true);
                unionPayCheckBox.setChecked(false);
                selectedPayType = 1;
                break;
            case 2:
                balanceCheckBox.setChecked(false);
                wxPayCheckBox.setChecked(true);
                aliPayCheckBox.setChecked(false);
                unionPayCheckBox.setChecked(false);
                selectedPayType = 2;
                break;
            case 4:
                balanceCheckBox.setChecked(false);
                wxPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                unionPayCheckBox.setChecked(true);
                selectedPayType = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Request codes 1 and 2 mean the pay-password setup finished, so the dialog opens straight
     * away; any other code with RESULT_OK is read as a UnionPay result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode){
            switch (requestCode){
                case 1:
                case 2:
                    hasPayPassword = true;
                    showPayPasswordDialog();
                    break;
                default:
                    // 银联支付结果
                    if (data != null) {
                        String msg = data.getExtras().getString("pay_result");
                        // Only "success" finishes the screen; "fail" and "cancel" both show
                        // pay_fail, and any other value is ignored.
                        if ("success".equalsIgnoreCase(msg)){
                            onPaySuccess();
                        }else if ("fail".equalsIgnoreCase(msg)){
                            ToastUtils.showTopToast(PaymentActivity.this,R.string.pay_fail, false, ToastUtils.ToastStatus.ERROR);
                        }else if ("cancel".equalsIgnoreCase(msg)){
                            ToastUtils.showTopToast(PaymentActivity.this,R.string.pay_fail, false, ToastUtils.ToastStatus.ERROR);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs on every return to this screen, including coming back from a payment app; a stored
     * WeChat response of type 5 counts as paid, otherwise the server is asked whether the order
     * with bangId is paid.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume, which follows onCreate before any payment has started.
        if(0 != resumeCount){
            // 5: 微信支付回调
            if(null != JHDApp.getInstance().getBaseResp() && 5 == JHDApp.getInstance().getBaseResp().getType()){
                onPaySuccess();
            }else{
                payStatusRequest = new RewardPayQueryRequest(this,bangId);
                payStatusRequest.send(HttpConstants.HttpRequestType.get);
            }
        }
        resumeCount++;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared WeChat response so a later instance of this screen does not see it in
        // onResume and treat its own order as paid.
        JHDApp.getInstance().setBaseResp(null);
        if (wxApi != null){
            wxApi.detach();
        }
    }

    /**
     * Uses the application context for the toast because the activity finishes right after; the
     * empty Intent carries only the RESULT_OK code.
     */
    public void onPaySuccess(){
    	CommonUtils.hideKeyboard(this);
        ToastUtils.showTopToast(JHDApp.getAppContext(),R.string.pay_success, false, ToastUtils.ToastStatus.OK);
        setResult(Activity.RESULT_OK,new Intent());
        finish();
    }

	/**
	 * Builds a new non-cancelable dialog on each call and stores it in payPwdDialog; onSuccess and
	 * the close button later dismiss it and null the field, and the reply branches check that
	 * field before touching the dialog's views.
	 */
	public void showPayPasswordDialog() {

		InputMethodManager imm1 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Forces the keyboard up for the grid, using whatever view currently has focus.
		imm1.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	
		payPwdDialog = new Dialog(this, R.style.MyDialogStyle);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View payView = mInflater.inflate(R.layout.pay_pwd, null);

		payView.findViewById(R.id.close).setOnClickListener(this);
		pwdErrorText = (TextView) payView.findViewById(R.id.pwd_error);
		progressBar = ((ProgressBar) payView.findViewById(R.id.pb));
		progressBar.setVisibility(View.GONE);
		pwdErrorText.setVisibility(View.INVISIBLE);
		passwordView = ((GridPasswordView) payView.findViewById(R.id.password_prompt_edit));
			passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

				@Override
				public void onTextChanged(String paramAnonymousString) {
				}

				// Fires once all digits are entered; without a network connection it only shows a
				// toast and keeps the dialog as it is.
				@Override
				public void onInputFinished(String paramAnonymousString) {
					boolean bool = SocketManager.getInstance().isNetworkConnected();
					if (!bool) {
						Toast.makeText(PaymentActivity.this,getResources().getString(R.string.net_not_connected), Toast.LENGTH_SHORT).show();
						return;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
					// Swaps the grid for the progress bar while the request runs; the 5002 reply
					// and onFailure swap them back and clear the digits.
					passwordView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// Only the MD5 of the typed password is sent, as the balance payment's
					// password.
					requestPay(orderNumber, ReqPayway.BALANCE, MD5Util.calc(passwordView.getPassWord()));
				}
			});
		payPwdDialog.setContentView(payView);
		// The dialog cannot be dismissed by back or an outside tap; the close button is the only
		// way out before a reply arrives.
		payPwdDialog.setCancelable(false);
		payPwdDialog.show();
	}

    /**
     * With payType 1, leaving asks for confirmation and finishes only on "sure"; other pay types
     * fall back to BaseActivity's behaviour.
     */
    @Override
    public void onClickLeft(View left) {
        if (1 == payType){
            showTwoButtonDialog(null, getString(R.string.not_pay_return),getString(R.string.sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }else{
            super.onClickLeft(left);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key, sent to the same confirmation as the header's left button;
        // every other key returns false without calling super.
        if (keyCode == 4) {
            onClickLeft(null);
            return true;
        }
        return false;
    }
	/**
	 * Empty HttpCallback hooks; this screen reacts only to the final success or failure.
	 */
	@Override
	public void onStart3() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/**
	 * Checks the four request fields one after another, so a reply is handled by each branch whose
	 * field is still set, and every field is cleared at the end.
	 */
	@Override
	public void onSuccess(ResponseInfo<String> arg0) {
        if(null != accountRequest){
            if(null != loadingDialog){
                loadingDialog.dismiss();
            }
            if(null != arg0 && 200 == arg0.statusCode && !TextUtils.isEmpty(arg0.result)){
                try {
                    Gson gson = new Gson();
                    Result_Http_Entity result = gson.fromJson(arg0.result, Result_Http_Entity.class);
                    // The body is parsed twice: Gson supplies the success flag, while the raw
                    // "data" object is mapped to AccountInfo; getString throws JSONException when
                    // "data" is absent, which skips the whole update.
                    JSONObject json = new JSONObject(arg0.result);
                    AccountInfo info = gson.fromJson(json.getString("data"), AccountInfo.class);
                    if(result.isSuccess()) {
                        balance = info.getBalance();
                        balanceText.setText(String.format(getResources().getString(R.string.available_balance), CurrencyUtils.centsToYuan(balance)));
                        hasPayPassword = info.getPassword_status();
                        // 余额不足时禁用余额支付
                        if(0 == balance || balance < Double.parseDouble(totalMoney)){
                            balanceCheckBox.setChecked(false);
                            balancePayLayout.setClickable(false);
                            balancePayLayout.setEnabled(false);
                            selectedPayType = 1;
                            selectPayType(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // A bad status or an empty body also falls back to Alipay and shows a load error
                // instead of a balance.
                selectPayType(1);
                balanceText.setText(R.string.load_error);
            }
        }

        if(null != payWayRequest || balancePayRequest != null){
            if(null != loadingDialog){
                loadingDialog.dismiss();
            }

            if(null != arg0 && 200 == arg0.statusCode && !TextUtils.isEmpty(arg0.result)){
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    // A successful reply is routed by the currently selected channel: balance
                    // finishes at once, Alipay and WeChat read a credential object, and UnionPay
                    // uses the "data" field directly as its TN.
                    if(jsonObject.optBoolean("success") ){
                        JSONObject data = jsonObject.optJSONObject("data");
                        switch (selectedPayType){
                            case 0:
                            	if(payPwdDialog != null){
                            		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                	imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
                            		payPwdDialog.dismiss();
                                	payPwdDialog = null;
                            	}
                            	onPaySuccess();
                                break;
                            case 1:
                                // The credential sits under the key "credentia" inside "data";
                                // Alipay uses its order_info string, while WeChat takes the whole
                                // object.
                                JSONObject credential = data.optJSONObject("credentia");
                                payByAlipay(credential.optString("order_info"));
                                break;
                            case 2:
                                JSONObject jsonobject = data.optJSONObject("credentia");
                                payByWeChat(jsonobject);
                                break;
                            case 4:
                                payByUnionPay(jsonObject.optString("data"));
                                break;
                        }
                    }else{
                    	 // Code 60008 shows the insufficient-funds toast, 5010 is handled like a
                    	 // successful payment, 5002 reopens the grid with an error, and any other
                    	 // code closes the password dialog and shows the server's msg, or pay_fail
                    	 // when msg is empty.
                    	 if(jsonObject.optInt("code") == 60008){
                        	 ToastUtils.showTopToast(PaymentActivity.this,R.string.not_sufficient_funds, false, ToastUtils.ToastStatus.ERROR);
                         } else if(jsonObject.optInt("code") == 5010) {
                             onPaySuccess();
                         } else if (jsonObject.optInt("code") == 5002){
                            // 支付密码错误
							if(payPwdDialog != null){
								passwordView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								pwdErrorText.setVisibility(View.VISIBLE);
								pwdErrorText.setText(getString(R.string.pwd_error));
								passwordView.clearPassword();
							}
                         }else{
                             if(payPwdDialog != null){
                                 InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                 imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
                                 payPwdDialog.dismiss();
                                 payPwdDialog = null;
                             }
                             // jsonObject.get throws JSONException when msg is absent, which
                             // reaches the catch below and shows pay_fail there.
                             ToastUtils.showCenterToast(PaymentActivity.this, !TextUtils.isEmpty((String) jsonObject.get("msg"))?(String) jsonObject.get("msg"):getResources().getString(R.string.pay_fail), false, ToastUtils.ToastStatus.ERROR);
                         }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTopToast(PaymentActivity.this,R.string.pay_fail, false, ToastUtils.ToastStatus.ERROR);
                }
            }else{
                ToastUtils.showTopToast(PaymentActivity.this,R.string.pay_fail, false, ToastUtils.ToastStatus.ERROR);
            }
        }

        // Answers the status query sent from onResume; only success with data.is_pay equal to 1
        // finishes the screen, and any other answer leaves it open without a message.
        if(null != payStatusRequest){
            if(null != arg0 && 200 == arg0.statusCode && !TextUtils.isEmpty(arg0.result)){
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    if(jsonObject.optBoolean("success")
                            && 1 == jsonObject.optJSONObject("data").optInt("is_pay")){
                        onPaySuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        clearRequests();
	}

	/**
	 * An account failure falls back to Alipay; a payment failure puts the grid back with the
	 * timeout error if the password dialog is open.
	 */
	@Override
	public void onFailure(HttpException arg0, String arg1) {
		if(null != this.accountRequest){
			if(null != loadingDialog){
				loadingDialog.dismiss();
			}
			selectPayType(1);
		}
        if(null != payWayRequest || null != balancePayRequest){
            if(null != payPwdDialog){
				passwordView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				pwdErrorText.setVisibility(View.VISIBLE);
				pwdErrorText.setText(getString(R.string.pwd_timeout_error));
				passwordView.clearPassword();
            }
            if(null != loadingDialog){
                loadingDialog.dismiss();
            }
        }

        clearRequests();
	}

    /**
     * Called after every reply, success or failure, so a later reply is handled only by the branch
     * of the request created after it.
     */
    private void clearRequests(){
        payWayRequest = null;
        balancePayRequest = null;
        accountRequest = null;
        payStatusRequest = null;
    }
}
