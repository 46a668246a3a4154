package com.belvono.help.module.my;

import android.content.DialogInterface;

/** "Cancel" of the leave-with-unsaved-changes dialog: stays on the screen. */
class PhotoCancelListener implements DialogInterface.OnClickListener {
	SelfInfomationActivity activity;

	PhotoCancelListener(SelfInfomationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
