/*
 * Opens a red packet by id. getBizParam returns a query fragment carrying the packet id, and
 * getApiName gives the path. All lifecycle hooks forward to the callback when it is non-null.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.AbstractHttpRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class OpenRedPacketRequest extends AbstractHttpRequest {
	public HttpConstants.HttpRequestType method=HttpConstants.HttpRequestType.get;
	HttpCallback callback;
	String redPacketId;
	
	public OpenRedPacketRequest(HttpCallback callback,String redPacketId) {
		super(callback);
		this.callback=callback;
		this.redPacketId=redPacketId;
	}
	
	@Override
	public String getBizParam() {
			// The id is concatenated as given: "abc" yields "&red_packet_id=abc", and a null id
			// yields "&red_packet_id=null". Nothing is put into params.
			return "&red_packet_id="+redPacketId;
    
	}

	@Override
	public String getApiName() {
		return "/redpacket/open_redpacket";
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
