/*
 * Builds a one-item confirm sheet whose item and 取消 taps both close it and then report a code to
 * one listener, so a caller can tell confirm from cancel.
 */
package com.belvono.help.popupwindow;

import android.app.Activity;
import android.view.View;

/**
 * Asks whether to clear the cache: 清除缓存 reports type 1, 取消 reports type 2.
 */
public class CachePopupWindow extends CommentActionPopup {

	public interface CacheActionListener {
		void onCacheAction(int type);
	}

	public CachePopupWindow(Activity activity, final CacheActionListener listener) {
		super(activity);
		addItem(View.NO_ID, "清除缓存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCacheAction(1);
			}
		});
		// Without this the 取消 row would only close the sheet and the listener would never hear
		// code 2.
		setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCacheAction(2);
			}
		});
		// Runs last so the sheet is built with the item and cancel listener already in place.
		prepare();
	}
}
