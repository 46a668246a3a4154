/*
 * Posts user feedback tied to the logged-in account. getBizParam nests accountId and content under
 * command.rawRequest and records the command object in params as JSON with sorted fields. It then
 * returns the whole wrapper URL-encoded. The lifecycle hooks forward to the callback when it is
 * set.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.net.URLEncoder;

public class FeedbackRequest extends AbstractHttpRequest{
	public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.post;
	HttpCallback callback;
	
	String content;
	
	public FeedbackRequest(HttpCallback callback, String content, String type) {
		super(callback);
		this.callback = callback;
		this.content = content;
	}

	@Override
	public String getBizParam() {
		JSONObject requestObj = new JSONObject();
		
		// A logged-in user is required, because the current user's id is read through LoginManager
		// each time the body is built.
		requestObj.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
		requestObj.put("content", content);
		
		
		JSONObject commandObj  = new JSONObject();
		commandObj.put("rawRequest", requestObj);
		
		
		JSONObject jsObj = new JSONObject();
		jsObj.put("command", commandObj);
		
		// SortField fixes the key order of this string regardless of insertion order. params gets
		// only the command object, without the outer command key that the returned body keeps.
		this.params.put("command", JSONObject.toJSONString(commandObj, SerializerFeature.SortField));
		
		return URLEncoder.encode(jsObj.toString());
	}

	@Override
	public String getApiName() {
		return "feedback.add";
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
		if(callback != null){
			callback.onStart3();
		}
	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
		if(callback != null){
			callback.onLoading(total, current, isUploading);
		}
	}

}
