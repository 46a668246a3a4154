/*
 * Asks for a custom amount in a dialog and passes it as text to an OnMoneyConfirmListener.
 * onTextChanged trims the input to at most four integer digits and two decimals, and enables
 * confirm only for a non-empty value below 10000; confirm then rejects values below 1 with a
 * toast, or else calls the listener and dismisses. The keyboard is hidden on cancel and dismiss,
 * and the last confirmed amount is kept in the saved state.
 */
package com.belvono.help.module.article.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belvono.help.R;
import com.belvono.help.utils.ToastUtils;

public class OtherMoneyDialog extends DialogFragment implements TextWatcher,
		View.OnClickListener {

	/**
	 * Set in onAttach and used in onCreateView, which runs after it, for the screen width, and for
	 * toasts.
	 */
	private Activity activity;
	private EditText moneyInput;
	private Button confirmButton;
	private ImageButton closeButton;
	private String money;
	private OnMoneyConfirmListener listener;
	/**
	 * Measured in onCreateView and used in onResume to make the dialog 85% of the screen wide,
	 * e.g. 1080 px gives 918.
	 */
	private int screenWidth;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		getDialog().getWindow().setLayout((int) (screenWidth * 0.85F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.corners_edit_dialog);
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		return inflater.inflate(R.layout.dialog_feed_other_money, container, true);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		hideKeyboard();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		hideKeyboard();
	}

	/**
	 * Hides the keyboard of whatever view has focus in the host activity; does nothing without an
	 * activity or a focused window, and prints any error.
	 */
	protected void hideKeyboard() {
		if ((getActivity() != null)
				&& getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus().getWindowToken() != null) {
			try {
				InputMethodManager ipnutManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				ipnutManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		moneyInput = (EditText) view.findViewById(R.id.et_input_content);
		confirmButton = (Button) view.findViewById(R.id.btn_confirm);
		closeButton = (ImageButton) view.findViewById(R.id.ib_close);
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// The restored text is set before the watcher is added, so onTextChanged does not run for
		// it, and confirm stays disabled until the next edit.
		if (savedInstanceState != null) {
			money = savedInstanceState.getString("money");
			if (money != null) {
				moneyInput.setText(money);
			}
		}
		confirmButton.setEnabled(false);
		moneyInput.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_close:
				dismissAllowingStateLoss();
				break;
			case R.id.btn_confirm:
				if (TextUtils.isEmpty(moneyInput.getText())) {
					ToastUtils.showCenterToast(activity, "请输入正确的赞赏金额", false,
							ToastUtils.ToastStatus.ERROR);
				} else {
					// The listener receives the typed string, not the parsed number; 0.5 shows the
					// error toast and 1 passes.
					money = moneyInput.getText().toString();
					float moneyFloat = Float.valueOf(money);
					if (moneyFloat < 1) {
						ToastUtils.showTopToast(activity,
								R.string.other_money_toast, false, ToastUtils.ToastStatus.ERROR);
					} else {
						if (listener != null) {
							listener.onConfirm(money);
						}
						dismissAllowingStateLoss();
					}
				}
				break;
		}
	}

	public void setOnMoneyConfirmListener(OnMoneyConfirmListener listener) {
		this.listener = listener;
	}

	public interface OnMoneyConfirmListener {
		void onConfirm(String money);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Setting text here runs this method again for the new text, which then passes through
		// unchanged.
		Editable text = moneyInput.getText();
		int length = text.length();
		// A lone "." is cleared.
		if (length == 1 && s.charAt(0) == '.') {
			moneyInput.setText(null);
			return;
		}

		// Scans from the start. At a dot, digits past the second decimal are cut, e.g. "12.345"
		// has three digits after the dot at index 2 and becomes "12.34". Reaching index 4 with no
		// dot removes that fifth digit, e.g. "12345" becomes "1234", with the caret moved to 4 if
		// it ran past the end.
		for (int index = 0; index < length; index++) {
			if (s.charAt(index) == '.') {
				// has "."
				if (length - index - 1 > 2) {
					// more than two decimals
					int position = Selection.getSelectionEnd(text);
					String str = text.toString();
					String newstr = str.substring(0, index + 3);
					moneyInput.setText(newstr);
					text = moneyInput.getText();
					int newLength = text.length();
					Selection.setSelection(text, position > newLength ? newLength
							: position);
				}
				break;
			} else {
				if (index < 4) {
					continue;
				} else {
					int position = Selection.getSelectionEnd(text);
					String str = text.toString();
					String newstr = str.substring(0, index);
					newstr += str.substring(index + 1, length);
					moneyInput.setText(newstr);
					text = moneyInput.getText();
					if (position > text.length()) {
						Selection.setSelection(text, 4);
					}
					break;
				}
			}
		}
		String moneyinput = moneyInput.getText().toString();
		Double d = 0d;
		if (!TextUtils.isEmpty(moneyinput)) {
			d = new Double(moneyinput);
			// Amounts of 10000 and more keep confirm disabled.
			if (d >= 10000.0) {
				confirmButton.setEnabled(false);
			} else {
				confirmButton.setEnabled(true);
			}
		} else {
			confirmButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// money changes only on confirm or restore, so the saved value is the last confirmed or
		// restored amount, not the field's current text.
		outState.putString("money", money);
		super.onSaveInstanceState(outState);
	}
}
