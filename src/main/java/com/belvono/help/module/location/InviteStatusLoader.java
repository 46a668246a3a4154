/*
 * Fetches the invite-show flag from the server and records it. requestInviteStatus sends an
 * InviteShowRequest with this object as callback; onSuccess accepts only the reply whose seq
 * equals the request's sign, stores the flag, sets the red-point flag to match and posts message
 * type 12 through MessageCenter.
 */
package com.belvono.help.module.location;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.InviteShowRequest;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the invite-show status from the server
 * 
 */
public class InviteStatusLoader implements HttpCallback {

	InviteShowRequest inviteRequest;

	Context context;

	public InviteStatusLoader() {

	}

	public InviteStatusLoader(Context context) {
		this.context = context;

	}

	/**
	 * Get data from server
	 */
	public void requestInviteStatus() {
		inviteRequest = new InviteShowRequest(this);
		inviteRequest.send(inviteRequest.method);
		LogUtils.logInfo("LoadingDataService getInviteStatus========== start。。。。。。。。。。。。");
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0) {

		Gson gson = new Gson();
		Result_Http_Entity entity = gson.fromJson(arg0.result,
				Result_Http_Entity.class);
		LogUtils.logInfo(" LoadingDataService requestResultSuccess entity===。" + arg0.result);
		// The sign check drops replies not produced by this request, including any arriving before
		// requestInviteStatus was called.
		if (inviteRequest != null && inviteRequest.getSign().equals(entity.getSeq())) {
			try {
				JSONObject js = new JSONObject(arg0.result);
				JSONObject jsonObject;
				// The data value is taken as a string and parsed again as an object holding an int
				// invite_show; a parse failure lands in the catch and nothing is stored.
				jsonObject = new JSONObject(js.getString("data"));
				int isShow = jsonObject.getInt("invite_show");
				// Written through the loader's own context, while the red-point flag below uses
				// the app context.
				PreferenceHelper.putValue(context,
						"INVITE_SHOW_STATUS", isShow);//是否显示邀请

				// The red-point flag is true only for invite_show 1; any other value, such as 0 or
				// 2, stores false.
				if (isShow == 1) {// 显示邀请
					PreferenceHelper.putValue(JHDApp.getAppContext(), "DATA_CHANGE_RED_FRAGMENT_POINT_STATUS", true);	
				}else{
					PreferenceHelper.putValue(JHDApp.getAppContext(), "DATA_CHANGE_RED_FRAGMENT_POINT_STATUS", false);
				}
				MessageCenter messageCenter = JHDApp.getInstance()
						.getMessageManager();
				Msg msg = messageCenter.obtainMsg();
				msg.type = 12;
				Message mesg = new Message();
				mesg.obj = msg;
				messageCenter.handleMessage(mesg); // 发送到 hanlderMessage 中

				LogUtils.logInfo("... mGetShowInviteRequest...result.==="+ arg0.result);
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (context != null) {
					// 释放 context 引用
					context = null;
				}

			}
		}

	}

	@Override
	public void onFailure(HttpException exception, String strMsg) {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

	}

	@Override
	public void onStart3() {

	}

}
