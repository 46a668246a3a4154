package com.belvono.help.module.my;

import android.widget.PopupWindow;

/** Birthday picker dismissal; the date itself arrives through onSetDate. */
class PopupDismissListener implements PopupWindow.OnDismissListener {
	SelfInfomationActivity activity;

	PopupDismissListener(SelfInfomationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
	}
}
