package com.belvono.help.module.my;

/** "拍照" in the sheet opened from the head's text label; same as from the head image. */
class CameraTextClickListener extends CameraClickListener {
	CameraTextClickListener(SelfInfomationActivity activity) {
		super(activity);
	}
}
