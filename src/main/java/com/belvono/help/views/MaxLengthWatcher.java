package com.belvono.help.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.belvono.help.module.my.nick.InputFilterCallback;

/**
 * Caps an EditText at maxLength characters: text past the cap is cut off and the cursor put at
 * the end. An optional filter callback hears about every change.
 */
public class MaxLengthWatcher implements TextWatcher {

	private final int maxLength;
	private final EditText editText;
	private InputFilterCallback filterCallback;

	public MaxLengthWatcher(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}

	public void setFilterCallback(InputFilterCallback callback) {
		this.filterCallback = callback;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		if (text.length() > maxLength) {
			editText.setText(text.substring(0, maxLength));
			editText.setSelection(editText.getText().length());
			return;
		}
		if (filterCallback != null) {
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

}
