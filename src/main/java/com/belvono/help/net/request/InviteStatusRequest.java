package com.belvono.help.net.request;

import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.InviteShowRequest;
import com.belvono.help.net.ProfileEditListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.TreeMap;
import java.util.UUID;

/**
 * The invite-status request (InviteShowRequest) reporting to a ProfileEditListener. Each request
 * carries its own seq (sent as a "seq" query parameter) so the listener can match the reply.
 */
public class InviteStatusRequest extends InviteShowRequest {

	public String seq = UUID.randomUUID().toString();

	public InviteStatusRequest(final ProfileEditListener listener) {
		super(new HttpCallback() {
			@Override
			public void onStart3() {
				listener.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				listener.onRequestSuccess(response);
				listener.onFinish();
			}

			@Override
			public void onFailure(HttpException error, String message) {
				listener.onFailure(error, message);
				listener.onFinish();
			}
		});
		urlSuffix = "&seq=" + seq;
	}

	/** Sends the request; the signing parameters are filled into params while sending. */
	public void send(TreeMap<String, String> params) {
		send(method);
	}
}
