/*
 * Fetches chat history with one user, paged by size and an optional message id. The query fragment
 * is fixed once in the constructor and stored in the inherited urlSuffix, so getBizParam returns
 * an empty string. Only success and failure are forwarded to the callback.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 历史消息
 */
public class HistoryMessageRequest extends AbstractHttpRequest {

	public HistoryMessageRequest(HttpCallback callback, String dst_user_id,
			String messageId, int size) {
		super(callback);

		this.callback = callback;

		// A null messageId drops the anchor: user 5 with size 20 gives &dst_user_id=5&size=20.
		// Otherwise &message_id= and the id are inserted between the user id and the size.
		if(null == messageId){
			this.urlSuffix = "&dst_user_id=" + dst_user_id  + "&size=" + size;
		}else{
			this.urlSuffix = "&dst_user_id=" + dst_user_id + "&message_id=" + messageId + "&size=" + size;
		}
	}

	@Override
	public String getBizParam(){
		return "";
	}

	@Override
	public String getApiName() {
		return "/im/get_history_message";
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
	
	private HttpCallback callback;
	
	// 请求的配置信息
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.get;

}
