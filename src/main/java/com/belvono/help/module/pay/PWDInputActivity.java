/*
 * Sets a new payment password by asking for it twice in a grid input and sending its MD5 hash to
 * the server. A first entry whose hash matches the current user's stored password is rejected. A
 * different second entry sends the user back to the first step, and a matching one is sent only
 * when the socket manager reports a network connection. The activity is its own HTTP callback: on
 * a 200 response with code 0 it marks the local account's password status, returns the hash as the
 * "extras" result with RESULT_OK, and finishes. A failure shows a toast only for the two known
 * network messages.
 */
package com.belvono.help.module.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.AccountInfo;
import com.belvono.help.data.db.table.AccountInfo_Table;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.SetAccountPasswordRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.passwordview.GridPasswordView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PWDInputActivity extends BaseActivity implements HttpCallback {

	private TextView promptText;
	private TextView errorText;
	private GridPasswordView passwordInput;
	/**
	 * Null or empty means the screen is waiting for the first entry; otherwise it holds that entry
	 * in plain text until it is confirmed or reset.
	 */
	private String firstPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_input_page);
		showUpdateDialog();
		initHandler();
	}

	public void showUpdateDialog() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(getCurrentFocus(), 0x02);

		promptText = (TextView) findViewById(R.id.password_prompt_text);
		errorText = (TextView) findViewById(R.id.passwrod_not_equals_again);
		passwordInput = (GridPasswordView) findViewById(R.id.password_prompt_edit);
		passwordInput.requestFocus();
		promptText.setText(getString(R.string.please_pay_passwrod));
		passwordInput.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener(){

			@Override
			public void onPasswordChanged(String closePwd) {
			}

			@Override
			public void onInputFinish(String str) {
				errorText.setVisibility(View.GONE);
				// Two-step flow: entering 123456 stores it and asks again; 123456 again sends the
				// request, while 654321 shows the mismatch error and starts over.
				if (TextUtils.isEmpty(firstPassword)) {
					firstPassword = str;
					// 支付密码不能与登录密码相同
					if (MD5Util.calc(firstPassword).equals(LoginManager.getInstance().getCurrentUser().getPassword())) {
						firstPassword = null;
						passwordInput.clearPassword();
						promptText.setText(getString(R.string.please_pay_passwrod));
						errorText.setVisibility(View.VISIBLE);
						errorText.setText(getString(R.string.password_and_login_password_can_not_be_consistent));
					}
					else{
						promptText.setText(getString(R.string.please_again_pay_passwrod));
						passwordInput.clearPassword();
					}
				} else if (str.equals(firstPassword)) {
					// firstPassword stays set here, so after a no-network toast a later matching
					// entry tries the request again.
					if (SocketManager.getInstance().isNetworkConnected()) {
						// The request receives only the MD5 hash of the entry, and this activity
						// gets the response through onSuccess or onFailure.
						new SetAccountPasswordRequest(PWDInputActivity.this,MD5Util.calc(passwordInput.getPassWord())).send(HttpConstants.HttpRequestType.post);
					}
					else{
						Toast.makeText(PWDInputActivity.this,getResources().getString(R.string.net_not_connected),Toast.LENGTH_SHORT).show();
					}
				} else if (!str.equals(firstPassword)) {
					// A mismatch discards the first entry as well, so both entries must be typed
					// again.
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(getString(R.string.passwrod_not_equals_again));
					promptText.setText(getString(R.string.please_pay_passwrod));
					firstPassword = null;
					passwordInput.clearPassword();
				}
			}
		});
	}
	
	public void initHandler() {
		setTitle(R.string.set_pay_passwrod);
	}

	@Override
	public void onStart3() {
	}
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Only a 200 response with a non-empty body is parsed; anything else leaves the screen as
		// it is.
		if (responseInfo!=null&&responseInfo.statusCode == 200) {
			if (!TextUtils.isEmpty(responseInfo.result)) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					int code = object.optInt("code");
					// Code 0 is the only handled value; any other code keeps the user on this
					// screen with no message.
					switch (code) {
					case 0:
						// The local account record is updated on a BackgroundTask, and the result
						// is returned at once without waiting for that update.
						new BackgroundTask(){
							@Override
							public void runResult() {
								AccountInfo_Table ait = new AccountInfo_Table();
								AccountInfo currentAccount = ait.getLoginInformation();
								currentAccount.setPassword_status_v2(1);
								ait.update(currentAccount);
							}}.startTask();
						Intent intent = new Intent();
						// The caller gets the same MD5 hash that was sent, never the plain entry.
						intent.putExtra("extras", MD5Util.calc(passwordInput.getPassWord()));
						setResult(RESULT_OK,intent);
						finish();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onFailure(HttpException error, String msg) {
		// Only these two network messages produce a toast; any other failure is ignored.
		if (msg.equals(JHDApp.getAppContext().getString(R.string.network_error)) || msg.equals(JHDApp.getAppContext().getString(R.string.bad_network))) {
			ToastUtils.showTopToast(JHDApp.getAppContext(),msg + " ",false,ToastUtils.ToastStatus.ERROR);
		}
	}
}
