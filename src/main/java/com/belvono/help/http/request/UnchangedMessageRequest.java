/*
 * Fetches one kind of unchanging message, selected by type and paged by size after an optional
 * message id. The parameters are rebuilt as a query fragment on each getBizParam call. Only
 * success and failure reach the callback.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 获取不变的消息
 */
public class UnchangedMessageRequest extends AbstractHttpRequest {

	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.get;

	private HttpCallback callback;

	int type;
	String messageId;
	int size;

	public UnchangedMessageRequest(HttpCallback callback, int type,
			String messageId, int size) {
		super(callback);

		this.callback = callback;

		this.type = type;
		this.messageId = messageId;
		this.size = size;
	}

	@Override
	public String getBizParam() {
		// A null messageId omits the anchor: type 2 with size 30 gives &type=2&size=30, and with
		// id m9 it becomes &type=2&message_id=m9&size=30.
		if (null == messageId) {
			return "&type=" + type + "&size=" + size;
		} else {
			return "&type=" + type + "&message_id=" + messageId + "&size="
					+ size;
		}
	}

	@Override
	public String getApiName() {
		return "/im/get_unchange_message";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> responseInfo) {
		if (callback != null) {
			callback.onSuccess(responseInfo);
		}
	}

	@Override
	public void onFailure2(HttpException error, String msg) {
		if (callback != null) {
			callback.onFailure(error, msg);
		}

	}

	@Override
	public void onStart2() {

	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
	}

}
