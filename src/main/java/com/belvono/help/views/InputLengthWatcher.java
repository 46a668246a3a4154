/*
 * TextWatcher that keeps an EditText at no more than maxLength characters by cutting longer text
 * in onTextChanged and moving the cursor to the end. Otherwise it passes the change events on to a
 * single listener. Both setters write the same field, so the later call wins.
 */
package com.belvono.help.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;


/**
 * Caps an EditText at maxLength characters and forwards the text events to
 * its listener, under either listener name.
 */
public class InputLengthWatcher implements TextWatcher {

	public interface OnInputListener {
		void onTextChanged(CharSequence s, int start, int before, int count);

		void afterTextChanged(Editable s);
	}

	public interface Listener extends OnInputListener {
	}

	private final int maxLength;
	private final EditText editText;
	private OnInputListener listener;

	public InputLengthWatcher(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}

	public void setOnInputListener(OnInputListener listener) {
		this.listener = listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		// When this watcher is attached to editText, the cut-down setText triggers it again with
		// text at the limit, and that pass reaches the listener, while the oversized event itself
		// is not forwarded.
		if (text.length() > maxLength) {
			editText.setText(text.substring(0, maxLength));
			editText.setSelection(editText.getText().length());
			return;
		}
		if (listener != null) {
			listener.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The same length check keeps oversized text out of the listener's afterTextChanged.
		if (listener != null && s.length() <= maxLength) {
			listener.afterTextChanged(s);
		}
	}
}
