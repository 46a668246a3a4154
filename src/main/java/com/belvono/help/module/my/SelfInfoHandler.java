/*
 * Main-thread handler that applies profile-screen UI changes posted by other code, reading each
 * value from the message's data bundle.
 */
package com.belvono.help.module.my;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvono.help.JHDApp;
import com.belvono.help.utils.ToastUtils;

/** Profile screen UI updates: what 0 enables submit by "state", what 1 toasts the failure "text". */
class SelfInfoHandler extends Handler {

	/**
	 * Bound to the main looper so messages sent from a background thread still touch views on the
	 * UI thread.
	 */
	SelfInfoHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// submitButton is a static field of the screen, so the update is skipped while it is
			// null.
			if (SelfInfomationActivity.submitButton != null) {
				SelfInfomationActivity.submitButton.setEnabled(msg.getData().getBoolean("state"));
			}
			break;
		case 1:
			ToastUtils.showCenterToast(JHDApp.getAppContext(), msg.getData().getString("text") + " ", false,
					ToastUtils.ToastStatus.ERROR);
			break;
		default:
			break;
		}
	}
}
