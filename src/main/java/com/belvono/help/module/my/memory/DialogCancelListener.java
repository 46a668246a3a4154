/*
 * Click listener that only dismisses the add-card screen's dialog field and submits nothing.
 */
package com.belvono.help.module.my.memory;

import android.view.View;

/** Cancel button of the card confirmation dialog. */
public class DialogCancelListener implements View.OnClickListener {
	AddBankCardNextActivity activity;

	public DialogCancelListener(AddBankCardNextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
