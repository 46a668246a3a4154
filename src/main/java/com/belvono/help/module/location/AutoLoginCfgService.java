/*
 * A started service that sends one server request about the current user's avatar and, when the
 * reply's data is true, posts message type 18 through the app's MessageCenter. onStartCommand
 * reads the "user" extra and calls startAutoLogin, which builds the request inside a
 * BackgroundTask with this service as its callback. onSuccess handles the reply, then clears both
 * request fields and stops the service.
 */
package com.belvono.help.module.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.User;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.DefaultAvatarRequest;
import com.belvono.help.http.request.FastLoginRequest;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

public class AutoLoginCfgService extends Service implements HttpCallback {

	JHDApp app;
	User user;
	FastLoginRequest currentRequest;
	DefaultAvatarRequest loginRequest;

		@Override
		public void onCreate() {
			super.onCreate();
			app = (JHDApp) getApplication();
			LogUtils.logInfo("AutoLoginCfg===onCreate");
		}


		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// With a null intent nothing is sent and the method returns 0.
			if (intent == null) {
				return 0;
			} else {
				user = (User) intent.getSerializableExtra("user");
				startAutoLogin(user, app.getApplicationContext());
				LogUtils.logInfo("AutoLoginCfg===onStartCommand");
				return super.onStartCommand(intent, flags, startId);
			}
		}

		
		 /**
		  * Neither parameter is read: the request takes its id from LoginManager's current user.
		  */
		 public void startAutoLogin(final User user, final Context context) {
			 new BackgroundTask() {
			 
			 @Override
			public void runResult() {
				 loginRequest = new DefaultAvatarRequest(AutoLoginCfgService.this, LoginManager.getInstance().getCurrentUser().getId());
				 loginRequest.send(loginRequest.requestType);
			}
			}.startTask(); 
			 
			 LogUtils.logInfo("AutoLoginCfg========== start。。。。。。。。。。。。"); }
		
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			Gson gson = new Gson();

			Result_Http_Entity entity = gson.fromJson(arg0.result,
					Result_Http_Entity.class);

			try {

				// The null check ties the reply to a request this service sent; the finally block
				// clears the field afterwards.
				if (null != loginRequest) {

					if (entity.isSuccess()) {

						JSONObject jsonObject = new JSONObject(arg0.result);
						LogUtils.logInfo("get head request result =========" + arg0.result +"   is_deafult_head+===" + jsonObject.getBoolean("data"));
						// Waits 1.5 seconds on the thread delivering the callback before deciding
						// whether to post.
						Thread.sleep(1500);
						if (jsonObject.getBoolean("data")) {
							MessageCenter messageCenter = JHDApp.getInstance()
									.getMessageManager();
							Msg msg = messageCenter.obtainMsg();
							msg.type = 18;
							Message mesg = new Message();
							mesg.obj = msg;
							// Hands the message straight to handleMessage rather than queuing it,
							// so the receiver runs on this thread.
							messageCenter.handleMessage(mesg); // 发送到 hanlderMessage 中
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.logInfo("检查头像 Exception===。" + e.getMessage());
			} finally {
				currentRequest = null;
				loginRequest = null;
				// Runs on every path through the try, so any reply reaching here ends the service;
				// onFailure only logs and leaves it running.
				stopSelf();
			}
		}


		@Override
		public void onFailure(HttpException exception, String strMsg) {
			LogUtils.logInfo("账号自动登录----requestResultFailure===" + strMsg + "  exception=" + exception.getMessage());	
		}


		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			
		}


		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}


		@Override
		public void onStart3() {
			LogUtils.logInfo(" 账号自动登录  ===。requestStart");
		}
}
