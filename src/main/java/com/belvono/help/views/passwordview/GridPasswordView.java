/*
 * Collects a six-digit numeric password: a transparent, cursorless EditText lies under a row of
 * six bordered TextViews in one FrameLayout, and every edit redraws the boxes so that n typed
 * digits fill the first n boxes with a dot. Taps land on the box row, which only moves focus to
 * the input and asks for the soft keyboard. After each edit the listener gets both change
 * callbacks, and it also gets both finish callbacks when the text is six long. clearPassword
 * detaches the listener while it empties the text, so clearing reports nothing.
 */
package com.belvono.help.views.passwordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six-digit payment password in a row of boxes, each filled digit shown as a dot. Typing goes to
 * a numeric EditText under the boxes.
 */
public class GridPasswordView extends FrameLayout {

	/** Told of every change and of the sixth digit; callers override the names they use. */
	public interface OnPasswordChangedListener {
		default void onTextChanged(String psw) {
		}

		default void onPasswordChanged(String psw) {
		}

		default void onInputFinish(String psw) {
		}

		default void onInputFinished(String psw) {
		}
	}

	/**
	 * Sets the length filter, the number of boxes and the finish check together, so all three
	 * change with this one value.
	 */
	private static final int PASSWORD_LENGTH = 6;
	/**
	 * Holds the real text; it is made invisible and sits beneath the box row, which is added after
	 * it and so is drawn on top.
	 */
	private final EditText input;
	private final TextView[] cells = new TextView[PASSWORD_LENGTH];
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 48dp in pixels, e.g. 96 px at density 2.0; the input and the box row both get this
		// height so they overlap exactly.
		int cellHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The filter caps the text at six characters, so afterTextChanged never sees more and the
		// finish check can only match on exactly six.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
		input.setTextColor(Color.TRANSPARENT);
		input.setCursorVisible(false);
		input.setBackgroundColor(Color.TRANSPARENT);
		addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		LinearLayout grid = new LinearLayout(context);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.WHITE);
		border.setStroke(1, Color.LTGRAY);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(Color.BLACK);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// Each box gets a new drawable built from the one border's constant state rather than
			// the same drawable object, since a drawable holds a single callback to one view.
			cell.setBackgroundDrawable(border.getConstantState().newDrawable());
			// Width 0 with weight 1 splits the row into six equal boxes.
			grid.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
			cells[i] = cell;
		}
		addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		// The row covers the input, so the input cannot be tapped directly; this click turns the
		// tap into focus and keyboard.
		grid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				requestInputFocus();
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				for (int i = 0; i < PASSWORD_LENGTH; i++) {
					// Boxes are rewritten on each edit: with "12" typed, boxes 0 and 1 get a dot
					// and boxes 2 to 5 are emptied, which also handles deletions.
					cells[i].setText(i < psw.length() ? "●" : "");
				}
				if (listener != null) {
					listener.onTextChanged(psw);
					listener.onPasswordChanged(psw);
					// Reached on the edit that brings the text to six digits; a later edit can
					// only shorten it, so the finish callbacks fire again only once it is back at
					// six.
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onInputFinish(psw);
						listener.onInputFinished(psw);
					}
				}
			}
		});
	}

	/**
	 * Replaces any earlier listener; null stops the callbacks.
	 */
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public String getPassWord() {
		// The digits as typed, from empty up to six characters.
		return input.getText().toString();
	}

	public void clearPassword() {
		// Clearing is not typing: the listener is not told (callers show an error just before).
		OnPasswordChangedListener l = listener;
		listener = null;
		input.setText("");
		// setText runs the watcher before returning, so the boxes are emptied while the listener
		// field is still null.
		listener = l;
	}

	/** Focuses the hidden input and opens the keyboard. */
	public void requestInputFocus() {
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Comes after requestFocus because the keyboard is shown for the input as the focused
			// view; SHOW_IMPLICIT asks without forcing it.
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
