/*
 * Receives the outcome of a presenter request: the failure message, or the raw response string.
 */
package com.belvono.help.module.login_register.presenter;

import com.lidroid.xutils.http.ResponseInfo;

public interface LoginResultCallback {
	public void onError(String msg);

	public void onResult(ResponseInfo<String> response);
}
