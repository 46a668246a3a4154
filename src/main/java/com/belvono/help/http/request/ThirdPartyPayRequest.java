/*
 * Builds the third-party payment call for an order. getBizParam puts the order id, the pay way and
 * the logged-in user's account id in an object and wraps it as "rawRequest" under "command" for
 * the returned body. It also stores the SortField-serialized wrapper in the inherited params map
 * under "command". Only success and failure reach the callback.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class ThirdPartyPayRequest extends AbstractHttpRequest {
	private HttpCallback callback;
	private String orderId;
	private int payWay;
	
	public ThirdPartyPayRequest(HttpCallback callback,String orderId,int payWay){
		super(callback);
		this.callback=callback;
		this.orderId=orderId;
		this.payWay=payWay;
	}

	@Override
	public String getBizParam() {
		JSONObject obj=new JSONObject();
		obj.put("id", orderId);
		// The key here is camel-case "payWay", unlike the lowercase "payway" in the recharge body.
		obj.put("payWay", payWay);
		// There is no try block, so an exception from reading the current user propagates out of
		// getBizParam.
		obj.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
		
		JSONObject rawRequest=new JSONObject();
		rawRequest.put("rawRequest", obj);
		
		JSONObject jobj=new JSONObject();
		jobj.put("command", rawRequest);
		
		this.params.put("command",JSONObject.toJSONString(rawRequest, SerializerFeature.SortField));
		return jobj.toString();
	}

	@Override
	public String getApiName() {
		return "finance.pay.thirdparty";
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
