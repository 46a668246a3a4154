/*
 * Builds and shows a confirm-or-cancel dialog from dialog_delete_layout and returns it already
 * showing. Both methods follow the same steps, and showDeleteDialogWithText also sets the confirm
 * button's label.
 */
package com.belvono.help.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvono.help.R;

/**
 * 删除确认的dialog
 * 
 */
public class DeleteDialog {
	/**
	 * 显示删除确认的dialog
	 * 
	 * @param context
	 */
	public static AlertDialog showDeleteDialog(Activity context,
			final View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show comes first so the window content is replaced after the AlertDialog has installed
		// its own layout; content set earlier would be overwritten.
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_delete_layout);

		final View deleteButton = window
				.findViewById(R.id.delete_btn);

		deleteButton.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller's listener runs before the dismiss, and with a null listener the tap
				// just closes the dialog.
				if (null != listener)
					listener.onClick(v);
				dialog.dismiss();
			}
		}));
		window.findViewById(R.id.cancel_btn).setOnClickListener(
				(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}));

		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	public static AlertDialog showDeleteDialogWithText(Activity context,
			String text, final View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_delete_layout);

		// The cast requires delete_btn to be a TextView or a subclass of it, such as Button.
		final TextView deleteButton = (TextView) window
				.findViewById(R.id.delete_btn);
		deleteButton.setText(text);
		deleteButton.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener)
					listener.onClick(v);
				dialog.dismiss();
			}
		}));
		window.findViewById(R.id.cancel_btn).setOnClickListener(
				(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}));

		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

}
