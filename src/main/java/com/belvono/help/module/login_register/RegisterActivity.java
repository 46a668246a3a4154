/*
 * Runs the phone-number sign-up screen. The user asks for an SMS code, which starts a 60-second
 * countdown on the code button; submitting checks the three fields, registers the device first if
 * no device id exists, sends the registration, then logs in with the same credentials. Text
 * watchers enable the next button only when all fields pass their checks, and they strip
 * non-alphanumeric characters from the password. The countdown runs through Handler s, which
 * reposts message 1 each second and updates the static counter z. The progress view q doubles as a
 * busy flag: submits are ignored while it is visible.
 */
package com.belvono.help.module.login_register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.User;
import com.belvono.help.config.Constants;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.presenter.LoginPresenter;
import com.belvono.help.module.login_register.presenter.LoginResultCallback;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.PersonInfoActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener,View.OnFocusChangeListener{

	@ViewInject(R.id.phone_number_edit)
	private static EditText t;//手机号码
	@ViewInject(R.id.verify_code)
	private static EditText u;
	@ViewInject(R.id.password_editText)
	private static EditText v;//密码
	@ViewInject(R.id.next_btn)
	private static Button w;
	@ViewInject(R.id.show_password_checkbox)
	private ImageView x;//显示输入的密码

	@ViewInject(R.id.get_number_code)
	private static Button y;//获取验证按钮
	/**
	 * Seconds left on the verification-code countdown. It is static, so all instances of this
	 * activity share it, and it goes back to 60 when the countdown ends, is reset, or the activity
	 * is destroyed.
	 */
	private static int z = 60;
	@ViewInject(R.id.root_view)
	View p;//根布局
	@ViewInject(R.id.register_btn_progress)
	View q;//正在注册布局

	/**
	 * Replaced on every code request and every registration, so each call gets its own callback.
	 */
	LoginPresenter r;
	/**
	 * Set by createCountdownHandler and cleared to null in onDestroy.
	 */
	Handler s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		setHeaderTitle("");
		setHeaderBackground(R.color.white);
		bindListeners();
		// The handler must exist before any click on the code button, because sendVerifyCode posts
		// to s immediately.
		createCountdownHandler();
		t.setFocusable(true);
		t.setFocusableInTouchMode(true);
		t.requestFocus();
		// Touching the root layout hides the soft keyboard; returning false leaves the event
		// unconsumed.
		p.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {// 跟布局，操作软键盘失去焦点
					case MotionEvent.ACTION_DOWN:
						CommonUtils.hideKeyboard(RegisterActivity.this);
						break;
				}
				return false;
			}
		});
		w.setOnClickListener(new ThrottledClickListener() {// 下一步按钮
            @Override
            public void onThrottledClick(View v) {
                // A visible progress view means a registration is already running, so further
                // clicks are only logged.
                if(q.getVisibility() == View.GONE) {
                    submitRegister(v);
                } else{
                    LogUtils.logInfo("不能点击了。。。。。已经在查找中了。。");
                }
            }
        });
		// Code-button clicks go through onClick, which dispatches to sendVerifyCode.
		y.setOnClickListener(this);
	}

	/**
	 * 绑定输入框的焦点和文本监听
	 */
	private void bindListeners() {
                t.setOnFocusChangeListener(this);
                v.setOnFocusChangeListener(this);
                t.addTextChangedListener(this);
                v.addTextChangedListener(this);
                u.addTextChangedListener(this);

	}

	/**
	 * 恢复初始状态
	 */
	private void resetVerifyCodeButton() {
		if (s != null) {
			s.removeMessages(1);
		}
		y.setText("");
		y.setBackgroundResource(R.drawable.click_get_verify_code);
		y.setEnabled(true);
		z = 60;

	}


	@Override
	public void onClickLeft(View view) {
		// Reset runs before finish so no tick fires on a closing screen.
		resetVerifyCodeButton();
		finish();
		super.onClickLeft(view);
	}

	/**
	 * 定时
	 */
	private void createCountdownHandler() {
		this.s = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						if(!TextUtils.isEmpty(v.getText().toString()) && !TextUtils.isEmpty(t.getText().toString()) && !TextUtils.isEmpty(u.getText().toString())) {
							w.setEnabled(true);
						}
						break;
					case 1:
						z--;
						if (z < 0) {
							// Clears any other pending tick so the countdown ends cleanly.
							s.removeMessages(1);
							y.setText("");
							y.setBackgroundResource(R.drawable.click_get_verify_code);
							y.setEnabled(true);
							z = 60;
						} else {
							y.setBackgroundResource(R.drawable.verify_code_time);
							y.setText(z + "");
							y.setEnabled(false);
							s.sendEmptyMessageDelayed(1, 1000);
						}
						break;
				}

			}
		};

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting the static counter lets the next instance start at 60; removing ticks keeps
		// the handler off the destroyed activity's views.
		z = 60;
		s.removeMessages(1);
		s = null;
	}

	/**
	 * Checks the fields in order: phone, then a non-empty code, then a password of at least 6
	 * characters. The first failure shows a toast and returns before any request is made.
	 */
	private boolean submitRegister(final View view) {
		final String phone = t.getText().toString();
		if (!validatePhone()) {
			ToastUtils.showCenterToast(context, getString(R.string.verify_phone_error_desc) + " ", false, ToastStatus.ERROR);
			return false;
		}
		final String verifyCode = u.getText().toString();
		if (verifyCode == null || verifyCode.equals("")) {
			ToastUtils.showCenterToast(context, getString(R.string.please_verify_code) + " ", false, ToastStatus.ERROR);
			return false;
		}


		final String password = v.getText().toString();
		if (password == null || password.equals("") || password.length() < 6) {
			ToastUtils.showCenterToast(context, getString(R.string.password_min_sex_number) + " ", false, ToastStatus.ERROR);
			return false;
		}
		// Shown before any async work starts, so the throttled listener blocks repeat submits.
		q.setVisibility(View.VISIBLE);
		// 没有设备ID时先注册设备，再提交注册
		if(TextUtils.isEmpty(DeviceManager.getInstance().getDeviceUid())){
			DeviceManager.getInstance().registerDevice(new DeviceManager.DeviceCallback() {
				@Override
				public void onComplete() {
					User user = new User();
					// The password is sent as its MD5Util.calc hash; loginAfterRegister reuses
					// this same hashed value.
					user.setPassword(MD5Util.calc(password));
					user.setLoginName(phone);
					user.setSmsCode(verifyCode);
					user.setLoginType(HttpConstants.RegistNoType.telephone.value());
                                        user.setDeviceUid(DeviceManager.getInstance().getDeviceUid());
					register(user);
				}

				@Override
				public void onError(String code, final String msg) {
					// Views are touched only on the UI thread, and hiding q re-enables submitting.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							q.setVisibility(View.GONE);
							showError(msg);
						}
					});
				}
			});
		}else{
			User user = new User();
			user.setPassword(MD5Util.calc(password));
			user.setLoginName(phone);
			user.setSmsCode(verifyCode);
			user.setLoginType(HttpConstants.RegistNoType.telephone.value());
			user.setDeviceUid(DeviceManager.getInstance().getDeviceUid());
			register(user);
		}
		return false;
	}

	/**
	 * Sends the user through LoginPresenter.updateUserInfo. The reply is parsed with Gson, and
	 * code "200" leads on to login; any other code shows the server message. Either way the
	 * progress view is hidden afterwards.
	 */
	private void register(final User user) {
		r = new LoginPresenter(this, new LoginResultCallback() {
			@Override
			public void onResult(ResponseInfo<String> info) {
				Result_Http_Entity entity = new Gson().fromJson(info.result, Result_Http_Entity.class);
				if (entity.getCode().equals("200")) {
					loginAfterRegister(user);
				} else {
					ToastUtils.showCenterToast(context, entity.msg + " ", false, ToastStatus.ERROR);
				}
				q.setVisibility(View.GONE);
			}

			@Override
			public void onError(final String msg) {
				q.setVisibility(View.GONE);
				showError(msg);
			}
		});
		r.updateUserInfo(user);
	}

	/**
	 * Network-type messages (network_error, bad_network) are shown as a top toast; any other
	 * message is shown centered.
	 */
	private void showError(String msg) {
		if(msg.equals(getString(R.string.network_error)) ||
				msg.equals(getString(R.string.bad_network))){
			ToastUtils.showTopToast(context, msg + " ", false, ToastStatus.ERROR);
		}else{
			ToastUtils.showCenterToast(context, msg + " ", false, ToastStatus.ERROR);
		}
	}

	/**
	 * Logs in with the login name and the already-hashed password. On success it opens
	 * PersonInfoActivity with state=true and the register type, finishes this screen, and notifies
	 * the message center.
	 */
	private void loginAfterRegister(final User user) {
		LoginManager.getInstance().login(user.getLoginName(), user.getPassword(), new LoginManager.LoginCallback() {
			@Override
			public void onSuccess(Result_Http_Entity entity) {
				if (entity.isSuccess()) {
					//注册成功后跳转至完善个人资料页面
					Intent intent = new Intent(context, PersonInfoActivity.class);
					intent.putExtra("state",true);
					intent.putExtra("type", Constants.InPersonState.type_register.type);
					startActivity(intent);
					RegisterActivity.this.finish();

					// 向消息管理器发送类型为14的消息
					MessageCenter messageManager = JHDApp.getInstance().getMessageManager();
					// The Msg from createMessage rides in Message.obj with type 14 and is passed
					// straight to handleMessage rather than posted through a Handler.
					Msg msg = messageManager.createMessage();
					android.os.Message message = new android.os.Message();
					message.obj = msg;
					msg.type = 14;
					messageManager.handleMessage(message);
				} else {
					ToastUtils.showCenterToast(context, "" + entity.msg, false, ToastStatus.ERROR);
				}
			}

			@Override
			public void onError(String string) {
				// Network errors are shown as they are at the top; any other failure is replaced
				// by the generic login_failure text.
				if(string.equals(getString(R.string.network_error)) ||
						string.equals(getString(R.string.bad_network))){
					ToastUtils.showTopToast(context, string + " ", false, ToastStatus.ERROR);
				}else{
					ToastUtils.showCenterToast(context, getString(R.string.login_failure), false, ToastStatus.ERROR);
				}
			}
		});
	}

	/**
	 * 发送验证码
	 * @param view
	 */
	@OnClick(R.id.get_number_code)
	private void sendVerifyCode(View view) {
		final String phone = t.getText().toString();
		if (!validatePhone()) {
			return;
		}
		this.s.sendEmptyMessage(1);
		r = new LoginPresenter(this, new LoginResultCallback() {
			@Override
			public void onResult(ResponseInfo<String> info) {
				Result_Http_Entity entity = new Gson().fromJson(info.result, Result_Http_Entity.class);
				if (entity.getCode().equals("200")) {			
					ToastUtils.showCenterToast(context, getString(R.string.send_verfi_code_success) + " ", false, ToastStatus.OK);
				} else {
					ToastUtils.showCenterToast(context, entity.msg + " ", false, ToastStatus.ERROR);
					resetVerifyCodeButton();
				}
			}
			@Override
			public void onError(final String msg) {
				resetVerifyCodeButton();
				// Only network_error gets the top toast here; every other error shows the generic
				// get_verify_code_failure text.
				if(msg.equals(getString(R.string.network_error))){
					ToastUtils.showTopToast(context, msg + " ", false, ToastStatus.ERROR);
				} else {
					ToastUtils.showCenterToast(context, getString(R.string.get_verify_code_failure) + " ", false, ToastStatus.ERROR);
				}
			}
		});
		r.loginWithSms(phone, "MQ-REG");

	}

	/**
	 * 效验手机号码是否合格
	 */
	private boolean validatePhone() {
		boolean b = false;
		final String phone = t.getText().toString();
		if (!CommonUtils.isMobileNumber(phone)) {
			ToastUtils.showCenterToast(context, getString(R.string.verify_phone_error_desc) + " ", false, ToastStatus.ERROR);
		} else if (phone != null && !phone.equals("")) {
			b = true;
		} else {
			ToastUtils.showCenterToast(context, getString(R.string.verify_phone_error_desc) + " ", false, ToastStatus.ERROR);
		}
		return b;
	}


	//用戶協議
	@OnClick({R.id.textView3,R.id.textView2})
	public void userProtocol(View view){
		Intent intent = new Intent(this,SetAUFeaturesActivity.class);
		startActivity(intent);
	}

	@Override
	public void onFocusChange(View view, boolean b) {
		if(view == t && !b) {// 手机号码
			validatePhone();
		} else if (view == v && !b) {//密码
			final String password = v.getText().toString();
			if (password == null || password.equals("") || password.length() < 6) {
				ToastUtils.showCenterToast(context, getString(R.string.password_min_sex_number) + " ", false, ToastStatus.ERROR);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSeq, int arg1, int arg2, int arg3) {
		LogUtils.logInfo("");
	}

	@Override
	public void onTextChanged(CharSequence charSeq, int arg1, int arg2, int arg3) {
		final String password = v.getText().toString();
		String content = CommonUtils.removeNonAlphanumeric(password.toString());
		if (!password.equals(content)) {
			v.setText(content);
			v.setSelection(content.length());
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		final String phone = t.getText().toString();
		final String password = v.getText().toString();
			if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(u.getText().toString()) && CommonUtils.isMobileNumber(phone)
					&& password.length() >= 6) {
				w.setEnabled(true);
			}else{
				w.setEnabled(false);
			}
	}


	@OnClick(R.id.show_password_checkbox)
	public void checkBoxOnClick(View view){ // 显示密码
		x.setSelected(!x.isSelected());
		int index = v.getSelectionStart(); // 获取光标位置
		if (x.isSelected()) { // 选择状态 显示明文--设置为可见的密码
			v.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else { // 默认状态 隐藏密码
			v.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		v.setSelection(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_number_code:
				sendVerifyCode(v);
				break;
			case R.id.next_btn:
				submitRegister(v);
				break;
		}
	}
}
