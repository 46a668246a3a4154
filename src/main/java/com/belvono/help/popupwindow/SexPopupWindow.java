/*
 * Builds a gender sheet: each row closes the sheet, then the listener gets 1, 2 or 3 for 男, 女 or
 * 取消.
 */
package com.belvono.help.popupwindow;

import android.app.Activity;
import android.view.View;

/**
 * Gender picker: 男 reports 1, 女 reports 2, 取消 reports 3.
 */
public class SexPopupWindow extends CommentActionPopup {

	public interface OnSexSelectedListener {
		void onSexSelected(int type);
	}

	public SexPopupWindow(Activity activity, final OnSexSelectedListener listener) {
		super(activity);
		addItem(View.NO_ID, "男", report(listener, 1));
		addItem(View.NO_ID, "女", report(listener, 2));
		// Cancelling goes through the same wrapper, so the listener is told about a cancel too and
		// not only about a choice.
		setCancelListener(report(listener, 3));
		prepare();
	}

	/**
	 * Package-private; it runs after the row's own dismiss, since CommentActionPopup closes the
	 * sheet before calling an item's listener.
	 */
	static View.OnClickListener report(final OnSexSelectedListener listener, final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSexSelected(type);
			}
		};
	}
}
