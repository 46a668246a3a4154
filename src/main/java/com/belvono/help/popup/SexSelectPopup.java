/*
 * Builds a gender sheet whose item and cancel taps each close the sheet and then call the listener
 * with a fixed code; the codes match SexPopupWindow's, so the listeners can share handling.
 */
package com.belvono.help.popup;

import android.app.Activity;
import android.view.View;

import com.belvono.help.popupwindow.CommentActionPopup;

/**
 * Gender picker: 男 reports 1, 女 reports 2, 取消 reports 3 (as popupwindow.SexPopupWindow).
 */
public class SexSelectPopup extends CommentActionPopup {

	public SexSelectPopup(Activity activity, SexSelectListener listener) {
		super(activity);
		addItem(View.NO_ID, "男", report(listener, 1));
		addItem(View.NO_ID, "女", report(listener, 2));
		// The cancel row reports 3 through the same path, so the listener hears about cancelling
		// as well as choosing.
		setCancelListener(report(listener, 3));
		// Must come after the items and cancel listener are set, because prepare builds the rows
		// from them.
		prepare();
	}

	/**
	 * Each call wraps one fixed code, so every row gets its own listener around the shared
	 * SexSelectListener.
	 */
	private static View.OnClickListener report(final SexSelectListener listener, final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSexSelected(type);
			}
		};
	}
}
