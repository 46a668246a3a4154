/*
 * InputLengthWatcher whose own listener forwards the capped edits to an InputFilterCallback that
 * can be set later. onTextChanged passes the end index of the inserted text to filterNick, and
 * afterTextChanged reports onEditCleared for empty text before onNickChanged.
 */
package com.belvono.help.views;

import android.text.Editable;
import android.widget.EditText;

import com.belvono.help.module.my.nick.InputFilterCallback;

/**
 * Caps an EditText at maxLength characters (InputLengthWatcher); an optional filter callback hears
 * about every change.
 */
public class MaxLengthWatcher extends InputLengthWatcher {

	private InputFilterCallback filterCallback;

	public MaxLengthWatcher(int maxLength, EditText editText) {
		super(maxLength, editText);
		setOnInputListener(new OnInputListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (filterCallback != null) {
					// Typing two characters at index 3 gives 3 + 2 = 5.
					filterCallback.filterNick(start + count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (filterCallback != null) {
					if (s.length() == 0) {
						filterCallback.onEditCleared();
					}
					filterCallback.onNickChanged(s);
				}
			}
		});
	}

	public void setFilterCallback(InputFilterCallback callback) {
		this.filterCallback = callback;
	}
}
