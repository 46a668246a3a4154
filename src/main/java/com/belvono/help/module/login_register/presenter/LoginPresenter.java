/*
 * Sends the register, verification-code and find-password requests with this presenter as their
 * HTTP callback, adds each request to a RequestTracker, and passes the outcome to the
 * LoginResultCallback that the tracker holds. The loading dialog is shown when a request starts
 * and dismissed after it succeeds or fails, but only while the field is non-null. updateUserInfo
 * and loginWithPassword clear the field before sending, so their requests run with no dialog. The
 * field is never set again, so later calls on the same presenter also show no dialog.
 */
package com.belvono.help.module.login_register.presenter;

import android.content.Context;

import com.belvono.help.beans.User;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.FindPasswordRequest;
import com.belvono.help.http.request.RegisterRequest;
import com.belvono.help.http.request.SendVerCodeRequest;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class LoginPresenter implements HttpCallback {
	public LoadingDialog loadingDialog;
	
	public RequestTracker requestTracker;


	/**
	 * The callback is stored in the tracker, not here, and onSuccess and onFailure read it from
	 * there.
	 */
	public LoginPresenter(Context context, LoginResultCallback callback) {
		this.loadingDialog = new LoadingDialog(context);
		this.requestTracker = new RequestTracker(callback);
	}

	public void updateUserInfo(User user) {
		// Setting this to null also turns off the dialog for every later request made through this
		// presenter.
		this.loadingDialog = null;
		RegisterRequest request = new RegisterRequest(this, user);
		request.send(request.method);
		this.requestTracker.addRequest(request);

	}

	public void loginWithSms(String loginType, String phone) {
		SendVerCodeRequest request = new SendVerCodeRequest(this, loginType, phone);
		request.send(request.requestType);
		this.requestTracker.addRequest(request);
	}

	public void loginWithPassword(User user) {
		this.loadingDialog = null;
		FindPasswordRequest request = new FindPasswordRequest(this, user.getLoginName(), user.getSmsCode(), user.getPassword());
		request.send(request.requestType);
		this.requestTracker.addRequest(request);
	}

	@Override
	public void onStart3() {
		if(loadingDialog != null) {
			loadingDialog.showLoading();
		}
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

	}	

	@Override
	public void onSuccess(ResponseInfo<String> response) {
		// The result is passed on before the dialog is dismissed, so the callback runs while the
		// dialog may still be showing.
		requestTracker.callback.onResult(response);
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		requestTracker.callback.onError(msg);
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Callers can use this to close the dialog outside a request, for example when the screen is
	 * leaving.
	 */
	public void dismissDialog() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		return;
	}
}
