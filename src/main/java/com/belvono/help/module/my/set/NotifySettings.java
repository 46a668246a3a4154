/*
 * Keeps the user's notification preferences in local preferences: a three-bit mask under
 * "notify_comment_open" (1 comment, 2 follow, 4 apply, default 7 so all start on) and three
 * chat-alert booleans. syncFromServer fetches the mask in a background task and stores it through
 * saveLocalStatus. The three bit checks each read the stored mask through getLocalStatus and test
 * one bit, so they reflect a sync only after it has saved.
 */
package com.belvono.help.module.my.set;

import android.text.TextUtils;

import com.belvono.help.JHDApp;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySettings {
	
	/**
	 * Queries the server for the current mask and saves it only when the reply code is "200" and
	 * data is above zero. A zero data field, or a missing or non-numeric one (optInt gives 0 for
	 * both), leaves the stored mask as it was.
	 */
	public static void syncFromServer(){
		
		new BackgroundTask(){

			@Override
			public void runResult() {
				
				try {
					JSONObject jsonObject = new JSONObject();
					String userId = LoginManager.getInstance().getCurrentUser().getId();
					jsonObject.put("user", userId);
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("user", userId);
					String url = ServerApi.buildSignedParams("push.subscriptionConfigfacade.queryConfig", params);

					String ret = ServerApi.getInstance(JHDApp.getAppContext()).sendRequest("GET", 
							jsonObject.toString(), url, true);
					
					if(!TextUtils.isEmpty(ret)){
						
						JSONObject json = new JSONObject(ret);
						
						String code = json.optString("code");
						if(code.equals("200")){
							int remoteStatus = json.optInt("data");
							if(remoteStatus>0){
								saveLocalStatus(remoteStatus);
							}
							
							LogUtils.logDebug("jsy server status="+remoteStatus);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}.startTask();

	}
	
	public static int getLocalStatus(){

		int status = (Integer)PreferenceHelper.getValue(JHDApp.getAppContext(), "notify_comment_open", 7);
		
		LogUtils.logDebug("jsy  status="+status);
		
		return status;
		
	}
	
	public static void saveLocalStatus(int status){
		
		PreferenceHelper.putValue(JHDApp.getAppContext(), 
				"notify_comment_open", status);
		
	}
	
	public static boolean isCommentEnabled(){
		
		// Tests bit 1; for example a stored 5 (binary 101) gives true here, false for follow and
		// true for apply.
		return (getLocalStatus()&1)==1;
	}
	
	public static boolean isFollowEnabled(){
		
		return (getLocalStatus()&2)==2;
	}
	
	public static boolean isApplyEnabled(){
		
		return (getLocalStatus()&4)==4;
	}

	/**
	 * Chat message alerts (MessageNotifier): notification, vibration, sound. No screen writes
	 * these keys, so each stays on unless set false.
	 */
	public static boolean isNotificationEnabled(){
		return (Boolean) PreferenceHelper.getValue(JHDApp.getAppContext(), "notify_im_open", true);
	}

	public static boolean isVibrateEnabled(){
		return (Boolean) PreferenceHelper.getValue(JHDApp.getAppContext(), "notify_im_vibrate", true);
	}

	public static boolean isSoundEnabled(){
		return (Boolean) PreferenceHelper.getValue(JHDApp.getAppContext(), "notify_im_sound", true);
	}

}
