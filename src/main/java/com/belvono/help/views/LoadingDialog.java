package com.belvono.help.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belvono.help.dialog.WaitDialog;

/**
 * Progress dialog: the three-dot WaitDialog with an optional hint text.
 */
public class LoadingDialog extends WaitDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, String hint) {
		super(context);
		if (!TextUtils.isEmpty(hint) && hintView != null) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(hint);
		}
	}

	public void showLoading() {
		show();
	}

	public void showDialog() {
		show();
	}

	public boolean isLoading() {
		return isShowing();
	}

	public boolean isDialogShowing() {
		return isShowing();
	}

	/** Closes the dialog for good (the owner is being destroyed). */
	public void release() {
		dismiss();
	}
}
