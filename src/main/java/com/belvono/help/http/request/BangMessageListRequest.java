/*
 * Fetches bang messages without pages, starting after an optional message id. Neither protected
 * constructor sets messageId or size, so those package fields stay zero until assigned before
 * getBizParam runs. Only success and failure reach the callback, while start and progress are
 * ignored.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 邦消息列表
 */
public class BangMessageListRequest extends AbstractHttpRequest {
	
	long messageId;
	
	int size;
	
	protected BangMessageListRequest(){
		super((HttpCallback) null);
	}

	protected BangMessageListRequest(HttpCallback callback){
		super(callback);
		this.callback = callback;
	}

	@Override
	public String getBizParam() {
		// Zero means no anchor: messageId 0 with size 10 gives &size=10, while messageId 42 gives
		// &message_id=42&size=10.
		if(messageId == 0){
			return "&size=" + size;
		}else{
			return "&message_id=" + messageId + "&size=" + size;
		}
	}

	@Override
	public String getApiName() {
		return "/im/get_bang_message_nopage";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> responseInfo) {
		if(callback != null){
			callback.onSuccess(responseInfo);
		}
	}

	@Override
	public void onFailure2(HttpException error, String msg) {
		if(callback != null){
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

}
