/*
 * Resets the payment password in two network steps that both report to this activity as
 * HttpCallback. getVerifyCode checks the phone, starts a 60-second countdown on its button and
 * sends a SendVerCodeRequest with purpose "MQ-PAY-FINDPWD". nextBtnClick checks the phone, a
 * password of at least 6 characters and a non-empty code, then sends a FindAccountPasswordRequest
 * carrying the MD5 of the password. onSuccess tells the two responses apart by which request field
 * is set, and clears both fields after each response. A successful reset passes the returned token
 * to MoneyPasswordInputActivity; this activity finishes when that one reports state true.
 */
package com.belvono.help.module.my.memory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.FindAccountPasswordRequest;
import com.belvono.help.http.request.SendVerCodeRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 找回支付密碼
 * 
 */
public class ForgetPayPasswordActivity extends BaseActivity implements TextWatcher, HttpCallback {
	@ViewInject(R.id.phone_number_edit)
	EditText phoneEditText;
	@ViewInject(R.id.password_editText)
	EditText passwordEditText;
	@ViewInject(R.id.verify_code)
	EditText verifyCodeEditText;
	@ViewInject(R.id.show_password_image)
	ImageView showPasswordImage;
	@ViewInject(R.id.next_btn)
	Button nextButton;
	@ViewInject(R.id.get_number_code)
	private static Button verifyCodeButton;
	@ViewInject(R.id.btn_progress)
	View progressView;
	/**
	 * Seconds left on the code button; the resting value is 60. The tick handler, resetCountdown
	 * and onDestroy each set it back to 60.
	 */
	private static int countdownSeconds = 60;

	SendVerCodeRequest sendCodeRequest;// 发送手机验证码
	FindAccountPasswordRequest resetPasswordRequest;// 确定修改支付密码
	/**
	 * The "data" string from a successful reset response, forwarded as the "token" extra.
	 */
	String verifyToken;

	Handler countdownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_password);
		setHeaderTitle(getString(R.string.find_pay_passwrod));
		ViewUtils.inject(this);
		// Created before any click handler can post tick messages to it.
		initCountdownHandler();
		// When the logged-in user has a phone number, it is filled in and locked. isFormValid then
		// skips the format check for the phone.
		if (LoginManager.getInstance().getCurrentUser().getMobilePhone() != null) {
			phoneEditText.setText(LoginManager.getInstance().getCurrentUser().getMobilePhone());
			phoneEditText.setEnabled(false);
		}
		passwordEditText.addTextChangedListener(this);
		verifyCodeEditText.addTextChangedListener(this);
		// Losing focus with fewer than 6 characters only warns; it does not block editing or
		// submission.
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (passwordEditText.getText().toString().length() < 6) {
						ToastUtils.showCenterToast(context, getString(R.string.password_min_sex_number) + " ",
								true, ToastUtils.ToastStatus.ERROR);
					}
				}

			}
		});

	}
	

	@OnClick(R.id.show_password_image)
	public void checkBoxOnClick(View view) {
		// The cursor position is read before the input type changes and restored afterwards, so
		// the caret stays where the user left it.
		int pos = passwordEditText.getSelectionStart();
		showPasswordImage.setSelected(!showPasswordImage.isSelected());
		if (showPasswordImage.isSelected()) {
			passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		passwordEditText.setSelection(pos);
	}

	private void initCountdownHandler() {
		// Message 1 is one tick: it decrements the counter and reposts itself after 1000 ms.
		// Starting at 60, the first tick shows 59 and the 60th shows 0. The next tick drops the
		// counter to -1, restores the button and resets the counter to 60, so the button stays
		// locked for about a minute.
		countdownHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					countdownSeconds--;
					if (countdownSeconds < 0) {
						countdownHandler.removeMessages(1);
						verifyCodeButton.setBackgroundResource(R.drawable.click_get_verify_code);
						verifyCodeButton.setText("");
						verifyCodeButton.setEnabled(true);
						countdownSeconds = 60;
					} else {
						verifyCodeButton.setBackgroundResource(R.drawable.verify_code_time);
						verifyCodeButton.setText(countdownSeconds + "");
						verifyCodeButton.setEnabled(false);
						countdownHandler.sendEmptyMessageDelayed(1, 1000);
					}
					break;
				default:
					break;
				}
			}

		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		countdownSeconds = 60;
		countdownHandler.removeMessages(1);
		countdownHandler = null;
	}

	/**
	 * Stops pending ticks and unlocks the button at once. It is used when sending the code is
	 * rejected and on every request failure.
	 */
	private void resetCountdown() {
		if (countdownHandler != null) {
			countdownHandler.removeMessages(1);
		}
		verifyCodeButton.setBackgroundResource(R.drawable.click_get_verify_code);
		verifyCodeButton.setText("");
		verifyCodeButton.setEnabled(true);
		countdownSeconds = 60;
	}

	/**
	 * The checkbox and the image share one toggle, so both stay in the same state.
	 */
	@OnClick(R.id.show_password_checkbox)
	public void showPasswordClick(View view) {
		checkBoxOnClick(view);
	}

	/**
	 * 验证手机号码是否输入正确
	 */
	private boolean validatePhone() {

		String phone = phoneEditText.getText().toString();
		// The mobile-number check runs first, and an empty string is checked again afterwards.
		// Each failing case shows a toast and returns false.
		if (!CommonUtils.isMobileNumber(phone)) {

			ToastUtils.showCenterToast(context, getString(R.string.verify_phone_error_desc) + " ", true,
					ToastUtils.ToastStatus.ERROR);
			return false;
		}
		if (phone == null || phone.equals("")) {
			ToastUtils.showCenterToast(context, getString(R.string.verify_phone_error_desc) + " ", true,
					ToastUtils.ToastStatus.ERROR);
			return false;
		}

		return true;

	}

	/**
	 * 获取验证码
	 */
	@OnClick(R.id.get_number_code)
	public void getVerifyCode(View view) {
		String phone = phoneEditText.getText().toString();
		if (!validatePhone()) {
			return;
		}
		// The countdown starts immediately (0 ms delay) before the request is sent, so the button
		// is locked while waiting. resetCountdown undoes this if the request fails.
		countdownHandler.sendEmptyMessageDelayed(1, 0);
		sendCodeRequest = new SendVerCodeRequest(this, phone, "MQ-PAY-FINDPWD");
		sendCodeRequest.send(sendCodeRequest.requestType);
	}

	/**
	 * 下一步的点击事件
	 */
	@OnClick(R.id.next_btn)
	public void nextBtnClick(View view) {
		// A visible progress view marks a reset request as in flight. It is shown after the
		// request is sent and hidden in onSuccess's finally block or in onFailure.
		if (progressView.getVisibility() == View.VISIBLE) {
			LogUtils.logInfo("不能点击了。。。。。已经在查找中了。。");
			return;
		}

		if (validatePhone()) {
			if (!validatePhone()) {
				ToastUtils.showCenterToast(context, getString(R.string.verify_phone_error_desc) + " ", true,
						ToastUtils.ToastStatus.ERROR);
				return;
			} else {
				String password = passwordEditText.getText().toString();
				// The same 6-character minimum as the focus warning and isFormValid.
				if (password == null || password.equals("") || password.length() < 6) {
					ToastUtils.showCenterToast(context, getString(R.string.password_min_sex_number) + " ", true,
							ToastUtils.ToastStatus.ERROR);
					return;
				}
				String verifyCode = verifyCodeEditText.getText().toString();
				if (TextUtils.isEmpty(verifyCode)) {
					ToastUtils.showCenterToast(context, getString(R.string.please_verify_code) + " ", true,
							ToastUtils.ToastStatus.ERROR);
					return;
				}
				// Only the MD5 hash of the password and the code are given to the request.
				resetPasswordRequest = new FindAccountPasswordRequest(this, MD5Util.calc(password), verifyCode);
				resetPasswordRequest.send(resetPasswordRequest.requestType);
				progressView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Result_Http_Entity result_Http_Entity = new Gson().fromJson(responseInfo.result, Result_Http_Entity.class);

		try {
			// The request fields show which request answered; the code request is checked first.
			if (sendCodeRequest != null) {
				if (result_Http_Entity.isSuccess()) {
					ToastUtils.showCenterToast(context, getString(R.string.send_verfi_code_success) + " ", true,
							ToastUtils.ToastStatus.OK);
				} else {

					// A rejected code send unlocks the button straight away, so the user can ask
					// again without waiting out the countdown.
					resetCountdown();
					ToastUtils.showCenterToast(context, result_Http_Entity.msg + " ", true, ToastUtils.ToastStatus.ERROR);
				}

			} else if (resetPasswordRequest != null) {
				if (result_Http_Entity.isSuccess()) {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					verifyToken = jsonObject.getString("data");
					// The token and mode 2 are passed as extras. Request code 1000 is matched in
					// onActivityResult.
					Intent intent = new Intent(this, MoneyPasswordInputActivity.class);
					intent.putExtra("mode", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("token", verifyToken);
					startActivityForResult(intent, 1000);
				} else {

					ToastUtils.showCenterToast(context, result_Http_Entity.msg + " ", true, ToastUtils.ToastStatus.ERROR);

				}
			} else {

				ToastUtils.showCenterToast(context, result_Http_Entity.msg + " ", true, ToastUtils.ToastStatus.ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception: it always hides the progress view and empties both
			// request fields, ready for the next click.
			progressView.setVisibility(View.GONE);
			clearRequests();
		}

	}

	private void clearRequests() {

		sendCodeRequest = null;
		resetPasswordRequest = null;
	}

	@Override
	public void onFailure(HttpException e, final String s) {
		// Posted through the view's message queue rather than set directly.
		progressView.post(new Runnable() {
			@Override
			public void run() {

				progressView.setVisibility(View.GONE);
			}
		});
		resetCountdown();

		// Any failure clears the request fields.
		if (s.equals(getString(R.string.network_error)) || s.equals(getString(R.string.bad_network))) {
			ToastUtils.showTopToast(context, s + " ", false, ToastUtils.ToastStatus.ERROR);
		} else {
			ToastUtils.showCenterToast(context, s + " ", true, ToastUtils.ToastStatus.ERROR);
		}
		clearRequests();
	}

	@Override
	public void onStart3() {

	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes only when the returned intent carries state true. A missing intent or false
		// keeps this screen open for another try.
		if (requestCode == 1000) {

			if (data != null) {
				if (data.getBooleanExtra("state", false)) {
					finish();
				}
			}

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * The password and code fields share this watcher, but only the password is rewritten,
	 * replaced by CommonUtils.removeNonAlphanumeric's result whenever the two differ. The
	 * resulting setText fires the watcher again; the second pass finds them equal and stops.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = passwordEditText.getText().toString();
		String reg = CommonUtils.removeNonAlphanumeric(str.toString());
		if (!str.equals(reg)) {
			{
				passwordEditText.setText(reg);
				passwordEditText.setSelection(reg.length());
			}
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit of the password or code, so the next button always reflects
		// isFormValid.
		if (isFormValid()) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}

	}

	/**
	 * Requires a password and a code of at least 6 characters each, and a phone that is either
	 * locked or passes isMobileNumber. For example, password "abc123" with code "12345" gives
	 * false, because the code has only 5 characters.
	 */
	private boolean isFormValid() {
		return passwordEditText.getText().toString().length() >= 6
				&& verifyCodeEditText.getText().toString().length() >= 6
				&& (!phoneEditText.isEnabled() || CommonUtils.isMobileNumber(phoneEditText.getText().toString()));

	}
}
