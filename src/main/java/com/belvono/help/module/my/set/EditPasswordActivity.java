/*
 * Lets a signed-in user change the login password: the field bound to after_password holds the
 * current password and new_password holds the new one. Leaving the current-password field sends a
 * CheckAccountPasswordRequest with its MD5 hash, and the submit button sends an
 * UpdatePasswordRequest with both hashes. Both requests report to the one onSuccess/onFailure
 * pair, which tells them apart by which request field is non-null and then clears both. After a
 * successful update the user is logged out and sent to LoginActivity. The shared TextWatcher
 * filters both fields and enables submit only while both hold at least six characters.
 */
package com.belvono.help.module.my.set;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.CheckAccountPasswordRequest;
import com.belvono.help.http.request.UpdatePasswordRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.helper.LogoutCallback;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MD5Util;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改密码界面
 *
 */
public class EditPasswordActivity extends BaseActivity implements
        TextWatcher, HttpCallback {

    @ViewInject(R.id.new_password)
    static EditText newPasswordInput;

    /**
     * Despite its id, this field holds the current password: initHandler verifies it and
     * submitBtnClick sends it as the old password.
     */
    @ViewInject(R.id.after_password)
    EditText confirmPasswordInput;

    @ViewInject(R.id.submit_btn)
    Button submitButton;

    @ViewInject(R.id.show_password_checkbox)
    ImageView showPasswordCheckBox;

    /**
     * 忘记密码
     */
    @ViewInject(R.id.forget_password)
    TextView forgetPasswordText;

    /**
     * 提交的loading
     */
    @ViewInject(R.id.btn_progress)
    View progressView;

    /**
     * Set just before the update is sent; being non-null is what marks the next callback as the
     * update's reply.
     */
    UpdatePasswordRequest editPasswordRequest;

    /**
     * Set just before verification is sent; onSuccess reads it only when editPasswordRequest is
     * null.
     */
    CheckAccountPasswordRequest verifyPasswordRequest;

    LoadingDialog progressDialog;

    /**
     * Set from the server's verdict in onSuccess, and reset to false on a short current password
     * or an error reply.
     */
    boolean passwordVerified = false; // 原密码是否验证过
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        // Binds the @ViewInject fields and @OnClick methods, so it must follow setContentView or
        // no views would be found.
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.edit_login_password));
        progressDialog = new LoadingDialog(this);
        showUpdateDialog();
    }

    private void showUpdateDialog() {
        confirmPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Verification runs only when focus leaves the current-password field, not on
                // every keystroke.
                if (!hasFocus) {
                    initHandler();
                }
                updateSubmitButton();
            }
        });

        newPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // A short new password only raises a warning here; submission is blocked by the
                // button state instead.
                if (!hasFocus) {
                    String newPassword = newPasswordInput
                            .getText().toString();
                    if (TextUtils.isEmpty(newPassword)
                            || newPassword.length() < 6) {
                        ToastUtils.showCenterToast(context,
                                getString(R.string.new_password_min_number) + " ",
                                true, ToastStatus.ERROR);
                    }
                }

                updateSubmitButton();
            }
        });
        // One watcher serves both fields, so each callback re-filters both of them whichever one
        // changed.
        newPasswordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    @OnClick(R.id.show_password_checkbox)
    public void checkBoxOnClick(View v) {
        showPasswordCheckBox.setSelected(!showPasswordCheckBox.isSelected());
        // Changing the input type can move the caret, so its position is saved here and restored
        // after the switch.
        int index = newPasswordInput.getSelectionStart();
        if (showPasswordCheckBox.isSelected()) {
            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        newPasswordInput.setSelection(index);
    }

    /**
     * Checks the current password locally, then asks the server whether it is correct; the reply
     * comes back through the verifyPasswordRequest branch of onSuccess.
     */
    private void initHandler() {
        String oldPassword = confirmPasswordInput.getText().toString();
        // Example: "12345" has five characters, so it fails here, clears passwordVerified and
        // sends no request.
        if (TextUtils.isEmpty(oldPassword) || oldPassword.length() < 6) {
            passwordVerified = false;
            updateSubmitButton();
            ToastUtils.showCenterToast(context,
                    getString(R.string.password_min_sex_number) + " ",
                    true, ToastStatus.ERROR);
            return;
        }
        verifyPasswordRequest = new CheckAccountPasswordRequest(this,
                MD5Util.calc(oldPassword));
        verifyPasswordRequest
                .send(verifyPasswordRequest.requestType);
    }

    /**
     * 提交
     */
    @OnClick(R.id.submit_btn)
    public void submitBtnClick(View v) {

        // A visible progress view means an update is still in flight, so repeated taps are ignored
        // until a callback hides it.
        if (progressView.getVisibility() == View.VISIBLE) {
            LogUtils.logInfo("不能点击了。。。。。已经在查找中了。。");
            return;
        }
        final String oldPassword = confirmPasswordInput.getText().toString();
        final String newPassword = newPasswordInput
                .getText().toString();
        // Only emptiness is checked here; the six-character minimum comes from the button being
        // disabled below that length.
        if ((TextUtils.isEmpty(oldPassword)) || (TextUtils.isEmpty(newPassword))) {
            ToastUtils.showCenterToast(context,
                    getString(R.string.password_min_sex_number) + " ",
                    true, ToastStatus.ERROR);
            return;
        }

        // Both passwords go out as MD5 hashes, the same form used when verifying the current one.
        editPasswordRequest = new UpdatePasswordRequest(this, MD5Util.calc(oldPassword)
                , MD5Util.calc(newPassword));
        editPasswordRequest.send(editPasswordRequest.requestType);
        progressView.setVisibility(View.VISIBLE);

    }

    @OnClick(R.id.forget_password)
    public void forgetPassword(View v) {
        Intent intent = new Intent(this, SetForgetPasswordActivity.class);
        // Flags the reset screen as opened from here and prefills the current user's phone number.
        intent.putExtra("editPassword", true);
        intent.putExtra("phone", LoginManager.getInstance().getCurrentUser().getMobilePhone());
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

        progressView.setVisibility(View.GONE);
        final Gson gson = new Gson();
        Result_Http_Entity entity = gson.fromJson(responseInfo.result, Result_Http_Entity.class);
        if (entity.isSuccess()) {
            // The update branch is tested first, so a reply arriving while both requests are set
            // is handled as the update's.
            if (editPasswordRequest != null) {

                ToastUtils.showCenterToast(context, getString(R.string.edit_password_success) + " ", false, ToastUtils.ToastStatus.OK);

                // Once the change succeeds the session ends whether or not bindDevice succeeds:
                // both callbacks log out, open LoginActivity and finish this screen.
                new LogoutCallback() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Result_Http_Entity entity = gson.fromJson(responseInfo.result, Result_Http_Entity.class);
                        LogoutCallback.logout();
                        startActivity(new Intent(EditPasswordActivity.this, LoginActivity.class));
                        finish();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressDialog.dismiss();
                        LogoutCallback.logout();
                        startActivity(new Intent(EditPasswordActivity.this, LoginActivity.class));
                        finish();
                    }
                }.bindDevice(DeviceManager.getInstance().getDeviceUid(), LoginManager.getInstance().getAccessToken());

            } else if (verifyPasswordRequest != null) {
                // For verification the data field carries the server's Boolean verdict, which is
                // copied into passwordVerified.
                if ((Boolean) entity.getData()) {
                    passwordVerified = true;
                    updateSubmitButton();
                } else {
                    passwordVerified = false;
                    updateSubmitButton();
                }
            }
        } else {
            if (editPasswordRequest != null) {
                ToastUtils.showCenterToast(context, entity.msg + " ", true, ToastUtils.ToastStatus.ERROR);
            } else if (verifyPasswordRequest != null) {
                ToastUtils.showCenterToast(context, entity.msg + " ", true, ToastUtils.ToastStatus.ERROR);
                passwordVerified = false;
                updateSubmitButton();
            }
            progressDialog.dismiss();
        }
        // Clearing both fields lets the next reply be routed by whichever request is sent next.
        clearRequests();
    }

    @Override
    public void onFailure(HttpException error, final String msg) {
        // Clearing first means a failure of either request resets the routing used by onSuccess.
        clearRequests();
        progressDialog.dismiss();
        // Hiding is posted to the view's queue, so it runs on the UI thread.
        progressView.post(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
            }
        });
        // Known network-error texts appear as a top toast on the application context; any other
        // message is shown centred.
        if (msg.equals(JHDApp.getAppContext().getString(R.string.network_error))
                || msg.equals(JHDApp.getAppContext().getString(R.string.bad_network))) {
            ToastUtils.showTopToast(JHDApp.getAppContext(), msg + " ", false, ToastUtils.ToastStatus.ERROR);

        } else {
            ToastUtils.showCenterToast(context, msg + " ", true, ToastUtils.ToastStatus.ERROR);
        }
    }

    @Override
    public void onStart3() {

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The cleaned text is written back only when it differs, so the re-entrant callback from
        // setText finds nothing to change and stops.
        String newString = newPasswordInput.getText().toString();
        String replacedNewString = CommonUtils
                .removeNonAlphanumeric(newString.toString());
        if (!newString.equals(replacedNewString)) {
            newPasswordInput.setText(replacedNewString);
            newPasswordInput.setSelection(replacedNewString.length());
        }

        String string = confirmPasswordInput.getText().toString();
        String replacedString = CommonUtils.removeNonAlphanumeric(string.toString());
        if (!string.equals(replacedString)) {
            confirmPasswordInput.setText(replacedString);
            confirmPasswordInput.setSelection(replacedString.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitButton();
    }

    /**
     * A length above 5 means at least six characters: lengths 6 and 8 enable the button, 6 and 5
     * disable it.
     */
    private void updateSubmitButton() {
        if (newPasswordInput.getText().toString()
                .length() > 5
                && confirmPasswordInput.getText().toString()
                .length() > 5
                ) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
    
    /**
     * Called after every reply and failure so onSuccess never routes a later reply to a finished
     * request.
     */
    private void clearRequests(){
        verifyPasswordRequest = null;
        editPasswordRequest = null;
    }
}
