/*
 * Asks the server whether the invite feature should be shown and stores the answer in preferences.
 * getInviteStatus creates the request with this object as its listener and sends it.
 * onRequestSuccess accepts only the response whose seq matches that request. It saves the
 * invite_show flag and then dispatches event type 12. The other listener callbacks do nothing.
 */
package com.belvono.help.module.location;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.net.ProfileEditListener;
import com.belvono.help.net.request.InviteStatusRequest;
import com.belvono.help.event.EventDispatcher;
import com.belvono.help.event.EventMessage;
import com.belvono.help.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingDataService implements ProfileEditListener{

	Context context;
	/**
	 * Holds the request last sent by getInviteStatus, so a response carrying a different seq is
	 * ignored.
	 */
	InviteStatusRequest inviteRequest;
	public LoadingDataService(Context context){
		this.context = context;
	}
	
	
	@Override
	public final void onRequestSuccess(ResponseInfo<String> responseInfo) {
		Result_Http_Entity entity = new Gson().fromJson(responseInfo.result,
				Result_Http_Entity.class);
		LogUtils.i(" LoadingDataService requestResultSuccess entity===。"+ responseInfo.result);
		// If getInviteStatus was never called, inviteRequest is null and every response is
		// dropped.
		if(inviteRequest != null && inviteRequest.seq.equals(entity.getSeq())){
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				// The "data" value is read as a string and parsed again as its own JSON object. In
				// it, invite_show == 1 stores true and any other number stores false.
				JSONObject js = new JSONObject(json.getString("data"));
				if(js.getInt("invite_show") == 1){
					PreferenceHelper.putValue(context, "INVITE_SHOW_STATUS", true);
				}else{
					PreferenceHelper.putValue(context, "INVITE_SHOW_STATUS", false);
				}
				// 发送通知
				EventDispatcher inst = JHDApp.getInstance().getEventDispatcher();
				EventMessage msg = inst.obtainEvent();
				msg.type = 12;
				Message message = new Message();
				message.obj= msg;
				// The message is passed straight to handleMessage rather than posted, so listeners
				// run on the thread that delivered this response.
				inst.handleMessage(message);
				LogUtils.i("... mGetShowInviteRequest...result.===" + responseInfo.result);
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// After a matching response the context is set to null, so this instance holds no
				// Context past that point, whether parsing succeeded or not.
				if(context!=null){
					context=null;
				}
			}
		}
	}

	@Override
	public final void onFailure(HttpException error, String msg) {
		
	}

	@Override
	public final void onStart() {
		
	}

	@Override
	public final void onFinish() {
		
	}
	
	
	/**
	 * 获取邀请码状态
	 */
	public final void getInviteStatus() {
		// inviteRequest is assigned before send so its seq is already in place when the response
		// arrives.
		inviteRequest = new InviteStatusRequest(this);
		inviteRequest.send(inviteRequest.params);
		LogUtils.i("LoadingDataService getInviteStatus========== start。。。。。。。。。。。。");
	}
}
