/*
 * Self-rescheduling tick handler. Each message 3 decrements the screen's countdownSeconds and
 * posts itself again one second later, until the count drops below zero.
 */
package com.belvono.help.module.my.memory;

import android.os.Handler;
import android.os.Message;

import com.belvono.help.R;

import java.lang.ref.WeakReference;

/** Message 3 ticks the 60 s SMS-code countdown on the add-card screen's code button. */
public class CountdownHandler extends Handler {
	/**
	 * A weak reference stops pending delayed messages from keeping a closed screen alive; once it
	 * is cleared, the loop ends.
	 */
	WeakReference<AddBankCardNextActivity> activityRef;

	public CountdownHandler(AddBankCardNextActivity activity) {
		activityRef = new WeakReference<AddBankCardNextActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		AddBankCardNextActivity activity = activityRef.get();
		if (msg.what != 3 || activity == null) {
			return;
		}
		activity.countdownSeconds--;
		// From 60, the ticks show 59 down to 0. The tick after 0 restores the button and resets
		// the count to 60 for the next request.
		if (activity.countdownSeconds < 0) {
			activity.sendCodeButton.setBackgroundResource(R.drawable.click_get_verify_code);
			activity.sendCodeButton.setText("");
			activity.sendCodeButton.setEnabled(true);
			activity.countdownSeconds = 60;
		} else {
			activity.sendCodeButton.setBackgroundResource(R.drawable.verify_code_time);
			activity.sendCodeButton.setText(activity.countdownSeconds + "");
			activity.sendCodeButton.setEnabled(false);
			sendEmptyMessageDelayed(3, 1000);
		}
	}
}
