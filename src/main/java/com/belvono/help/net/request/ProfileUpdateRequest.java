/*
 * Maps the user-update request's HTTP callbacks onto a RequestCallback. Success and failure are
 * forwarded as onUpdateSuccess and onUpdateFailed; start and progress events are dropped.
 */
package com.belvono.help.net.request;

import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.UpdateUserRequest;
import com.belvono.help.popup.RequestCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * The profile update request (UpdateUserRequest) reporting to a RequestCallback.
 */
public class ProfileUpdateRequest extends UpdateUserRequest {

	/**
	 * accessToken is passed straight through to the UpdateUserRequest constructor.
	 */
	public ProfileUpdateRequest(final RequestCallback listener, String accessToken) {
		super(new HttpCallback() {
			@Override
			public void onStart3() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				listener.onUpdateSuccess(response);
			}

			@Override
			public void onFailure(HttpException error, String message) {
				// The error and message pass through unchanged; NickSaveTask calls this same
				// method with a null error when building the request fails.
				listener.onUpdateFailed(error, message);
			}
		}, accessToken);
	}
}
