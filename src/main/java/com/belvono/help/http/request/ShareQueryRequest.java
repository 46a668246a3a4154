/*
 * Looks up share content for a document by id, document type and share type. getBizParam puts the
 * three values directly under command, with no rawRequest level. It stores a field-sorted string
 * of the command in params and returns it wrapped in an outer object. All four lifecycle hooks
 * forward to the callback when it is present.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 分享内容查询
 * 
 */
public class ShareQueryRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.get;

	/**
	 * The constructor always overwrites this default with its shareType argument, even when that
	 * argument is null.
	 */
	String shareType = "1";
	String infoType; // 文档类型
	String infoId; // 文档ID

	HttpCallback callback;

	public ShareQueryRequest(HttpCallback callback, String infoId, String infoType, String shareType) {
		super(callback);
		this.callback = callback;
		this.infoType = infoType;
		this.infoId = infoId;
		this.shareType = shareType;

	}

	@Override
	public String getBizParam() {
		JSONObject command = new JSONObject();
		command.put("shareType", shareType);
		command.put("infoType", infoType);
		command.put("infoId", infoId);

		JSONObject obj = new JSONObject();
		obj.put("command", command);

		// Sorting fixes the key order in the params string as infoId, infoType, shareType,
		// whatever order they were put in.
		this.params.put("command", JSONObject.toJSONString(command, SerializerFeature.SortField));

		return obj.toString();
	}

	@Override
	public String getApiName() {
		return "community.share.query";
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
