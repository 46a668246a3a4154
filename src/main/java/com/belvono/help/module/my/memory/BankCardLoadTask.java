package com.belvono.help.module.my.memory;

import android.app.Activity;

import com.belvono.help.module.my.memory.task.BankCardTask;

/** Loads the bound cards when the add-card screen opens; the base keeps them in bankCards. */
public class BankCardLoadTask extends BankCardTask {
	public BankCardLoadTask(Activity activity, AddBankCardNextActivity screen) {
		super(activity);
	}
}
