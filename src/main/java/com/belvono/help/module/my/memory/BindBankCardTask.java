/*
 * Bank-card bind request whose reply decides the add-card screen's next step. Success returns a
 * result code and finishes the screen. Otherwise the SMS code button is reset and an error toast
 * is shown.
 */
package com.belvono.help.module.my.memory;

import android.app.Activity;

import com.belvono.help.R;
import com.belvono.help.beans.BankCard;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.my.memory.task.BankCardTask;
import com.belvono.help.utils.ToastUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Binds the card; on success the add-card screens close with 7874 (card added). */
public class BindBankCardTask extends BankCardTask {
	AddBankCardNextActivity screen;

	public BindBankCardTask(Activity activity, AddBankCardNextActivity screen, BankCard card) {
		super(activity);
		this.screen = screen;
	}

	@Override
	public void onSuccess(ResponseInfo<String> info) {
		// The base class handles the reply first, before this screen may be finished.
		super.onSuccess(info);
		Result_Http_Entity result = new Gson().fromJson(info.result, Result_Http_Entity.class);
		// If Gson parses nothing, for example from an empty body, result is null and the failure
		// branch shows the pay_fail string instead of a server message.
		if (result != null && result.isSuccess()) {
			screen.setResult(7874);
			screen.finish();
		} else {
			screen.resetSmsCodeButton();
			ToastUtils.showCenterToast(screen, (result == null ? screen.getString(R.string.pay_fail) : result.getMsg()) + " ", true, ToastUtils.ToastStatus.ERROR);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		super.onFailure(error, msg);
		// A network failure only resets the code button; no toast is shown here.
		screen.resetSmsCodeButton();
	}
}
