/*
 * Sends an add-or-cancel praise call. getBizParam returns a flat org.json body with info_type and
 * info_id; there is no rawRequest wrapper, and nothing is written into params. The constructor
 * also keeps a BangApply in a public field. Lifecycle hooks forward to the callback when it is
 * non-null.
 */
package com.belvono.help.http.request;

import com.belvono.help.beans.BangApply;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.AbstractHttpRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

public class PraiseRequest extends AbstractHttpRequest {
	HttpCallback callback;
	String infoId;
	int infoType;
	public HttpConstants.HttpRequestType method=HttpConstants.HttpRequestType.post;
	public BangApply bangApply;
	
	public PraiseRequest(HttpCallback callback,int infoType,String infoId,BangApply bangApply) {
		super(callback);
		this.callback=callback;
		this.infoId=infoId;
		this.infoType=infoType;
		this.bangApply=bangApply;
	}
	
	@Override
	public String getBizParam() {

			JSONObject jobj=new JSONObject();
			try {
				// For infoType 1 and infoId "42", the body holds "info_type":1 and "info_id":"42",
				// with key order left to org.json.
				jobj.put("info_type", infoType);
				jobj.put("info_id", infoId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jobj.toString();
		
	}

	@Override
	public String getApiName() {
		return "/praise/addorcancel";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> arg0) {
		if(callback!=null)
			callback.onSuccess(arg0);
	}

	@Override
	public void onFailure2(HttpException arg0, String arg1) {
		if(callback!=null)
			callback.onFailure(arg0, arg1);
	}

	@Override
	public void onStart2() {
		if(callback!=null)
			callback.onStart3();
	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
		if(callback!=null)
			callback.onLoading(total, current, isUploading);
	}

}
