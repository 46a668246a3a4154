package com.belvono.help.module.my.memory;

import android.view.View;

/** OK button of the card confirmation dialog: submits the card. */
public class DialogConfirmListener implements View.OnClickListener {
	AddBankCardNextActivity activity;

	public DialogConfirmListener(AddBankCardNextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.submitBankCard();
	}
}
