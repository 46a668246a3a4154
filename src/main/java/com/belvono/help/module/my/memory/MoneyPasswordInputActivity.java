/*
 * Runs the payment-password screen in three modes read from the launching Intent: 0 changes an
 * existing password, 1 sets a first one, and 2 sets a new one after the forgot-password flow. Each
 * finished entry in the grid view goes to a listener that advances a small state machine held in
 * oldPassword and firstPassword. The listener sends MD5 hashes of entries through request objects
 * that call back into onSuccess or onFailure. Those callbacks tell which request answered by
 * checking which request field is non-null, then clear all four fields, so only one request is
 * expected in flight at a time. Focus and loading-dialog changes go through handler messages 1001
 * to 1003.
 */
package com.belvono.help.module.my.memory;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.R;
import com.belvono.help.beans.AccountInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.db.table.AccountInfo_Table;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.ChangePasswordRequest;
import com.belvono.help.http.request.CheckAccountPasswordRequest;
import com.belvono.help.http.request.SetAccountPasswordRequest;
import com.belvono.help.http.request.VerifyAccountPasswordRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserWalletActivity;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.LoadingDialog;
import com.belvono.help.views.passwordview.GridPasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 修改支付密码或设置支付密码
 */
public class MoneyPasswordInputActivity extends BaseActivity implements HttpCallback {

    /**
     * Injected by ViewUtils, then assigned again by findViewById on the same id in
     * showUpdateDialog.
     */
    @ViewInject(R.id.password_prompt_edit)
    private GridPasswordView passwordInput;
    @ViewInject(R.id.password_prompt_text)
    TextView promptText;
    @ViewInject(R.id.forget_pay_password)
    TextView forgetPasswordText;
    @ViewInject(R.id.passwrod_not_equals_again)
    TextView notEqualsText;

    /** 模式：0 修改密码，1 设置密码，2 忘记密码 */
    private int mode;
    /**
     * First entry of the new password, kept until a second entry matches it; null means the next
     * new-password entry is treated as the first one.
     */
    private String firstPassword = null;
    /**
     * Used only in mode 0: null means the next entry is the old password and is sent for
     * verification; once set it is kept and passed to submitChangePassword.
     */
    private String oldPassword = null;

    /**
     * Created in showUpdateDialog; message 1002 shows it, and message 1003 or the end of onSuccess
     * dismisses it.
     */
    LoadingDialog loadingDialog;

    /** 发送密码请求的 */
    SetAccountPasswordRequest submitRequest;
    /** 发送原密码校验请求的 */
    VerifyAccountPasswordRequest oldPasswordRequest;
    /** 发送修改密码请求的 */
    ChangePasswordRequest changePasswordRequest;
    /** 设置密码是校验登陆密码请求的 */
    CheckAccountPasswordRequest loginPasswordRequest;

    /**
     * Holds the optional "token" string extra from the launching Intent.
     */
    Object token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password_input_page);
        // Injection has to run before showUpdateDialog and initHandler, because both touch the
        // injected views at once.
        ViewUtils.inject(this);
        showUpdateDialog();
        initHandler();
    }

    /**
     * Steps back one stage of the current mode rather than leaving at once; hardware Back is
     * routed here too through onKeyDown.
     */
    @Override
    public void onClickLeft(View v) {
        Intent it = new Intent();
        if (mode == 0) { //修改密码
            // Still on the old-password stage: leaves with a result intent whose state is false,
            // so MyMoneyActivity shows no success toast for request 1021.
            if (oldPassword == null) {
                it = new Intent(this, UserWalletActivity.class);
                it.putExtra("state", false);
                setResult(-1, it);
                finish();
            } else if (firstPassword == null) {
                showTwoButtonDialog(null, getString(R.string.edit_pay_pwd_not_save), getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                clearPasswordDelayed();
                            }
                        }).show();
            } else if (firstPassword != null) {
                promptText.setText(getString(R.string.new_password_hint));
                firstPassword = null;
                passwordInput.clearPassword();
            }
        } else if (mode == 1) { //设置密码
            // The dialog is built first but shown only when there is no first entry; confirming
            // returns RESULT_CANCELED with no data intent, so the caller's onActivityResult gets
            // null data.
            CommonDialog b = showTwoButtonDialog(null, getString(R.string.edit_pay_pwd_not_save), getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(0);
                            finish();
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearPasswordDelayed();
                        }
                    });
            if (firstPassword == null) {
                b.show();
            } else if (firstPassword != null) {
                promptText.setText(getString(R.string.please_pay_passwrod));
                firstPassword = null;
                passwordInput.clearPassword();
            } else {
                finish();
            }
        } else if (mode == 2) {  //忘记密码
            // Confirming returns a result intent with state false; Cancel only closes the dialog
            // and does not ask for focus again.
            CommonDialog b = showTwoButtonDialog(null, getString(R.string.edit_pay_pwd_not_save), getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent it = new Intent(MoneyPasswordInputActivity.this, ForgetPayPasswordActivity.class);
                            it.putExtra("state", false);
                            setResult(-1, it);
                            finish();
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            if (firstPassword == null) {
                b.show();
            } else if (firstPassword != null) {
                promptText.setText(getString(R.string.please_pay_passwrod));
                firstPassword = null;
                passwordInput.clearPassword();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back returns true so the default Back handling, which would finish the activity, is
        // skipped; other keys return false without calling super.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onClickLeft(null);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Despite its name, this shows no dialog: it creates the loading dialog, binds the grid view,
     * and sets up the underlined forgot-password link.
     */
    public void showUpdateDialog() {
        loadingDialog = new LoadingDialog(this);
        passwordInput = (GridPasswordView) findViewById(R.id.password_prompt_edit);
        promptText.setVisibility(View.VISIBLE);
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password screen and closes this one right away.
                Intent it = new Intent(MoneyPasswordInputActivity.this, ForgetPayPasswordActivity.class);
                startActivityForResult(it, 1000);
                finish();
            }
        });
    }

    public void initHandler() {
        // Mode falls back to 1 (set) when the extra is absent.
        mode = getIntent().getIntExtra("mode", 1);
        if (mode == 0) {  // 修改密码
            setTitle(R.string.edit_pay_passwrod);
            promptText.setText(getString(R.string.please_input_old_pay_passwrod));
            forgetPasswordText.setVisibility(View.VISIBLE);
        } else {  // 设置密码
            setTitle(R.string.set_pay_passwrod);
            promptText.setText(getString(R.string.please_pay_passwrod));
        }
        if (getIntent().getStringExtra("token") != null)
            token = getIntent().getStringExtra("token");
        // Every completed grid entry is routed by mode and stage; requests fire from here and
        // their answers drive the next stage in onSuccess.
        passwordInput.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onInputFinish(String password) {
                if (mode == 1) {  // 设置密码
                    // Second entry: a mismatch resets to the first-entry prompt; a match submits,
                    // and firstPassword stays set, so the null check below is skipped and no extra
                    // login-password check is sent.
                    if (firstPassword != null) {
                        if (!password.equals(firstPassword)) {
                            showError(true, getString(R.string.two_input_pwd_not));
                            promptText.setText(getString(R.string.please_pay_passwrod));
                            firstPassword = null;
                            passwordInput.clearPassword();
                            return;
                        } else {
                            submitPassword();
                        }
                    }
                    // First entry is stored and compared with the login password on the server;
                    // onSuccess asks for confirmation only if the two differ.
                    if (firstPassword == null) {  // 第一次输入
                        firstPassword = password;
                        requestLoginPasswordCheck(password);
                    }
                } else if (mode == 0) {  // 修改密码
                    // Example with entries 111111, 222222, 222222: the first is verified as the
                    // old password, the second is checked against the login password, and the
                    // third matches and calls submitChangePassword with 111111 and 222222.
                    if (oldPassword == null) { // 初始输入状态
                        oldPassword = password;
                        requestOldPasswordCheck(password);
                    } else if (firstPassword == null) { // 第一次设置密码
                        firstPassword = password;
                        requestLoginPasswordCheck(password);
                    } else if (firstPassword != null) {
                        if (!password.equals(firstPassword)) {
                            showError(true, getString(R.string.two_input_pwd_not));
                            promptText.setText(getString(R.string.new_password_hint));
                            firstPassword = null;
                            passwordInput.clearPassword();
                        } else {
                            submitChangePassword(oldPassword, password);
                        }
                    }
                } else if (mode == 2) {  // 忘记密码
                    // Same two-entry flow as mode 1, but written as one if-else chain, so a
                    // matching second entry only submits.
                    if (firstPassword == null) {
                        firstPassword = password;
                        requestLoginPasswordCheck(password);
                    } else if (!password.equals(firstPassword)) {
                        showError(true, getString(R.string.two_input_pwd_not));
                        promptText.setText(getString(R.string.please_pay_passwrod));
                        firstPassword = null;
                        passwordInput.clearPassword();
                    } else {
                        submitPassword();
                    }

                }

            }

            @Override
            public void onTextChanged(String password) {
                // Any edit hides the error text left by an earlier attempt.
                showError(false, null);
            }
        });
        // Asks for input focus 800 ms after setup.
        clearPasswordDelayed();
    }

    /**
     * Created on the main thread as a field, so its messages run there: 1001 asks for grid focus,
     * 1002 shows loading, and 1003 dismisses loading only if it is showing.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    passwordInput.requestInputFocus();
                    break;
                case 1002:
                    loadingDialog.showLoading();
                    break;

                case 1003:
                    if (loadingDialog.isLoading()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }

    };

    /**
     * Only posts message 1001, which asks for input focus after 800 ms; the grid content itself is
     * not cleared here.
     */
    private void clearPasswordDelayed() {
        handler.sendEmptyMessageDelayed(1001, 800);
    }

    /**
     * 校验原支付密码
     */
    private void requestOldPasswordCheck(String psd) {
        // Only the MD5 hash of the entry is sent; the answer is handled by the oldPasswordRequest
        // branch of onSuccess.
        oldPasswordRequest = new VerifyAccountPasswordRequest(this, MD5Util.calc(psd));
        oldPasswordRequest.send(oldPasswordRequest.requestType);
    }

    /**
     * 校验登陆密码是否与支付密码一致
     */
    private void requestLoginPasswordCheck(String psd) {
        // Asks whether the hashed entry equals the login password; result data true means they are
        // the same.
        loginPasswordRequest = new CheckAccountPasswordRequest(this, MD5Util.calc(psd));
        loginPasswordRequest.send(loginPasswordRequest.requestType);
    }

    /** 设置密码 */
    private void submitPassword() {
        // Shows loading, then hashes the entry still in the grid view, which equals firstPassword
        // after the match check in the listener.
        handler.sendEmptyMessage(1002);
        submitRequest = new SetAccountPasswordRequest(this, MD5Util.calc(this.passwordInput.getPassWord()));
        submitRequest.send(HttpConstants.HttpRequestType.post);
    }

    /** 修改密码 */
    private void submitChangePassword(String oldPwd, String newPwd) {
        handler.sendEmptyMessage(1002);
        // Sends the current access token and hashes of both the old and new passwords.
        changePasswordRequest = new ChangePasswordRequest(this, LoginManager.getInstance().getAccessToken(), MD5Util
                .calc(oldPwd), MD5Util.calc(newPwd));
        changePasswordRequest.send(changePasswordRequest.requestType);
    }

    /**
     * A true flag shows the message in the mismatch text view; false hides it with GONE.
     */
    private void showError(boolean isShow, String err) {
        if (isShow) {
            notEqualsText.setVisibility(View.VISIBLE);
            notEqualsText.setText(err);
        } else {
            notEqualsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> arg0) {
        Gson gson = new Gson();
        /** 返回的result */
        Result_Http_Entity result = gson.fromJson(arg0.result, Result_Http_Entity.class);
        handler.sendEmptyMessage(1003);
        // Branches are tested in a fixed order (submit, old check, change, login check); each
        // request sets only its own field, and resetRequests runs after every response.
        if (result.isSuccess()) {
            Intent it = null;
            if (submitRequest != null) {//密码设置
                if (mode == 0) {//修改密码
                    it = new Intent(this, UserWalletActivity.class);
                } else if (mode == 1) { //设置密码
                    //更新本地的数据库bean类
                    new BackgroundTask() {

                        @Override
                        public void runResult() {
                            // 本地用户资料持久
                            AccountInfo_Table table = new AccountInfo_Table();
                            // Marks the stored account as having a payment password (status 1) on
                            // a background task, then returns RESULT_OK with no data intent.
                            AccountInfo acc = table.getLoginInformation();
                            acc.setPassword_status_v2(1);
                            table.update(acc);
                        }

                    }.startTask();
                    ToastUtils.showCenterToast(this, getString(R.string.pay_passwrod_set_success), false, ToastUtils.ToastStatus.OK);
                    setResult(RESULT_OK);
                    finish();
                    return;
                } else if (mode == 2) { //忘记密码
                    it = new Intent(this, ForgetPayPasswordActivity.class);
                }
                // Returns the hash of the entry still in the grid, so the grid must not be cleared
                // before this point.
                it.putExtra("extras", MD5Util.calc(this.passwordInput.getPassWord()));
                it.putExtra("state", true);
                setResult(RESULT_OK, it);
                finish();
            } else if (oldPasswordRequest != null) { //修改密码时的校验原密码
                // Old password accepted: oldPassword is kept for the final change request, and the
                // screen moves on to the new-password prompt.
                promptText.setText(getString(R.string.new_password_hint));
                passwordInput.clearPassword();
                oldPasswordRequest = null;

            } else if (changePasswordRequest != null) {  //修改密码 输入的新密码 都校验通过
                it = new Intent(this, UserWalletActivity.class);
                it.putExtra("extras", MD5Util.calc(this.passwordInput.getPassWord()));
                it.putExtra("state", true);
                setResult(RESULT_OK, it);
                finish();
            } else if (loginPasswordRequest != null) { // 设置密码时的校验
                Boolean f = (Boolean) result.getData();
                // False means the new entry differs from the login password, so the user is asked
                // to confirm it; true rejects it and restarts the new-password stage.
                if (f == false) { //密码不一致
                    promptText.setText(getString(R.string.please_again_pay_passwrod));
                    passwordInput.clearPassword();
                } else {
                    showError(true, getString(R.string.password_and_login_password_can_not_be_consistent));
                    firstPassword = null;
                    passwordInput.clearPassword();
                    handler.sendEmptyMessageAtTime(1001, 1000);
                    if (mode == 0) {
                        promptText.setText(getString(R.string.new_password_hint));
                    } else if (mode == 1) {
                        promptText.setText(getString(R.string.please_pay_passwrod));
                    } else if (mode == 2) {
                        promptText.setText(getString(R.string.please_pay_passwrod));
                    }
                    passwordInput.clearPassword();
                }
            }
        } else {//请求失败
            // Code 5002 is handled as a wrong old password: the old-password stage starts again.
            if (result.getCode().equals("5002")) {//原产支付密码错误重新输入原产支付密码
                showError(true, getString(R.string.password_error_again_input));
                oldPassword = null;
                promptText.setText(getString(R.string.please_input_old_pay_passwrod));
                passwordInput.clearPassword();
            } else if (result.getCode().equals("5013")) {
                showError(true, result.msg);
                firstPassword = null;
                passwordInput.clearPassword();
                handler.sendEmptyMessageAtTime(1001, 1000);
                if (mode == 0) {
                    promptText.setText(getString(R.string.new_password_hint));
                } else if (mode == 1) {
                    promptText.setText(getString(R.string.please_pay_passwrod));
                } else if (mode == 2) {
                    promptText.setText(getString(R.string.please_pay_passwrod));
                }
                passwordInput.clearPassword();
            } else if (result.getCode().equals("407")) {
                firstPassword = null;
                oldPassword = null;
                passwordInput.clearPassword();
            } else if (result.getCode().equals(String.valueOf(999))) {
                showStatusToast(result.getMsg(), ToastUtils.ToastStatus.ERROR);
                oldPassword = null;
                passwordInput.clearPassword();
            }
        }
        // Runs for every parsed response, so the next response is classified only by the request
        // sent after it.
        loadingDialog.dismiss();
        resetRequests();
    }

    @Override
    public void onFailure(HttpException arg0, String arg1) {
        // Shows the failure text, then resets only the stage whose request failed; a failed change
        // request keeps both stored passwords.
        ToastUtils.showCenterToast(this, arg1 + " ", true, ToastUtils.ToastStatus.ERROR);
        if (submitRequest != null) {  // 设置密码请求
            firstPassword = null;
            passwordInput.clearPassword();
        } else if (oldPasswordRequest != null) {  //校验原密码 请求
            oldPassword = null;
            passwordInput.clearPassword();
        } else if (changePasswordRequest != null) {  //修改密码
            passwordInput.clearPassword();
        } else if (loginPasswordRequest != null) { //设置密码是校验登陆密码请求
            firstPassword = null;
            passwordInput.clearPassword();
        }
        resetRequests();
        Message m = new Message();
        m.what = 1003;
        // Loading is dismissed through message 1003, 10 ms later.
        handler.sendMessageDelayed(m, 10);
    }

    @Override
    public void onStart3() {
    }

    @Override
    public void onLoading(long arg0, long arg1, boolean arg2) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 重置request */
    private void resetRequests() {
        // Clearing all four fields lets the next callback tell its request apart by the single
        // field that is set again.
        submitRequest = null;  // 密码内容提交
        oldPasswordRequest = null;  //原密码验证 请求
        changePasswordRequest = null;
        loginPasswordRequest = null;  // 设置密码时与登陆密码校验重复 请求
    }
}
