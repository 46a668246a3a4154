/*
 * Edit text that runs any non-empty text given to setText through s.parseExpression before showing
 * it. It also clears the no-enter-action flag from the editor info, so the input method may offer
 * its action key in place of a plain enter.
 */
package com.belvono.help.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.belvono.help.utils.s;

/**
 * 支持表情的EditText
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			super.setText(s.parseExpression(getContext(), text), type);

		} else {
			super.setText(text, type);
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		if (connection == null) {
			return null;
		} else {
			// a holds the no-enter-action bit if it is set and 0 otherwise, so only that flag is
			// cleared and every other option stays.
			int a = outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION;
			outAttrs.imeOptions &= ~a;
		}
		return connection;
	}
}
