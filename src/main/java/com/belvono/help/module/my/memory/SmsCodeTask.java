package com.belvono.help.module.my.memory;

import android.app.Activity;

import com.belvono.help.module.my.memory.task.BankCardTask;
import com.lidroid.xutils.exception.HttpException;

/** Sends the SMS code; a failed send stops the countdown so the code can be asked again. */
public class SmsCodeTask extends BankCardTask {
	AddBankCardNextActivity screen;

	public SmsCodeTask(Activity activity, AddBankCardNextActivity screen) {
		super(activity);
		this.screen = screen;
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		super.onFailure(error, msg);
		screen.resetSmsCodeButton();
	}
}
