/*
 * Builds a CommonDialog with a title, a message and two labelled buttons, each tied to its own
 * listener, and returns it to the caller; this method itself never calls show().
 */
package com.belvono.help.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button confirmation, built on CommonDialog.
 */
public class ConfirmDialog {

	public static CommonDialog create(Context context, String title, String message,
			String button1, DialogInterface.OnClickListener listener1,
			String button2, DialogInterface.OnClickListener listener2) {
		CommonDialog dialog = new CommonDialog(context);
		dialog.setupTwoButtonDialog(title, message, button1, listener1, button2, listener2);
		return dialog;
	}
}
