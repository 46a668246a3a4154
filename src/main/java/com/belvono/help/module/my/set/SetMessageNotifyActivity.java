/*
 * Screen with three switches for comment, follow and apply notifications, backed by the same
 * three-bit mask that NotifySettings reads. On create it shows the locally stored mask, then
 * replaces it with the server's value when the query returns. The Boolean fields hold the last
 * confirmed state, while the switches' selected flags hold what the user picked. A click, or
 * leaving the screen, sends the picked mask through initHandler; the reply either confirms it into
 * the fields and preferences or puts the switches back from the fields.
 */
package com.belvono.help.module.my.set;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMessageNotifyActivity extends BaseActivity {

	@ViewInject(R.id.comment_notify_switch)
	ImageView commentSwitch;
	@ViewInject(R.id.follow_notify_switch)
	ImageView followSwitch;
	@ViewInject(R.id.apply_notify_switch)
	ImageView applySwitch;
	
	/**
	 * Last confirmed state of each switch; clicks toggle from these rather than from the switch,
	 * so tapping twice before a reply selects the same value both times.
	 */
	Boolean commentEnabled;
	Boolean followEnabled;
	Boolean applyEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_message_notify);
		setHeaderTitle(getString(R.string.message_notify));
		ViewUtils.inject(this);
		onStart3();
		showUpdateDialog();
	}
	
	@Override
	public void onClickLeft(View v) {
		// Sends the switch mask before leaving when it differs from the stored one; initHandler
		// returns at once when nothing changed.
		initHandler();
		super.onClickLeft(v);
	}
	
	/**
	 * Shows the stored mask with default 7, so a user with nothing saved sees all three switches
	 * on.
	 */
	private void onStart3() {
		
		int status = (Integer)PreferenceHelper.getValue(this, 
				"notify_comment_open", 7);
		
		LogUtils.logDebug("jsy local status="+status);
		
		commentEnabled = (status&1)==1; 
		followEnabled = (status&2)==2;
		applyEnabled = (status&4)==4;
		
		commentSwitch.setSelected(commentEnabled);
		followSwitch.setSelected(followEnabled);
		applySwitch.setSelected(applyEnabled);
	}
	
	private void showUpdateDialog() {

		// Runs the same query as NotifySettings.syncFromServer, but applies the result on the main
		// thread so the switches can be updated.
		executeTask(new AsyncTask<Void, Void, Object>(){

			@Override
			protected Object doInBackground(Void... params) {
				
				String ret = "";

				try {
					JSONObject jsonObject = new JSONObject();
					String userId = LoginManager.getInstance().getCurrentUser().getId();
					jsonObject.put("user", userId);
					
					HashMap<String, Object> params1 = new HashMap<String, Object>();
					params1.put("user", userId);
					String url = ServerApi.buildSignedParams("push.subscriptionConfigfacade.queryConfig", params1);

					ret = ServerApi.getInstance(JHDApp.getAppContext()).sendRequest("GET", 
							jsonObject.toString(), url, true);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				return ret;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				if(result==null){
					return;
				}
				
				JSONObject json;
				try {
					// An empty string, which doInBackground returns when building the request
					// throws, makes the JSONObject constructor throw; this is caught and the
					// switches keep the local values.
					json = new JSONObject((String)result);
					String code = json.optString("code");
					
					// -1 marks a reply that is not applied; any code other than "200" keeps it,
					// while a "200" reply is applied even when data is 0, turning all switches
					// off.
					int remoteStatus = -1;
					if(code.equals("200")){
						remoteStatus = json.optInt("data");
						
						LogUtils.logDebug("jsy server status="+remoteStatus);
						
					}
					
					if(remoteStatus != -1){
						
						commentEnabled = (remoteStatus&1)==1;
						followEnabled = (remoteStatus&2)==2;
						applyEnabled = (remoteStatus&4)==4;
						
						commentSwitch.setSelected(commentEnabled);
						followSwitch.setSelected(followEnabled);
						applySwitch.setSelected(applyEnabled);
	
						PreferenceHelper.putValue(SetMessageNotifyActivity.this, 
								"notify_comment_open", remoteStatus);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				} 
			}
		});
	}

	private void initHandler() {

		// Builds the mask from the switches; for example comment on, follow off and apply on give
		// 1 + 0 + 4 = 5.
		int status = (commentSwitch.isSelected() ? 1 : 0) + 
				(followSwitch.isSelected() ? 2 : 0) + 
				(applySwitch.isSelected() ? 4 : 0);
		
		Object lastStatusCode = PreferenceHelper.getValue(SetMessageNotifyActivity.this, 
				"notify_comment_open", 7);
		
		// Skips the request when the picked mask equals the stored one, so leaving the screen
		// after a confirmed change sends nothing.
		if((Integer)lastStatusCode == status){
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject();
			String userId = LoginManager.getInstance().getCurrentUser().getId();
			jsonObject.put("user", userId);
			jsonObject.put("subscriptions", status);
			// unSubscriptions is the complement within the three bits; for status 5 it is 7 - 5 =
			// 2, the follow bit.
			jsonObject.put("unSubscriptions", 7-status);
			
			LogUtils.logDebug("jsy save server status="+status);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user", userId);
			params.put("subscriptions", status);
			params.put("unSubscriptions", 7-status);
			String url = ServerApi.buildSignedParams("push.subscriptionConfigfacade.config", params);

			ServerApi.getInstance(JHDApp.getAppContext()).sendRequestAsync("POST", 
					jsonObject.toString(), url, true, new Callback() {
						
						@Override
						public void onResponse(Response response) {

							try {
								String ret = response.body().string();
								
								LogUtils.logDebug("jsy setting result ="+ret);

								final JSONObject obj = new JSONObject(ret);
								runOnUiThread(new Runnable() {
									public void run() {
										// Only a true data field counts as success; the new mask
										// is stored and the fields take the switch states, so
										// later clicks toggle from the confirmed values.
										if(obj.optBoolean("data")){
											PreferenceHelper.putValue(SetMessageNotifyActivity.this, 
													"notify_comment_open", status);
											readSwitchStates();
										}
										else{
											ToastUtils.showCenterToast(SetMessageNotifyActivity.this, "设置失败",
													false, ToastUtils.ToastStatus.ERROR);
											// Puts the switches back to the last confirmed fields,
											// so the screen matches what is stored.
											restoreSwitchStates();
										}
									}
								});
								
							} catch (Exception e) {
								e.printStackTrace();
								// OkHttp calls back off the main thread.
								runOnUiThread(new Runnable() {
									public void run() {
										ToastUtils.showCenterToast(SetMessageNotifyActivity.this, "设置失败",
												false, ToastUtils.ToastStatus.ERROR);
										restoreSwitchStates();
									}
								});
							}
						}
						
						@Override
						public void onFailure(Request arg0, IOException e) {

							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtils.showCenterToast(SetMessageNotifyActivity.this, "操作失败",
											false, ToastUtils.ToastStatus.OK);
									// Nothing was saved, so the switches go back as well.
									restoreSwitchStates();
								}
							});
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	private void readSwitchStates(){

		// Copies the switches into the confirmed fields; called only after the server accepts a
		// change.
		commentEnabled = commentSwitch.isSelected();
		followEnabled = followSwitch.isSelected();
		applyEnabled = applySwitch.isSelected();
	}
	
	private void restoreSwitchStates(){

		commentSwitch.setSelected(commentEnabled);
		followSwitch.setSelected(followEnabled);
		applySwitch.setSelected(applyEnabled);
	}
	
	@OnClick(R.id.comment_notify_layout)
	public void clickCommentLayout(View v) {
		// Selects the opposite of the confirmed comment state and sends the resulting mask; both
		// the switch and its row land here.
		commentSwitch.setSelected(!commentEnabled);
		initHandler();
	}
	
	@OnClick(R.id.comment_notify_switch)
	public void clickComment(View v) {
		clickCommentLayout(v);
	}
	
	@OnClick(R.id.follow_notify_layout)
	public void clickFollowLayout(View v) {
		followSwitch.setSelected(!followEnabled);
		initHandler();
	}
	
	@OnClick(R.id.follow_notify_switch)
	public void clickFollow(View v) {
		clickFollowLayout(v);
	}
	
	@OnClick(R.id.apply_notify_layout)
	public void clickApplyLayout(View v) {
		applySwitch.setSelected(!applyEnabled);
		initHandler();
	}
	
	@OnClick(R.id.apply_notify_switch)
	public void clickApply(View v) {
		clickApplyLayout(v);
	}
	
}
