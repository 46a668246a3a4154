/*
 * Click listener that keeps the profile screen and forwards each tap to its takePhoto method,
 * unchanged for subclasses.
 */
package com.belvono.help.module.my;

import android.view.View;

/** Photo sheet item "拍照". */
class CameraClickListener implements View.OnClickListener {
	SelfInfomationActivity activity;

	CameraClickListener(SelfInfomationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.takePhoto();
	}
}
