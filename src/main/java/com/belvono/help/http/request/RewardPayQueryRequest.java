/*
 * Sends a query keyed by reward id to "reward.queryIsPay". getBizParam puts the logged-in user's
 * account id and the reward id in an object, wraps it as "rawRequest" under "command" for the
 * returned body, and stores the wrapper in the inherited params map as a fastjson string
 * serialized with SortField. Only success and failure reach the callback.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class RewardPayQueryRequest extends AbstractHttpRequest {
	private HttpCallback callback;
	private String rewardId;
	
	public RewardPayQueryRequest(HttpCallback callback,String rewardId) {
		super(callback);
		this.callback=callback;
		this.rewardId=rewardId;
	}

	@Override
	public String getBizParam() {
		JSONObject obj=new JSONObject();
		// fastjson's put throws no checked exception, so there is no try block. If getCurrentUser
		// returns null, the unchecked exception propagates to whoever called getBizParam.
		obj.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
		obj.put("rewardId", rewardId);
		JSONObject rawRequest=new JSONObject();
		rawRequest.put("rawRequest", obj);
		
		
		JSONObject jobj=new JSONObject();
		jobj.put("command", rawRequest);
		this.params.put("command",JSONObject.toJSONString(rawRequest, SerializerFeature.SortField));
		return jobj.toString();
	}

	@Override
	public String getApiName() {
		return "reward.queryIsPay";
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
		
	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {
		
	}

}
