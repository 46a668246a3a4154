/*
 * Runs the phone-and-password login screen. Typing re-checks the form and posts a message to
 * handler3, which enables or disables the login button. A click checks the network and input,
 * registers the device if it has no uid, then logs in through LoginManager with an MD5-hashed
 * password. A successful login sends a DefaultAvatarRequest, and this activity's HttpCallback
 * methods use its reply to open PersonInfoActivity or MainActivity. The loginProgress visibility
 * and the headRequest field carry the in-flight state between these steps.
 */
package com.belvono.help.module.login_register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.belvono.help.R;
import com.belvono.help.beans.LoginInformation;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.User;
import com.belvono.help.config.Constants;
import com.belvono.help.data.db.DatabaseHelper;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.DefaultAvatarRequest;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.v2.chat.NotifyHandler;
import com.belvono.help.module.login_register.presenter.LoginPresenter;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.person.PersonInfoActivity;
import com.belvono.help.module.tiezi.activity.BlackAppealActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener, HttpCallback {

    /**
     * Touching this root view hides the keyboard; the listener is attached in onCreate.
     */
    @ViewInject(R.id.root_view) View rootView;
    /**
     * Its visibility marks a login in flight: it is set VISIBLE before the device or login call,
     * every failure path sets it back to GONE, and the login click only proceeds while it is GONE.
     */
    @ViewInject(R.id.login_btn_progress) View loginProgress;

    /**
     * Cancelled in onNewIntent and onDestroy, and dismissed when a type 9 message arrives.
     */
    LoadingDialog loadingDialog3;

    @ViewInject(R.id.sEtUserName)
    private EditText userNameEdit;
    @ViewInject(R.id.sEtPassword)
    private EditText passwordEdit;
    @ViewInject(R.id.login_btn)
    private Button loginButton;

    /**
     * Built on the first blacklist reply and reused on later ones, so the appeal button keeps the
     * account id captured at creation.
     */
    private CommonDialog appDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before any use of the @ViewInject fields, which stay null until injected.
        ViewUtils.inject(this);
        initTitleBar();
        DatabaseHelper.destroyInstance();
        loadingDialog3 = new LoadingDialog(this);
        userNameEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        setHeaderVisibility(View.GONE);
        // 设置输入框焦点
        userNameEdit.setFocusable(true);
        userNameEdit.setFocusableInTouchMode(true);
        userNameEdit.requestFocus();
        userNameEdit.setOnFocusChangeListener(this);

        // Returning false leaves the touch unconsumed, so the root still receives it after the
        // keyboard is hidden.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CommonUtils.hideKeyboard(LoginActivity.this);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Reads the reason from the launching intent; onNewIntent repeats this for intents that
        // reuse the activity.
        showKickReason(getIntent());
        // Prefills the last phone number saved in preferences and puts the cursor after its last
        // character.
        String phoneNumber = (String) PreferenceHelper.getValue(LoginActivity.this.context, "CURRENT_LOGIN_PHONE_NUMBER", null);
        if (!TextUtils.isEmpty(phoneNumber)) {
            userNameEdit.setText(phoneNumber);
            userNameEdit.setSelection(userNameEdit.getText().length());
        }

        // A click reaches onLoginBtnClick only while loginProgress is GONE, so a second tap during
        // a pending login is only logged.
        loginButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                if (loginProgress.getVisibility() == View.GONE) {
                    onLoginBtnClick(v);
                } else {
                    LogUtils.logInfo("不能点击了。。。。。已经在查找中了。。");
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.logInfo("LoginActivity ---- onNewIntent");
        // The activity is being reused, so leftover dialogs are closed and the old password is
        // cleared before the new intent's reason is shown.
        if (loadingDialog3 != null) {
            loadingDialog3.cancel();
        }
        if (loginTask != null) {
            loginTask.dismissDialog();
        }
        // clear password
        passwordEdit.setText("");
        super.onNewIntent(intent);
        // getIntent() still returns the old intent here, so the reason is read from the parameter
        // instead.
        showKickReason(intent);
    }

    /** Shows why the user was sent here (kick, logout, password change), as set by startMainWithKick. */
    private void showKickReason(Intent intent) {
        // No reason string means nothing is shown. A status extra that is missing or not a
        // ToastStatus falls back to ERROR.
        String reason = intent.getStringExtra("IsLoginOutTime");
        if (!TextUtils.isEmpty(reason)) {
            Object status = intent.getSerializableExtra("IsLoginOutStatus");
            ToastUtils.showCenterToast(context, reason, false,
                    status instanceof ToastUtils.ToastStatus ? (ToastUtils.ToastStatus) status : ToastUtils.ToastStatus.ERROR);
        }
    }


    private boolean checkNetwork() {
        boolean isCheck = false;
        // Only NETWORKTYPE_INVALID blocks the login; every other network type passes.
        HttpConstants.NetWorkType type = HttpConstants.getNetworkType2(context);
        if (type == HttpConstants.NetWorkType.NETWORKTYPE_INVALID) {
            ToastUtils.showTopToast(context, getString(R.string.network_error), false, ToastUtils.ToastStatus.ERROR);
        } else {
            isCheck = true;
        }
        return isCheck;
    }


    /**
     * 登录按钮
     */
    public void onLoginBtnClick(View view) {
        // The checks run in order: network, phone number, then a password of at least 6
        // characters. For example, "12345" stops at the third check with a toast, and the progress
        // view stays hidden.
        if (checkNetwork() == false) {
            return;
        }
        final String loginName = userNameEdit.getText().toString();
        if (!isPhoneValid()) {
            ToastUtils.showCenterToast(
                    context,
                    getString(R.string.verify_phone_error_desc),
                    false,
                    ToastUtils.ToastStatus.ERROR);
            return;
        }
        final String password = passwordEdit.getText().toString();
        if (password == null || password.equals("") || password.length() < 6) {
            ToastUtils.showCenterToast(context,
                    getString(R.string.password_min_sex_number),
                    false,
                    ToastUtils.ToastStatus.ERROR);

            return;
        }
        // Set before the async work starts; the device and login callbacks are responsible for
        // hiding it again on failure.
        loginProgress.setVisibility(View.VISIBLE);
        // With no device uid, login waits until device registration completes. A registration
        // error hides the progress view and shows the server's message instead.
        if (TextUtils.isEmpty(DeviceManager.getInstance().getDeviceUid())) {
            DeviceManager.getInstance().registerDevice(new DeviceManager.DeviceCallback() {

                @Override
                public void onComplete() {
                    User user = new User();
                    // Both branches build the same User with the MD5 hash of the typed password,
                    // so the plain password is never passed on.
                    user.setPassword(MD5Util.calc(password));
                    user.setLoginName(loginName);
                    user.setLoginType(HttpConstants.RegistNoType.telephone.value());
                    login(user);
                }

                @Override
                public void onError(String error, String serverInfo) {// 注册失败
                    loginProgress.setVisibility(View.GONE);
                    ToastUtils.showTopToast(LoginActivity.this, serverInfo,
                            false, ToastUtils.ToastStatus.ERROR);
                }
            });
        } else {
            User params = new User();
            params.setPassword(MD5Util.calc(password));
            params.setLoginName(loginName);
            params.setLoginType(HttpConstants.RegistNoType.telephone.value());
            login(params);
        }
    }

    public void login(User params) {
        // Only the login name and the hashed password are handed to LoginManager.
        LoginManager.getInstance().login(params.getLoginName(),
                params.getPassword(), new LoginManager.LoginCallback() {

                    @Override
                    public void onSuccess(Result_Http_Entity response) {
                        // On success the progress view stays visible; onSuccess or onFailure below
                        // hides it after the avatar check.
                        if (response.isSuccess()) {
                            requestHeadImage();
                        } else {
                            // For this server code, the data object is serialized back to JSON and
                            // parsed as LoginInformation to get the account id. Any parse failure
                            // leaves the id empty, which shows a plain blacklist toast instead of
                            // the appeal dialog.
                            if (response.getCode().equals("12000001")) {
                                loginProgress.setVisibility(View.GONE);
                                String accountId = "";
                                Gson gson = new Gson();
                                try {
                                    LoginInformation  info = gson.fromJson(gson.toJson(response.getData()), LoginInformation.class);
                                    accountId = info.getUser().accountId;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(accountId)) {
                                    showBlackUserDialog(accountId);
                                } else {
                                    ToastUtils.showCenterToast(context, getString(R.string.app_black_user), false, ToastUtils.ToastStatus.ERROR);
                                }
                            } else {
                                loginProgress.setVisibility(View.GONE);
                                // Prepending "" turns a null msg into the text "null" rather than
                                // passing null to the toast.
                                ToastUtils.showCenterToast(LoginActivity.this.context, "" + response.msg, false, ToastUtils.ToastStatus.ERROR);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        loginProgress.setVisibility(View.GONE);

                        // The two network error strings are shown at the top as they are; any
                        // other error is replaced by the generic login-failure text in the center.
                        if (error.equals(getString(R.string.network_error)) || error.equals(getString(R.string.bad_network))) {
                            ToastUtils.showTopToast(LoginActivity.this, error + " ", false, ToastUtils.ToastStatus.ERROR);
                        } else {
                            ToastUtils.showCenterToast(LoginActivity.this,
                                    getString(R.string.login_failure), false,
                                    ToastUtils.ToastStatus.ERROR);
                        }
                    }
                });
    }

    /**
     * Non-null while the avatar check is pending. onSuccess and onFailure act only when it is set,
     * and onSuccess clears it in its finally block.
     */
    DefaultAvatarRequest headRequest;

    private void requestHeadImage() {
        if (headRequest == null) {
            // Relies on LoginManager having stored the current user during the successful login
            // that leads here.
            String loginId = LoginManager.getInstance().getCurrentUser().getId();
            // Built with this activity, whose HttpCallback methods at the end of the class handle
            // the reply.
            headRequest = new DefaultAvatarRequest(this, loginId);
        }
        headRequest.send(headRequest.requestType);
    }

    /**
     * 黑名单用户提示，可申诉
     */
    private void showBlackUserDialog(final String accountId) {
        if (appDialog == null) {
            appDialog = showTwoButtonDialog(null, context.getResources().getString(R.string.app_black_user), getString(R.string.appeal),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The appeal screen receives the blacklisted account id under the
                            // "account" key.
                            Intent intent = new Intent(LoginActivity.this, BlackAppealActivity.class);
                            intent.putExtra("account", accountId);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.exit),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        appDialog.show();
    }

    @Override
    public void onDestroy() {
        ToastUtils.cancelLastToast();
        if (loadingDialog3 != null) {
            loadingDialog3.cancel();
        }
        if (loginTask != null) {
            loginTask.dismissDialog();
            loginTask = null;
        }
        // Pending messages of types 0 to 2 are removed before the handler is dropped, so none runs
        // against the finished activity.
        if (handler3 != null) {
            handler3.removeMessages(0);
            handler3.removeMessages(1);
            handler3.removeMessages(2);
            handler3 = null;
        }
        // Cleared after the toasts, dialogs and handler have been released, since showKickReason
        // and the handler use it.
        context = null;
        super.onDestroy();
    }

    /**
     * 跳转到注册页面
     */

    @OnClick({R.id.sTvRegister})
    public void onRegister(View v) {
        startActivity(new Intent(this, RegisterActivity.class));

    }

    /**
     * 跳转到忘记密码页面
     */
    @OnClick({R.id.sTvFindPwd})
    public void onFindPossword(View v) {
        startActivity(new Intent(this, ForgetPasswordActivity.class));

    }

    private boolean isPhoneValid() {
        String number = userNameEdit.getText().toString();
        // Valid only when CommonUtils.isMobileNumber accepts the text and the text is not empty.
        return CommonUtils.isMobileNumber(number) && number != null && !number.equals("");
    }

    public static void startMainWithKick(final Context context, String content, final ToastUtils.ToastStatus toastStatus) {
        // Clears the stored login flag before sending the user off.
        AppSettings.setLoginSuccess(false);
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops the activities above
        // it, rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("kick", true);
        // The reason extras are added only when content is non-null. Without them showKickReason
        // finds no reason and shows nothing.
        if (content != null) {
            intent.putExtra("IsLoginOutTime", content);
            intent.putExtra("IsLoginOutStatus", toastStatus);
        }
        context.startActivity(intent);
    }

    LoginPresenter loginTask;

    // 检查表单
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isValid = isFormValid();
        // A message is posted when the validity differs from the button state, or whenever the
        // form is valid. For example, an invalid form with an already disabled button posts
        // nothing.
        if (loginButton.isEnabled() != isValid || isValid) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("state", isValid);
            Message message = new Message();
            message.setData(bundle);
            message.what = 0;
            handler3.sendMessage(message);
        }
    }

    /**
     * 检查登录窗口中的输入是否有效。
     */
    private boolean isFormValid() {
        boolean isValid = false;

        if (isPhoneValid()) {
            String password = passwordEdit.getText().toString();
            if (password != null && !password.equals("")
                    && password.length() >= 6) {
                isValid = true;
            }
        }
        return isValid;
    }

    @SuppressLint("HandlerLeak")
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {
                case 0:
                    boolean state = data.getBoolean("state");
                    loginButton.setEnabled(state);
                    break;
                case 1:
                    String errorInfo = data.getString("msg");
                    if (errorInfo.equals(getString(R.string.bad_network))) {
                        ToastUtils.showTopToast(context, "" + errorInfo, false, ToastUtils.ToastStatus.ERROR);
                    } else {
                        ToastUtils.showCenterToast(context, "" + errorInfo, false, ToastUtils.ToastStatus.ERROR);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == passwordEdit && !hasFocus) {
            String password = passwordEdit.getText().toString();
            if (password != null && !password.equals("") && password.length() < 6) {
            }
        } else if (v == userNameEdit && !hasFocus) {
            if (!isPhoneValid()) {
                ToastUtils.showCenterToast(
                        context,
                        "" + getString(R.string.verify_phone_error_desc),
                        false,
                        ToastUtils.ToastStatus.ERROR);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 1000 closes the login screen, whatever the result code.
        if (requestCode == 1000) {
            finish();
        }
        LogUtils.logInfo("");
    }

    @Override
    public void onMessageReceived2(Msg msg) {
        super.onMessageReceived2(msg);

        // A type 9 message closes the loading dialogs, and a type 14 message finishes the
        // activity; other types are only passed to the base class.
        switch (msg.type) {
            case 9:
                if (loginTask != null) {
                    if (loginTask.loadingDialog.isDialogShowing())
                        loginTask.loadingDialog.dismiss();
                }
                if (loadingDialog3 != null) {
                    loadingDialog3.dismiss();
                }
                break;
            case 14:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean shouldSkipExitAnim() {
        return true;
    }

    @Override
    public void onNoDoubleClick(View v) {
        super.onNoDoubleClick(v);
    }

    private void goToMain() {
        // Offline messages are synced before MainActivity opens, and finish() keeps Back from
        // returning to the login screen.
        NotifyHandler.getInstance().syncOfflineMessages();
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onStart3() {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

        // The progress view is hidden first, so it is cleared even if parsing fails.
        loginProgress.setVisibility(View.GONE);
        Gson gson = new Gson();

        try {
            Result_Http_Entity obj = gson.fromJson(responseInfo.result,Result_Http_Entity.class);
            if (headRequest != null) {
                JSONObject info = new JSONObject(responseInfo.result);
                LogUtils.logInfo("get head request result =========" + responseInfo.result + "   is_deafult_head+===" + info.getBoolean("data"));
                // The boolean at "data" chooses the next screen. A reply of {"data":true} opens
                // PersonInfoActivity in login mode and finishes this screen; false goes to
                // MainActivity. A reply without a boolean "data" throws, is caught, and leaves the
                // user on this screen.
                if (info.getBoolean("data")) {
                    // 设置头像 去设置头像
                    Intent intent = new Intent(this, PersonInfoActivity.class);
                    intent.putExtra("state", true);
                    intent.putExtra("type", Constants.InPersonState.type_login.type);
                    startActivity(intent);
                    finish();
                } else {
                    goToMain();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in every case, so a later login builds a fresh request for the user who is
            // then logged in.
            headRequest = null;
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        loginProgress.setVisibility(View.GONE);
        try {
            // A failed avatar check still goes to MainActivity, as long as the check was pending.
            if (headRequest != null) {
                LogUtils.logInfo("检查用户头像的请求失败了，但是还是让进主界面。。。。。。");
                goToMain();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }
}
