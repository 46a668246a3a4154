/*
 * Lets a user reset a password by phone number: it checks the phone, asks the server for an SMS
 * code, runs a 60-second countdown on the code button, and submits phone, code and new password
 * through LoginPresenter. Text watchers strip the password and, after a 500 ms delay, work out
 * whether the submit button should be enabled. That result reaches the UI as message 2 on
 * CountdownHandler, which also drives the countdown with message 1 and shares the static
 * countdownSeconds counter with resetCountdown and onDestroy. When no device UID is stored,
 * submission registers the device before sending the request.
 */
package com.belvono.help.module.login_register;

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
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.User;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.presenter.LoginPresenter;
import com.belvono.help.module.login_register.presenter.LoginResultCallback;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;

/**
 * Serves as the text watcher for all three input fields, the focus listener for the phone and
 * password fields, and the click listener for the code button.
 */
public class ForgetPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    @ViewInject(R.id.show_password_checkbox)
    private ImageView showPasswordCheckbox;

    @ViewInject(R.id.password_editText)
    private EditText passwordEditText;

    @ViewInject(R.id.phone_number_edit)
    private EditText phoneEditText;

    @ViewInject(R.id.verify_code)
    private EditText verifyCodeEditText;
    @ViewInject(R.id.next_btn)
    private Button nextButton;

    @ViewInject(R.id.get_number_code)
    private Button getCodeButton;

    @ViewInject(R.id.root_view)
    View rootView;

    /**
     * Its visibility also works as the in-flight flag. It is VISIBLE while device registration or
     * a reset request runs, and every callback sets it back to GONE, so the next button ignores
     * clicks in between.
     */
    @ViewInject(R.id.next_btn_progress)
    View nextProgress;

    /**
     * Replaced on each code request or reset submission, so it holds only the latest presenter.
     */
    LoginPresenter request;
    /**
     * Created in onCreate and set to null in onDestroy. Code that can still run after that, such
     * as the delayed form check and resetCountdown, checks it for null first.
     */
    Handler handler2;
    /**
     * Static, so every instance of this screen shares one counter. It counts down from 60 and goes
     * back to 60 when the countdown ends, when it is reset, or when a screen is destroyed.
     */
    private static int countdownSeconds = 60;
    /**
     * When true, a successful reset returns result code 1001 and closes at once instead of showing
     * the success toast.
     */
    boolean isEditPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ViewUtils.inject(this);
        // The handler is created before the watchers are attached. Text set below from the phone
        // extra therefore already fires the watchers with a handler in place.
        initHandler2();
        initHandler();
        isEditPassword = getIntent().getBooleanExtra("editPassword", false);
        String phone = getIntent().getStringExtra("phone");
        // A phone passed in pre-fills the field, hides bang_content_layout, relabels the next
        // button and titles the header. Without one, the header is blank on white.
        if (phone != null) {
            phoneEditText.setText(phone);
            findViewById(R.id.bang_content_layout).setVisibility(View.GONE);
            nextButton.setText(getString(R.string.commit));
            setHeaderTitle(getString(R.string.forget_password));

        } else {
            setHeaderTitle("");
            setHeaderBackground(R.color.white);
        }
        phoneEditText.setFocusable(true);
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.requestFocus();
        // A touch-down anywhere on the root view hides the keyboard. Returning false leaves the
        // touch unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CommonUtils.hideKeyboard(ForgetPasswordActivity.this);
                        break;
                }
                return false;
            }
        });
        nextButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                // A visible progress view means a submission is in flight, so further clicks only
                // log.
                if (nextProgress.getVisibility() == View.GONE) {
                    submitForm(view);
                } else {
                    LogUtils.logInfo("不能点击了。。。。。已经在查找中了。。");
                }
            }
        });
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClickLeft(View view) {
        // Stops the countdown and restores the code button before leaving.
        resetCountdown();
        super.onClickLeft(view);
    }

    /**
     * 初始化
     */
    private void initHandler() {
        phoneEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        phoneEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        verifyCodeEditText.addTextChangedListener(this);
        showPasswordCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPasswordCheckbox.setSelected(!showPasswordCheckbox.isSelected());
                // The cursor position is saved before the input type changes and restored
                // afterwards, so toggling visibility keeps the cursor in place.
                int position = passwordEditText.getSelectionStart();
                if (showPasswordCheckbox.isSelected()) {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEditText.setSelection(position);
            }
        });
    }

    private void initHandler2() {
        handler2 = new CountdownHandler(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The counter is static, so it is reset here for the next instance. Pending ticks are
        // removed so none run for this instance.
        countdownSeconds = 60;
        handler2.removeMessages(1);
        handler2 = null;
    }

    /**
     * Cancels pending ticks, re-enables the code button with its normal background and sets the
     * counter back to 60. It is used when leaving and when a code request fails.
     */
    private void resetCountdown() {
        if (handler2 != null) {
            handler2.removeMessages(1);
        }
        getCodeButton.setBackgroundResource(R.drawable.click_get_verify_code);
        getCodeButton.setText("");
        getCodeButton.setEnabled(true);
        countdownSeconds = 60;
    }

    /**
     * Checks run in order: phone, then a non-empty SMS code, then a password of at least 6
     * characters. The first failure shows its toast and stops. For example, password "abc12" fails
     * with length 5. The return value is always false.
     */
    private boolean submitForm(final View nextBtn) {
        final String phone = phoneEditText.getText().toString();
        if (validatePhone()) {
            final String smsCode = verifyCodeEditText.getText().toString();
            if (smsCode == null || smsCode.equals("")) {
                ToastUtils.showCenterToast(context, "" + getString(R.string.please_verify_code), false, ToastStatus.ERROR);
                return false;
            }
            final String password = passwordEditText.getText().toString();
            if (password == null || password.equals("") || password.length() < 6) {
                ToastUtils.showCenterToast(context, "" + getString(R.string.password_min_sex_number), false, ToastStatus.ERROR);
                return false;
            }
            nextProgress.setVisibility(View.VISIBLE);
            // With no stored device UID, registration runs first and the User is built in its
            // onComplete, reading the UID only after registration finishes. If registration fails,
            // the progress view is hidden and the error is shown.
            if (TextUtils.isEmpty(DeviceManager.getInstance().getDeviceUid())) {
                DeviceManager.getInstance().registerDevice(new DeviceManager.DeviceCallback() {

                    @Override
                    public void onComplete() {
                        User user = new User();
                        // The typed password goes through MD5Util.calc before it is placed in the
                        // request.
                        user.setPassword(MD5Util.calc(password));
                        user.setLoginName(phone);
                        user.setSmsCode(smsCode);
                        user.setLoginType(HttpConstants.RegistNoType.telephone.value());
                        user.setDeviceUid(DeviceManager.getInstance().getDeviceUid());
                        sendResetRequest(user);
                    }

                    @Override
                    public void onError(String deviceID, String error) {
                        nextProgress.setVisibility(View.GONE);
                        showError(error);

                    }
                });
            } else {
                User user = new User();
                user.setPassword(MD5Util.calc(password));
                user.setLoginName(phone);
                user.setSmsCode(smsCode);
                user.setLoginType(HttpConstants.RegistNoType.telephone.value());
                user.setDeviceUid(DeviceManager.getInstance().getDeviceUid());
                sendResetRequest(user);
            }
        } else {
            ToastUtils.showCenterToast(context, "" + getString(R.string.verify_phone_error_desc), false, ToastStatus.ERROR);
        }
        return false;
    }

    /**
     * Sends the reset through loginWithPassword. The response body is parsed as
     * Result_Http_Entity, and code "200" counts as success; any other code shows the server's msg.
     * Both callbacks hide the progress view first.
     */
    private void sendResetRequest(final User user) {
        request = new LoginPresenter(this, new LoginResultCallback() {

            @Override
            public void onResult(ResponseInfo<String> info) {
                nextProgress.setVisibility(View.GONE);
                Result_Http_Entity bean = new Gson().fromJson(info.result, Result_Http_Entity.class);
                if (bean.getCode().equals("200")) {
                    // When opened for a password edit, the screen closes at once with result 1001.
                    // Otherwise it shows a success toast and finishes after a delay.
                    if (isEditPassword) {
                        setResult(1001);
                        finish();
                    } else {
                        ToastUtils.showCenterToast(context, "" + getString(R.string.find_password_success), false, ToastStatus.OK);
                        BackgroundTask bgTask = new BackgroundTask() {
                            @Override
                            public void runResult() {
                                finish();
                            }

                        };
                        // finish runs 1000 ms later, leaving the success toast on screen briefly
                        // before the screen closes.
                        bgTask.setExecutorTime(1000);
                        bgTask.startTask();
                    }
                } else {
                    ToastUtils.showCenterToast(context, "" + bean.msg, false, ToastStatus.ERROR);
                }
            }

            @Override
            public void onError(String error) {
                nextProgress.setVisibility(View.GONE);
                showError(error);
            }
        });
        request.loginWithPassword(user);
    }

    /**
     * Errors matching the network_error or bad_network strings show as a top toast with a trailing
     * space. Any other text shows as a centred toast.
     */
    private void showError(String error) {
        if (error.equals(getString(R.string.network_error)) || error.equals(getString(R.string.bad_network))) {
            ToastUtils.showTopToast(context, error + " ", false, ToastStatus.ERROR);
        } else {
            ToastUtils.showCenterToast(context, error, false, ToastStatus.ERROR);
        }
    }

    /**
     * Nothing is sent unless the phone passes validatePhone. The phone and the tag "MQ-FINDPWD" go
     * to loginWithSms.
     */
    private void requestVerifyCode(final View getNumberCode) {
        final String phone = phoneEditText.getText().toString();
        if (!validatePhone()) {
            return;
        }
        // Starts the countdown before the request goes out, so the button is disabled while
        // waiting. A non-200 response or an error calls resetCountdown to unlock it.
        handler2.sendEmptyMessageDelayed(1, 0);
        request = new LoginPresenter(this, new LoginResultCallback() {

            @Override
            public void onResult(ResponseInfo<String> info) {
                Result_Http_Entity bean = new Gson().fromJson(info.result, Result_Http_Entity.class);
                if (bean.getCode().equals("200")) {
                    ToastUtils.showCenterToast(context, "" + getString(R.string.send_verfi_code_success), false, ToastStatus.OK);
                } else {
                    ToastUtils.showCenterToast(context, "" + bean.msg, false, ToastStatus.ERROR);
                    resetCountdown();
                }
            }

            @Override
            public void onError(String error) {
                resetCountdown();
                // Only network_error gets the top toast here. Any other error shows the generic
                // get_verify_code_failure text instead of the error itself.
                if (error.equals(getString(R.string.network_error))) {
                    ToastUtils.showTopToast(context, error + " ", false, ToastStatus.ERROR);
                } else {
                    ToastUtils.showCenterToast(context, "" + getString(R.string.get_verify_code_failure), false, ToastStatus.ERROR);
                }
            }
        });
        request.loginWithSms(phone, "MQ-FINDPWD");
    }

    /**
     * Returns false, after showing the phone-error toast, when CommonUtils.isMobileNumber rejects
     * the text. It also runs when the phone field loses focus.
     */
    private boolean validatePhone() {
        String phone = phoneEditText.getText().toString();
        if (!CommonUtils.isMobileNumber(phone)) {
            ToastUtils.showCenterToast(context, "" + getString(R.string.verify_phone_error_desc), false, ToastStatus.ERROR);
            return false;
        }
        if (phone == null || phone.equals("")) {
            ToastUtils.showCenterToast(context, "" + getString(R.string.verify_phone_error_desc), false, ToastStatus.ERROR);
            return false;
        }
        return true;
    }

    /**
     * Holds the activity through a WeakReference, so pending delayed messages do not keep it
     * strongly reachable.
     */
    public static class CountdownHandler extends Handler {
        WeakReference<ForgetPasswordActivity> activityRef;

        public CountdownHandler(ForgetPasswordActivity activity) {
            activityRef = new WeakReference<ForgetPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Applies the "state" boolean computed in afterTextChanged to the next button's
                // enabled flag.
                case 2:
                    Bundle data = msg.getData();
                    activityRef.get().nextButton.setEnabled((Boolean) data.get("state"));
                    break;
                // Each tick decrements the shared counter and reschedules itself one second later.
                // Starting from 60, the first tick shows 59 at once and the tick that shows 0
                // comes 59 seconds later. One second after that the counter reaches -1, which
                // stops the ticks, re-enables the button and sets the counter back to 60.
                case 1:
                    countdownSeconds--;
                    if (countdownSeconds < 0) {
                        removeMessages(1);
                        activityRef.get().getCodeButton.setBackgroundResource(R.drawable.click_get_verify_code);
                        activityRef.get().getCodeButton.setText("");
                        activityRef.get().getCodeButton.setEnabled(true);
                        countdownSeconds = 60;
                    } else {
                        activityRef.get().getCodeButton.setBackgroundResource(R.drawable.verify_code_time);
                        activityRef.get().getCodeButton.setText(countdownSeconds + "");
                        activityRef.get().getCodeButton.setEnabled(false);
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    }

    /**
     * On focus loss, the phone goes through validatePhone and the password gets a 6-character
     * minimum check. Both only show toasts and never keep focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == phoneEditText) {
            if (!hasFocus) {
                validatePhone();
            }
        } else if (v == passwordEditText) {
            if (!hasFocus) {
                String password = passwordEditText.getText().toString();
                if (password == null || password.equals("") || password.length() < 6) {
                    ToastUtils.showCenterToast(context, "" + getString(R.string.password_min_sex_number), false, ToastStatus.ERROR);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs for edits in any of the three fields but always works on the password. Whenever its
     * stripped form differs, the field is replaced with that form and the cursor moves to the end.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String s2 = passwordEditText.getText().toString();
        String nonAlphanumeric = CommonUtils.removeNonAlphanumeric(s2.toString());
        if(s2.equals(nonAlphanumeric)==false){
            passwordEditText.setText(nonAlphanumeric);
            passwordEditText.setSelection(nonAlphanumeric.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit schedules a check 500 ms later. The form counts as complete only when all
        // three fields are non-empty, the phone passes isMobileNumber and the password has at
        // least 6 characters. For example, a valid phone, code "1234" and password "abc123" give
        // true, while "abc12" gives false. The result goes to the handler as message 2 and is
        // dropped if the handler is already null.
        BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            public void runResult() {
                Bundle data = new Bundle();
                data.putBoolean("state", false);
                String phone = phoneEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCodeEditText.getText().toString())) {
                    data.putBoolean("state", false);

                } else if (!CommonUtils.isMobileNumber(phone) || password.length() < 6) {
                    data.putBoolean("state", false);
                } else {
                    data.putBoolean("state", true);

                }
                Message msg = new Message();
                msg.setData(data);
                msg.what=2;
                if (handler2 != null) {
                    handler2.sendMessage(msg);
                }
            }
        };
        backgroundTask.setExecutorTime(500);
        backgroundTask.startTask();

    }

    /**
     * Routes a click on the code button to requestVerifyCode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_number_code:
                requestVerifyCode(v);
                break;
            case R.id.next_btn:
                submitForm(v);
                break;
            default:
                break;
        }

    }

}
