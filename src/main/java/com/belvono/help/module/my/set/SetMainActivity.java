/*
 * Runs the settings screen: it shows the image cache size, clears that cache, opens the
 * notification, feedback, password and guide screens, and logs the user out. Logout starts in
 * quitAccountBtnClick, which shows the loading dialog, sends the request through logoutRequest and
 * starts exitTask; both the request callback and exitTask call closeActivity, which posts a
 * delayed message to logoutHandler. The handler ends the session, opens the login screen, finishes
 * and sets logoutHandler to null, so whichever message arrives second returns early and logout
 * completes once.
 */
package com.belvono.help.module.my.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.helper.LogoutCallback;
import com.belvono.help.module.my.set.guide.GuideActivity;
import com.belvono.help.popupwindow.CachePopupWindow;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

/**
 * 设置主Activity
 */
public class SetMainActivity extends BaseActivity {

	@ViewInject(R.id.memory_user_text)
	TextView memoryUserText;// 显示缓存大小

	/**
	 * Built in onCreate through showUpdateDialog; its listener clears the cache on action 1 and
	 * only logs on action 2.
	 */
	CachePopupWindow cachePopup;// 清除缓存提示弹窗

	LoadingDialog loadingDialog;// 退出时的加载框

	/**
	 * Kept so onDestroy can stop the task that calls closeActivity when the screen goes away
	 * first.
	 */
	BackgroundTask exitTask;

	WeakReference<Context> contextRef;

	/**
	 * 接受退出登录回调
	 */
	LogoutCallback logoutRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_main);
		ViewUtils.inject(this);
		loadingDialog = new LoadingDialog(this, getString(R.string.exiting));
		initHandler();
		setHeaderTitle(getString(R.string.set));

		showUpdateDialog();

		contextRef = new WeakReference<Context>(context);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so the size is refreshed when the user comes back from another
		// screen.
		super.onStart();
		showCacheSize();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogUtils.logInfo("SetMainActivity 。。onDestroy。。。。。");
		// Nulling the handler makes any delayed logout message still queued return at the check in
		// handleMessage instead of finishing the activity again.
		logoutHandler = null;
		ToastUtils.cancelLastToast();
		if (exitTask != null) {
			exitTask.stopTask();
			exitTask = null;
		}

		if (loadingDialog != null) {
			loadingDialog.release();
			loadingDialog = null;
		}

		if (contextRef.get() != null) {
			context = contextRef.get();
			context = null;
		}
	}

	@OnClick(R.id.message_notify_frame)
	public void switchClickText(View v) {

		Intent intent = new Intent(this, SetMessageNotifyActivity.class);
		startActivity(intent);
	}

	/**
	 * 计算cache size 并显示
	 */
	private void showCacheSize() {
		// On failure the stack trace is printed and the previously shown text stays in place.
		try {
			String cachesize = StorageUtils.getCacheSize(context);
			memoryUserText.setText(cachesize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建清除缓存弹窗
	 */
	private void showUpdateDialog() {
		cachePopup = new CachePopupWindow(this, new CachePopupWindow.CacheActionListener() {

			@Override
			public void onCacheAction(int type) {
				switch (type) {
				case 1:// 清除
					LogUtils.logInfo("清除 缓存。。。。。。。");
					try {
						StorageUtils.clearImageCache(context);// 清除缓存数据
						showCacheSize();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:// 取消
					LogUtils.logInfo("取消。。清除 缓存。。。。。。。");
					break;
				}
			}
		});
	}

	Handler logoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The check turns every message after the first into a no-op, since the first sets the
			// field to null at its end and onDestroy does the same.
			if (logoutHandler == null) {
				LogUtils.logInfo("mHandler == null。。。。。");
				return;
			}
			LogUtils.logInfo("退出登录------   。。ing。。。。。");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			ToastUtils.showCenterToast(context,
					getString(R.string.quit_current_account_success) + " ",
					false, ToastUtils.ToastStatus.OK);

			LogoutCallback.logout();

			LoginActivity.startMainWithKick(SetMainActivity.this, null, ToastUtils.ToastStatus.ERROR);

			finish();
			logoutHandler = null;
		}
	};

	@Override
	public void closeActivity() {
		Message msg = new Message();
		if (logoutHandler != null) {
			// The message is handled 1000 ms after posting; once logoutHandler is null, nothing is
			// posted at all.
			logoutHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * 初始化退出登录回调
	 */
	private void initHandler() {
		logoutRequest = new LogoutCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Gson gson = new Gson();
				Result_Http_Entity entity = gson.fromJson(response.result, Result_Http_Entity.class);
				// Both branches dismiss the dialog and call closeActivity, so the local logout
				// goes ahead whether or not the server returned code "200".
				if (entity.getCode().equals("200")) {
					/*
					 * 退出登录成功
					 */
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						closeActivity();
					}
				} else {
					/*
					 * 退出登录失败
					 */
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						closeActivity();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				/*
				 * 退出登录失败
				 */
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					closeActivity();
					if (message.equals(JHDApp.getAppContext().getString(R.string.network_error))
							|| message.equals(JHDApp.getAppContext().getString(R.string.bad_network))) {
						ToastUtils.showTopToast(context, message + " ", false,
								ToastUtils.ToastStatus.ERROR);
					}
				}
			}
		};
	}

	/**
	 * 清除缓存
	 */
	@OnClick(R.id.clear_memory_frame)
	public void clearMemory(View v) {
		LogUtils.logInfo("清除 缓存。。。。。。。");
		try {
			// Clearing here skips the popup and confirms with a toast before refreshing the shown
			// size.
			StorageUtils.clearImageCache(context);
			ToastUtils.showCenterToast(context,
					getString(R.string.clear_memory_success) + " ", true,
					ToastUtils.ToastStatus.OK);
			showCacheSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出登录
	 */
	@OnClick(R.id.quit_account_btn)
	public void quitAccountBtnClick(View v) {
		// The dialog stays up until a logout callback or the handler dismisses it; exitTask, with
		// executor time 1000, calls closeActivity independently of the request's callbacks, and
		// the null check in handleMessage keeps the two paths from both logging out.
		loadingDialog.showLoading();
		logoutRequest.bindDevice(DeviceManager.getInstance().getDeviceUid(), LoginManager.getInstance().getAccessToken());
		exitTask = new BackgroundTask() {
			@Override
			public void runResult() {
				closeActivity();
			}
		};
		exitTask.setExecutorTime(1000);
		exitTask.startTask();
	}

	/**
	 * 反馈
	 */
	@OnClick(R.id.feedback_frame)
	public void feedbackClick(View v) {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}

	/**
	 * 修改密码
	 */
	@OnClick(R.id.edit_password_frame)
	public void editPasswordClick(View v) {
		Intent intent = new Intent(this, EditPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 新手指引
	 */
	@OnClick(R.id.user_guide_frame)
	public void guideClick(View v) {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
	}
}
