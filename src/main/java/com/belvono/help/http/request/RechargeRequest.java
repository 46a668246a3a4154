/*
 * Builds a recharge call. getBizParam returns a flat org.json body with the amount and the pay way
 * and adds nothing to params. Only success and failure reach the callback; start and progress are
 * ignored.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequest extends AbstractHttpRequest {
	private HttpCallback callback;
	private double amount;
	private int payWay;
	
	/**
	 * The Double argument is unboxed into the double field, so passing null throws
	 * NullPointerException here, at construction.
	 */
	public RechargeRequest(HttpCallback callback,Double amount,int payWay){
		super(callback);
		this.callback=callback;
		this.amount=amount;
		this.payWay=payWay;
	}

	@Override
	public String getBizParam() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("amount", amount);
			// The key is lowercase "payway": for example, amount 10.5 and way 2 give "amount":10.5
			// and "payway":2.
			obj.put("payway", payWay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public String getApiName() {
		return "/pay/transaction/recharge";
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
