/*
 * Requests one page of the apply list for a bang, paged by the since cursor and size. The
 * parameters are sent as a query-string fragment rather than JSON, and the lifecycle hooks forward
 * every event to the callback when it is not null.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 分页查询帮申请列表接口
 * 
 */
public class BangApplyListRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.get;
	HttpCallback callback;
	String bangId; // 帮id
	String since; // 游标
	int size; // 分页尺寸

	public BangApplyListRequest(HttpCallback callback, String bangId, String since, int size) {
		super(callback);
		this.callback = callback;
		this.bangId = bangId;
		this.since = since;
		this.size = size;
	}

	@Override
	public String getBizParam() {
		// Values are concatenated without URL encoding, so a null since becomes the text "null";
		// for example bangId 7, size 20 and since abc give &bang_id=7&size=20&since=abc.
		return "&bang_id=" + bangId + "&size=" + size + "&since=" + since;
	}

	@Override
	public String getApiName() {
		return "/bang/page_apply_list";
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
		if (callback != null) {
			callback.onStart3();
		}
	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
		if (callback != null) {
			callback.onLoading(total, current, isUploading);
		}
	}

}
