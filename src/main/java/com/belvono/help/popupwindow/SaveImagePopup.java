package com.belvono.help.popupwindow;

import android.app.Activity;
import android.view.View;

import com.belvono.help.R;

/**
 * Action sheet with one item, 保存到手机 (view id save_to_phone), reported to the given listener.
 */
public class SaveImagePopup extends CommentActionPopup {

	public SaveImagePopup(Activity activity, View.OnClickListener listener) {
		super(activity);
		addItem(R.id.save_to_phone, "保存到手机", listener);
		prepare();
	}
}
