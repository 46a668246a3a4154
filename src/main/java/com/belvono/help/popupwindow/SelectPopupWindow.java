/*
 * Fixes the dropdown's three labels at construction and adapts its dismiss callback to a single
 * callback name that may be null.
 */
package com.belvono.help.popupwindow;

import android.content.Context;
import android.view.View;

/**
 * 达人 list dropdown: 推荐达人, 内容达人, 粉丝达人 (view ids dialog_htv_item1..3).
 */
public class SelectPopupWindow extends ItemSelectPopup {

	public interface OnPopupDismissListener {
		void onWindowDismiss();
	}

	public SelectPopupWindow(Context context, View.OnClickListener listener, final OnPopupDismissListener dismissListener) {
		// Only onDismiss is overridden; onPopupDismiss keeps its empty default, so onWindowDismiss
		// runs once per close.
		super(context, listener, new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onWindowDismiss();
				}
			}
		});
		setItems("推荐达人", "内容达人", "粉丝达人");
	}

	public void setSelectedItem(int viewId) {
		setSelectedId(viewId);
	}
}
