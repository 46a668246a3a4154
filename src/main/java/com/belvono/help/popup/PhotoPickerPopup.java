/*
 * Builds a two-item photo-source sheet through the static factory, which fills the items and
 * builds the sheet in one step; a null label leaves that item out, so only 取消 may remain.
 */
package com.belvono.help.popup;

import android.content.Context;
import android.view.View;

import com.belvono.help.popupwindow.CommentActionPopup;

/**
 * Photo source sheet with two items (e.g. 拍照 / 从相册选取).
 */
public class PhotoPickerPopup extends CommentActionPopup {

	/**
	 * Private, so callers go through create, which always leaves the sheet built.
	 */
	private PhotoPickerPopup(Context context) {
		super(context);
	}

	public static PhotoPickerPopup create(Context context, String label1, View.OnClickListener listener1,
			String label2, View.OnClickListener listener2) {
		PhotoPickerPopup popup = new PhotoPickerPopup(context);
		// setItems clears any items, adds both and calls prepare, so the popup can be shown on
		// return.
		popup.setItems(label1, listener1, label2, listener2);
		return popup;
	}
}
