package com.belvono.help.module.my.memory.task;

import android.content.Context;

import com.belvono.help.beans.BankCard;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.memory.bankcard.BankCardTaskBase;
import com.belvono.help.views.LoadingDialog;

/**
 * Bank-card jobs of AddBankCardNextActivity: BankCardTaskBase's requests under the names that
 * screen calls; subclasses react to the replies.
 */
public abstract class BankCardTask extends BankCardTaskBase {
	public LoadingDialog loadingDialog;

	public BankCardTask(Context context) {
		super(context);
		loadingDialog = progressDialog;
	}

	/** Loads the current user's bound cards into bankCards. */
	public void load() {
		loadBankCards(LoginManager.getInstance().getUserId());
	}

	public void bindBankCard(BankCard card) {
		addBankCard(card);
	}

	public void sendSmsCode(String mobile) {
		sendVerifyCode(mobile, null);
	}
}
