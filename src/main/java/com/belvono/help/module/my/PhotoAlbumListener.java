package com.belvono.help.module.my;

import android.content.DialogInterface;

/** "Confirm" of the leave-with-unsaved-changes dialog: drops the edits and closes the screen. */
class PhotoAlbumListener implements DialogInterface.OnClickListener {
	SelfInfomationActivity activity;

	PhotoAlbumListener(SelfInfomationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
