package com.belvono.help.views.dialog;

import android.app.Activity;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.popupwindow.CommentActionPopup;

/**
 * Photo source chooser: 从相册选择 (view id btn_picture) and 拍照 (btn_take_picture), both reported
 * to the given listener.
 */
public class LoadingDialog extends CommentActionPopup {

	public LoadingDialog(Activity activity, View.OnClickListener listener) {
		super(activity);
		addItem(R.id.btn_picture, "从相册选择", listener);
		addItem(R.id.btn_take_picture, "拍照", listener);
		prepare();
	}
}
