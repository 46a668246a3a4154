/*
 * Splash screen that schedules a move to the main or login screen two seconds after creation.
 * Meanwhile it starts background work: server time sync, device registration when a network is
 * present, and loading of saved conversations. Two back presses within two seconds cancel the
 * pending move and close the screen. Resume and pause are reported to an analytics agent.
 */
package com.belvono.help.module.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.InstrumentedActivity;

import com.belvono.help.R;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.im.v2.chat.ImService;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;

public class SplashActivity extends InstrumentedActivity {
	private Handler handler = new Handler();
	// 记录用户首次点击返回键的时间
	long lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	
		// This only posts the delayed start, so the calls below run before the next screen
		// appears.
		navigateNext();

		CommonUtils.syncServerTime();
		autoLoginIfConnected();
		// 加载本地历史会话记录
		ImService.getInstance().loadConversations();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 判断网络是否可用
	 */
	private boolean isNetworkAvailable() {
		HttpConstants.NetWorkType type = HttpConstants.getNetworkType2(this);
		if (type != HttpConstants.NetWorkType.NETWORKTYPE_INVALID)
			return true;
		else
			return false;
	}

	/**
	 * @Description:根据登录状态延时进入主界面或登录界面
	 */
	private void navigateNext() {
		Intent intent = new Intent();
		int code = (Integer) (PreferenceHelper.getValue(this, "FIRST_OPEN_CODE", 0));
		try {
			int version = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For logged-in users the token check starts at once, without waiting for the two-second
		// delay.
		if (AppSettings.isLoginSuccess()) {
			intent.setClass(SplashActivity.this, MainActivity.class);
			startActivityDelayed(intent);
			LoginManager.getInstance().checkToken();
		} else {
			intent.setClass(SplashActivity.this, LoginActivity.class);
			startActivityDelayed(intent);
		}
	}

	private void startActivityDelayed(final Intent intent) {
		// The splash finishes after starting the next screen, so pressing back there does not
		// return to it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
				finish();
				LogUtils.logDebug("dev  delayStartActivity  ");
			}
		}, 2000);
	}

	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// The first press only records its time. For example, presses at 0 ms and 1500 ms exit; a
		// second press at 2500 ms just starts a new two-second window.
		if (curTime - lastBackPressTime > 2000) {
			// 当用户首次点击返回键时
			lastBackPressTime = curTime;
		} else {
			if (handler != null) {
				// Removes every pending callback, including the delayed navigation, so nothing
				// opens after the splash closes.
				handler.removeCallbacksAndMessages(null);
			}
			super.onBackPressed();// 会自动调用finish,走到onDestroy
		}
	}

	private void autoLoginIfConnected() {
		if (isNetworkAvailable()) {
			DeviceManager.getInstance().registerDeviceDefault();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		LogUtils.logInfo("resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
		LogUtils.logInfo("onPause");
	}

}
