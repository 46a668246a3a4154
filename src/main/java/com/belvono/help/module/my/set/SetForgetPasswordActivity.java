/*
 * Runs the password reset screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password. Requesting a code validates the phone, starts a countdown
 * on the code button and sends the request through a LoginPresenter, resetting the button if the
 * request fails. Each text change filters the password to letters and digits and schedules a
 * BackgroundTask that posts message 2 to timerHandler, which enables the next button only when all
 * fields pass. Message 1 drives the countdown, held in the static countdownSeconds and put back to
 * 60 by resetCodeButton, onDestroy and the countdown's own expiry.
 */
package com.belvono.help.module.my.set;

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
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.User;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.presenter.LoginPresenter;
import com.belvono.help.module.login_register.presenter.LoginResultCallback;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.belvono.help.module.my.helper.LogoutCallback;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改用户密码
 */

public class SetForgetPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		View.OnFocusChangeListener {

	@ViewInject(R.id.show_password_checkbox)
	private ImageView showPasswordCheckbox;

	@ViewInject(R.id.password_editText)
	private EditText passwordEdit;

	@ViewInject(R.id.phone_number_edit)
	private EditText phoneEdit;

	@ViewInject(R.id.verify_code)
	private static EditText verifyCodeEdit;

	@ViewInject(R.id.next_btn)
	private static Button nextButton;

	@ViewInject(R.id.get_number_code)
	private static Button getCodeButton;

	@ViewInject(R.id.btn_progress)
	View progressView;

	/**
	 * Read from the "editPassword" intent extra in onCreate; when true, a successful change also
	 * logs the user out and sends them to the login screen.
	 */
	boolean editPasswordMode = false;// true 为编辑密码

	/**
	 * 倒计时 (秒)
	 */
	private static int countdownSeconds = 60;

	/**
	 * Replaced by a new presenter on every code request and every submission; its callbacks carry
	 * the UI updates.
	 */
	LoginPresenter request;
	/**
	 * Carries message 1 for the countdown tick and message 2 for the next button's enabled state;
	 * set to null in onDestroy, after which resetCodeButton and the validation task skip it.
	 */
	Handler timerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_forget_password);

		ViewUtils.inject(this);
		setHeaderTitle(getString(R.string.forget_password));

		// Listeners are attached before the phone text is filled in below, so a prefilled number
		// also passes through the text watcher and schedules the first enable check.
		initListeners();
		initHandler();
		this.editPasswordMode = getIntent().getBooleanExtra("editPassword", false);
		String phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			this.phoneEdit.setText(phone);
		}
		// setOnClickListener replaces whatever click listener a view held, so from here both
		// buttons' clicks go through onClick at the end of the class.
		this.nextButton.setOnClickListener(this);
		this.getCodeButton.setOnClickListener(this);
	}

	@Override
	public void onClickLeft(View view) {
		// Stops any running countdown and re-enables the code button before leaving.
		resetCodeButton();
		super.onClickLeft(view);
	}

	private void initListeners() {
		phoneEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);
		phoneEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);
		verifyCodeEdit.addTextChangedListener(this);
		showPasswordCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image's selected state is the show-password flag; each tap flips it and
				// picks the matching input type.
				showPasswordCheckbox.setSelected(!showPasswordCheckbox.isSelected());
				// 记录光标
				int pos = passwordEdit.getSelectionStart();
				if (showPasswordCheckbox.isSelected()) { // 显示密码
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// 还原光标位置
				passwordEdit.setSelection(pos);
			}
		});
	}

	public void initHandler() {
		this.timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Each tick lowers the count and re-posts itself one second later while the count
				// is zero or above; starting from 60, the first tick shows 59 and the sixtieth
				// shows 0, and the tick after that reaches -1, which re-enables the button and
				// restores 60, so the button stays disabled for about 60 seconds.
				case 1:
					-- SetForgetPasswordActivity.this.countdownSeconds;
					if (SetForgetPasswordActivity.this.countdownSeconds < 0) {
						SetForgetPasswordActivity.this.timerHandler.removeMessages(1);
						getCodeButton.setBackgroundResource(R.drawable.click_get_verify_code);
						getCodeButton.setText("");
						getCodeButton.setEnabled(true);
						SetForgetPasswordActivity.this.countdownSeconds = 60;
					} else {
						getCodeButton.setBackgroundResource(R.drawable.verify_code_time);
						getCodeButton.setText("" + SetForgetPasswordActivity.this.countdownSeconds);
						getCodeButton.setEnabled(false);
						SetForgetPasswordActivity.this.timerHandler.sendEmptyMessageDelayed(1, 1000);
					}
					break;
				// The enabled state arrives in a Bundle from the validation task in
				// afterTextChanged, so the button is only changed here, on the thread that owns
				// timerHandler.
				case 2:
					Bundle bundle = msg.getData();
					nextButton.setEnabled((Boolean) bundle.get("state"));
					break;
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting the static count lets the next opening of the screen start from a full 60
		// seconds; removing pending message 1 stops the tick from touching the buttons after
		// destruction.
		countdownSeconds = 60;
		this.timerHandler.removeMessages(1);
		this.timerHandler = null;
	}

	/**
	 * 重置验证码的状态
	 */
	private void resetCodeButton() {
		// A request callback that arrives after onDestroy finds timerHandler null and leaves the
		// button alone.
		if (this.timerHandler == null) return;
		this.timerHandler.removeMessages(1);
		SetForgetPasswordActivity.this.getCodeButton.setBackgroundResource(R.drawable.click_get_verify_code);
		SetForgetPasswordActivity.this.getCodeButton.setText("");
		SetForgetPasswordActivity.this.getCodeButton.setEnabled(true);
		this.countdownSeconds = 60;
	}

	/**
	 * 修改密码
	 */
	@OnClick(R.id.next_btn)
	private boolean submitNewPassword(View view) {
		// The visible progress view marks a submission still in flight, so a second tap is ignored
		// until onResult or onError hides it.
		if (this.progressView.getVisibility() == View.VISIBLE) {
			LogUtils.logInfo("不能点击了。。。。。已经在 。。");
			return false;
		}

		final String phone = phoneEdit.getText().toString();
		if (isPhoneValid() == false) { // 手机号码不合法.
			ToastUtils.showCenterToast(
					context,
					getString(R.string.verify_phone_error_desc) + " ",
					true, ToastUtils.ToastStatus.ERROR);
			return false;
		}
		final String code = verifyCodeEdit.getText().toString();
		if (code == null || code.equals("")) { // 验证码未输入.
			ToastUtils.showCenterToast(
					context,
					getString(R.string.please_verify_code) + " ",
					true, ToastUtils.ToastStatus.ERROR);
			return false;
		}
		final String password = passwordEdit.getText().toString();
		// A password shorter than six characters is rejected, e.g. "abc12" (five) fails while
		// "abc123" passes; the empty case also fails the same length test.
		if (password == null || password.equals("") || password.length() < 6) { // 密码输入不合理
			ToastUtils.showCenterToast(
					context,
					getString(R.string.password_min_sex_number)
							+ " ", true,
					ToastUtils.ToastStatus.ERROR);
			return false;
		}

		User curUser = new User();
		// Only the MD5Util digest of the password goes into the User, together with the phone as
		// login name, the SMS code, the telephone login type and this device's id.
		curUser.setPassword(MD5Util.calc(password));
		curUser.setLoginName(phone);
		curUser.setSmsCode(code);
		curUser.setLoginType(HttpConstants.RegistNoType.telephone.value());
		curUser.setDeviceUid(DeviceManager.getInstance().getDeviceUid());

		progressView.setVisibility(View.VISIBLE);

		request = new LoginPresenter(this, new LoginResultCallback() {
			@Override
			public void onResult(ResponseInfo<String> result) {
				progressView.setVisibility(View.GONE);
				Gson gson = new Gson();
				Result_Http_Entity entity = gson.fromJson(result.result, Result_Http_Entity.class);
				// In edit mode the session is ended through LogoutCallback.logout and the user
				// lands on the login screen with the success message; otherwise only a toast is
				// shown; either way the activity finishes.
				if (entity.isSuccess()) { // 修改成功.
					if (editPasswordMode) {
						LogoutCallback.logout();
						LoginActivity.startMainWithKick(SetForgetPasswordActivity.this, JHDApp.getAppContext()
								.getString(R.string.edit_password_success), ToastUtils.ToastStatus.OK);
						finish();
					} else {
						ToastUtils.showCenterToast(context, getString(R.string.edit_password_success) + " ", true,
								ToastUtils.ToastStatus.OK);
						finish();
					}
				} else {
					// On a rejected change the server's msg text is shown and the screen stays
					// open so the user can correct the code or password.
					ToastUtils.showCenterToast(context,
							entity.msg + " ", true,
							ToastUtils.ToastStatus.ERROR);
				}
			}

			@Override
			public void onError(String msg) {
				progressView.setVisibility(View.GONE);
				// The two network-error messages, matched by text against the string resources, go
				// to a top toast; any other message is shown centered.
				if (msg.equals(getString(R.string.network_error))
						|| msg.equals(getString(R.string.bad_network))) {
					ToastUtils.showTopToast(context, msg + " ", false,
							ToastUtils.ToastStatus.ERROR);
				} else {
					ToastUtils.showCenterToast(context, msg + " ",
							true, ToastUtils.ToastStatus.ERROR);
				}
			}
		});

		request.loginWithPassword(curUser);
		return false;
	}

	/**
	 * 找回密码时候，获取验证码。
	 */
	@OnClick(R.id.get_number_code)
	private void requestVerifyCode(View view) {
		// 判断 手机号码 合法性
		final String phone = phoneEdit.getText().toString();
		// An invalid number has already been reported by isPhoneValid's toast, so no countdown
		// starts and no request is sent.
		if (isPhoneValid() == false) {
			return;
		}

		// The countdown starts at once, before the server answers, which also disables the button
		// against repeat taps; both failure paths in the callback undo it with resetCodeButton.
		this.timerHandler.sendEmptyMessageDelayed(1, 0);

		request = new LoginPresenter(this, new LoginResultCallback() {

			@Override
			public void onResult(ResponseInfo<String> result) {
				Gson gson = new Gson();
				Result_Http_Entity entity = gson.fromJson(result.result, Result_Http_Entity.class);
				if (entity.isSuccess()) { // 获取验证码成功.
					ToastUtils.showCenterToast(
							context,
							getString(R.string.send_verfi_code_success)
									+ " ", true,
							ToastUtils.ToastStatus.OK);
				} else {// 获取验证码失败.
					ToastUtils.showCenterToast(context,
							entity.msg + " ", true,
							ToastUtils.ToastStatus.ERROR);
					resetCodeButton();
				}
			}

			@Override
			public void onError(String msg) {
				resetCodeButton();
				// Only the generic network-error text is passed through; any other failure is
				// replaced by the get-code-failure string.
				if (msg.equals(getString(R.string.network_error))) {
					ToastUtils.showCenterToast(context, msg + " ",
							true, ToastUtils.ToastStatus.ERROR);
				} else {
					ToastUtils.showCenterToast(
							context,
							getString(R.string.get_verify_code_failure)
									+ " ", true,
							ToastUtils.ToastStatus.ERROR);
				}
			}
		});
		request.loginWithSms(phone, "MQ-FINDPWD");
	}

	/**
	 * Returns true only when CommonUtils.isMobileNumber accepts the text and it is non-empty;
	 * either failure shows the same phone-error toast.
	 */
	private boolean isPhoneValid() {
		boolean ret = false;
		final String phone = phoneEdit.getText().toString();
		// 判断 手机号码 合法性
		if (!CommonUtils.isMobileNumber(phone)) {
			ToastUtils.showCenterToast(
					context,
					getString(R.string.verify_phone_error_desc) + " ",
					true, ToastUtils.ToastStatus.ERROR);
		} else {
			if (phone == null || phone.equals("")) { // 手机号码为空.
				ToastUtils.showCenterToast(
						context,
						getString(R.string.verify_phone_error_desc)
								+ " ", true,
						ToastUtils.ToastStatus.ERROR);
			} else { // 号码正确.
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * 监听TextWatcher
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whichever of the three fields changed, the password field is the one filtered:
		// characters dropped by CommonUtils.removeNonAlphanumeric are stripped, e.g. "ab#1"
		// becomes "ab1", and the cursor moves to the end. The setText call re-enters this watcher,
		// but the filtered text then equals its output, so it stops after one more pass.
		final Editable editable = passwordEdit.getText();
		final String input = editable.toString();
		final String output = CommonUtils.removeNonAlphanumeric(input);
		if (!input.equals(output)) {
			passwordEdit.setText(output);
			passwordEdit.setSelection(output.length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit starts a new BackgroundTask with executor time 500; its runResult reads all
		// three fields and posts message 2, so timerHandler, not this callback, changes the next
		// button.
		BackgroundTask task = new BackgroundTask() {

			@Override
			public void runResult() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("state", false);

				String mobile = phoneEdit.getText().toString();
				String passwordStr = passwordEdit.getText().toString();
				String verify = verifyCodeEdit.getText().toString();
				// All three fields must be filled, the phone must pass isMobileNumber and the
				// password must have at least six characters; e.g. a valid number, code "1234" and
				// password "abc123" enable the button, while password "abc12" disables it.
				if (!TextUtils.isEmpty(passwordStr) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(verify)
						&& CommonUtils.isMobileNumber(mobile) == true && passwordStr.length() >= 6) {
					bundle.putBoolean("state", true);
				} else {
					bundle.putBoolean("state", false);
				}

				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 2;
				Handler handler = timerHandler;
				// The local copy is checked because onDestroy sets timerHandler to null, and a
				// task started before that can still run afterwards.
				if (handler != null) handler.sendMessage(msg);
			}
		};
		task.setExecutorTime(500);
		task.startTask();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the phone field calls isPhoneValid for its toast only; leaving the password
		// field shows the six-character warning when the password is too short.
		if (v == phoneEdit && hasFocus == false) {// 失去焦点
			isPhoneValid();
		} else if (v == passwordEdit && hasFocus == false) {
			final String password = passwordEdit.getText().toString();
			if (password == null || password.equals("") || password.length() < 6) { // 密码输入不合理
				ToastUtils.showCenterToast(
						context,
						getString(R.string.password_min_sex_number)
								+ " ", true,
						ToastUtils.ToastStatus.ERROR);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes both button clicks to the same methods that carry the @OnClick annotations.
		switch (v.getId()) {
		case R.id.get_number_code:
			this.requestVerifyCode(v);
			break;
		case R.id.next_btn:
			this.submitNewPassword(v);
			break;
		}
	}
}
