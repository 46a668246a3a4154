/*
 * A reusable dialog with an optional title, a message shown either as plain text or in an edit
 * box, and up to three buttons. The constructors inflate a layout, look up its views in initViews
 * and send every button tap to onClick, which forwards it to the listener stored by setButton1,
 * setButton2 or setButton3. Callers usually go through setupOneButtonDialog or
 * setupTwoButtonDialog, which pass nulls on to setupThreeButtonDialog. That method decides which
 * sections and buttons are visible before it styles the buttons, because each button's background
 * depends on which of its neighbours are already visible.
 */
package com.belvono.help.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.views.MaxLengthWatcher;

public class CommonDialog extends Dialog implements View.OnClickListener {

	private View rootView;
	private LinearLayout topLayout;
	private LinearLayout titleLayout;
	private TextView messageView;
	private EditText messageEdit;
	private LinearLayout bottomLayout;

	private Button button1;
	private View line1;
	private Button button2;
	private View line2;
	private Button button3;
	private View titleLine;
	private LinearLayout contentLayout;
	private TextView titleView;

	/**
	 * Each of these three listeners is stored by the matching setButton method only when both text
	 * and listener are non-null; onClick skips a null one, so that tap is ignored.
	 */
	private android.content.DialogInterface.OnClickListener button1Listener;

	private android.content.DialogInterface.OnClickListener button2Listener;

	private android.content.DialogInterface.OnClickListener button3Listener;
	private Context context;
	private Window window = null;

	public CommonDialog(Context context) {
		super(context);
		// A ColorDrawable of color 0 is fully transparent, so only the layout's own background
		// shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The no-title feature must be requested before setContentView adds content, which is why
		// this call comes before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		setContentView(R.layout.common_dialog_generic);
		// initViews must run before bindListeners, because binding uses the button fields that
		// initViews assigns.
		initViews();
		bindListeners();
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		window = getWindow();
	}

	/**
	 * 自定义一个dialog
	 * 
	 * @param context
	 * @param contentViewResId
	 */
	public CommonDialog(Context context, int contentViewResId) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		// A positive resource id selects a custom layout, and zero or a negative id falls back to
		// the generic one. initViews then uses the generic ids for the root, edit box, buttons and
		// sections without null checks, so a custom layout must contain those same ids.
		if (contentViewResId > 0)
			setContentView(contentViewResId);
		else {
			setContentView(R.layout.common_dialog_generic);
		}
		initViews();
		bindListeners();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		window = getWindow();
	}

	private void initViews() {
		rootView = findViewById(R.id.dialog_generic_layout_root);
		topLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_top);
		titleLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_title);
		this.titleView = (TextView) findViewById(R.id.dialog_generic_htv_title);
		titleLine = findViewById(R.id.dialog_generic_view_titleline);
		contentLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
		messageView = (TextView) findViewById(R.id.dialog_generic_htv_message);

		messageEdit = (EditText) findViewById(R.id.dialog_generic_etv_message);
		// The filter rejects an insertion whose source equals a lone newline, carriage return or
		// tab by returning an empty replacement; returning null keeps the inserted text unchanged.
		messageEdit.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.equals("\n") || source.equals("\r")
						|| source.equals("\t")) {
					return "";
				} else {

					return null;
				}
			}
		} });
		messageEdit.addTextChangedListener(new MaxLengthWatcher(60, messageEdit));
		bottomLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);

		button1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		button2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		button3 = (Button) findViewById(R.id.dialog_generic_btn_button3);

		line1 = (View) findViewById(R.id.dialog_generic_line1);
		line2 = (View) findViewById(R.id.dialog_generic_line2);

		rootView.setVisibility(View.VISIBLE);
		// The title divider starts out visible; callers can change this later through
		// setDividerVisibility.
		setDividerVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
	}

	/**
	 * Applies the gravity to the content container, which is looked up by id again on every call,
	 * and to the message text view; the edit box keeps its own gravity.
	 */
	public void setContentGravity(int gravity) {
		((LinearLayout) findViewById(R.id.dialog_generic_content_view))
				.setGravity(gravity);
		messageView.setGravity(gravity);
	}

	/**
	 * setting input mode
	 * 
	 * @param availableMode
	 *            2001 shows the input box, anything else shows a common
	 *            TextView
	 */
	public void setInputMode(final int availableMode) {
		// 2001 selects edit mode: the text view and the edit box swap visibility, so only one of
		// them shows.
		if (availableMode == 2001) {
			messageView.setVisibility(View.GONE);
			messageEdit.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageEdit.setVisibility(View.GONE);
		}
		// The keyboard request is posted to the edit box's queue so it runs after the visibility
		// change has been applied; it is posted in both modes.
		messageEdit.post(new Runnable() {

			@Override
			public void run() {
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(messageEdit, 0);
			}
		});

	}

	/**
	 * 设置输入框显示内容时的光标位置
	 * 
	 * @param text
	 */
	public void setInputText(String text) {
		messageEdit.setText(text);
		// text must not be null, since its length is read. The cursor goes after the last
		// character, so "abc" leaves it at index 3.
		Selection.setSelection(messageEdit.getText(), text.length());
	}

	public String getInputText() {
		if (messageEdit != null) {
			Editable e = messageEdit.getText();
			return e.toString();
		}
		return null;
	}

	/**
	 * shows only one button
	 * 
	 * @param title
	 * @param message
	 * @param button
	 * @param listener
	 */
	public void setupOneButtonDialog(String title, String message,
			String button, android.content.DialogInterface.OnClickListener listener) {
		// Passing null for the second and third buttons makes both count as absent, so at most the
		// first button can appear.
		setupTwoButtonDialog(title, message, button, listener, null, null);
	}

	/**
	 * set 2 buttons
	 * 
	 * @param title
	 * @param message
	 * @param button1
	 * @param listener1
	 * @param button2
	 * @param listener2
	 */
	public void setupTwoButtonDialog(String title, String message,
			String button1, android.content.DialogInterface.OnClickListener listener1,
			String button2, android.content.DialogInterface.OnClickListener listener2) {
		setupThreeButtonDialog(title, message, button1, listener1, button2,
				listener2, null, null);
	}

	/**
	 * 布局见common_dialog_generic.xml，设置标题、消息和最多三个按钮
	 * 
	 * @param title
	 * @param message
	 * @param button1
	 * @param listener1
	 * @param button2
	 * @param listener2
	 * @param button3
	 * @param listener3
	 */
	public void setupThreeButtonDialog(String title, String message,
			String button1, android.content.DialogInterface.OnClickListener listener1,
			String button2, android.content.DialogInterface.OnClickListener listener2,
			String button3, android.content.DialogInterface.OnClickListener listener3) {
		// Title and message are applied only when at least one of them is non-null; otherwise the
		// whole top section is hidden and the earlier texts stay in the views.
		if (updateTitleVisibility(title, message)) {
			setTitle(title);
			setMessage(message);
		}
		if (updateBottomVisibility(button1, listener1, button2, listener2,
				button3, listener3)) {
			// Visibility must be set before the setButton calls, because setButton1 and setButton2
			// choose backgrounds and dividers from their neighbours' current visibility. For
			// example, with text and listener for buttons one and two only, both become visible.
			// setButton1 then sees button two and uses the left background. setButton2 sees button
			// one, shows line1 and, since button three is not visible, uses the right background.
			// setButton3 then hides button three.
			updateButtonVisibility(button1, listener1, button2, listener2,
					button3, listener3);
			setButton1(button1, listener1);
			setButton2(button2, listener2);
			setButton3(button3, listener3);
		}
		// Re-applies the constructor's cancel settings, so each setup call leaves the dialog
		// closable by the back key and by touching outside it.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 更新按钮显示
	 * 
	 * @param button1
	 * @param listener1
	 * @param button2
	 * @param listener2
	 * @param button3
	 * @param listener3
	 */
	private void updateButtonVisibility(String button1, android.content.DialogInterface.OnClickListener listener1,
			String button2, android.content.DialogInterface.OnClickListener listener2,
			String button3, android.content.DialogInterface.OnClickListener listener3) {
		// This only ever makes buttons visible; hiding a button that lacks text or a listener is
		// left to the setButton methods.
		if (button1 != null && listener1 != null)// 显示按钮一
			this.button1.setVisibility(View.VISIBLE);
		if (button2 != null && listener2 != null)
			this.button2.setVisibility(View.VISIBLE);
		if (button3 != null && listener3 != null)
			this.button3.setVisibility(View.VISIBLE);

	}

	/**
	 * 更新标题和消息什么时候显示
	 * 
	 * @param title
	 * @param message
	 * @return
	 */
	public boolean updateTitleVisibility(CharSequence title,
			CharSequence message) {
		boolean visible = false;

		// The top section is hidden only when both values are null; an empty string still counts
		// as present.
		if (title == null && message == null) {
			this.topLayout.setVisibility(View.GONE);
		} else {
			this.topLayout.setVisibility(View.VISIBLE);
			visible = true;
		}
		return visible;
	}

	/**
	 * setting title
	 * 
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title) {
		// A null title hides only the title row, so a message in the same top section can still
		// show.
		if (title != null) {
			this.titleLayout.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			this.titleLayout.setVisibility(View.GONE);
		}
	}

	public TextView getTitleView() {
		return this.titleView;
	}

	public void setMessage(CharSequence message) {
		// A null message hides the content container instead of clearing the old text.
		if (message != null) {
			this.contentLayout.setVisibility(View.VISIBLE);
			this.messageView.setText(message);
		} else {
			this.contentLayout.setVisibility(View.GONE);
		}
	}

	public boolean updateBottomVisibility(CharSequence button1, android.content.DialogInterface.OnClickListener listener1,
			CharSequence button2, android.content.DialogInterface.OnClickListener listener2,
			CharSequence button3, android.content.DialogInterface.OnClickListener listener3) {
		boolean visible = false;
		// A button counts only when both its text and its listener are non-null; && binds tighter
		// than ||, so each pair is tested on its own.
		if (button1 != null && listener1 != null || button2 != null
				&& listener2 != null || button3 != null && listener3 != null) {
			visible = true;
		}

		bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		return visible;
	}

	/**
	 * sets text and listener of the first button
	 * 
	 * @param text
	 * @param listener
	 */
	public void setButton1(CharSequence text,
			android.content.DialogInterface.OnClickListener listener) {
		if (text != null && listener != null) {
			this.button1.setText(text);
			button1Listener = listener;
			// Button one gets the left background when another button is visible and the
			// single-button background when it stands alone; this relies on the visibility set by
			// updateButtonVisibility.
			if (button2.getVisibility() == View.VISIBLE
					|| button3.getVisibility() == View.VISIBLE) {
				button1.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.dialog_button_left));
			} else {
				button1.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.dialog_button_only));
			}
		} else {
			button1.setVisibility(View.GONE);
		}
	}

	/**
	 * sets text and listener of the second button
	 * 
	 * @param text
	 * @param listener
	 */
	public void setButton2(CharSequence text,
			android.content.DialogInterface.OnClickListener listener) {
		if (text != null && listener != null) {
			this.button2.setText(text);
			button2Listener = listener;
			// line1 is shown only when button one is visible, and the null check lets a layout
			// leave it out.
			if (button1.getVisibility() == View.VISIBLE && line1 != null) {
				line1.setVisibility(View.VISIBLE);
			}
			// Button two takes the center background when button three is visible and the right
			// background otherwise.
			if (button3.getVisibility() == View.VISIBLE) {
				this.button2.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.dialog_button_center));
			} else {
				this.button2.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.dialog_button_right));
			}
		} else {
			this.button2.setVisibility(View.GONE);
		}
	}

	/**
	 * sets text and listener of the third button
	 * 
	 * @param text
	 * @param listener
	 */
	public void setButton3(CharSequence text,
			android.content.DialogInterface.OnClickListener listener) {
		if (text != null && listener != null) {
			this.button3.setText(text);
			button3Listener = listener;
			// Button three is the last position, so it always gets the right background; line2
			// appears only when button two is visible.
			if (button2.getVisibility() == View.VISIBLE && line2 != null) {
				line2.setVisibility(View.VISIBLE);
			}
			this.button3.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.dialog_button_right));
		} else {
			this.button3.setVisibility(View.GONE);
		}
	}

	public void setDividerVisibility(int visibility) {
		if (titleLine != null) {
			titleLine.setVisibility(visibility);
		}
	}

	@Override
	public void onClick(View v) {
		// The which value passed on is 0, 1 or 2 for the first, second or third button, not the
		// DialogInterface BUTTON constants.
		switch (v.getId()) {
		case R.id.dialog_generic_btn_button1:
			if (button1Listener != null)
				button1Listener.onClick(this, 0);
			break;
		case R.id.dialog_generic_btn_button2:
			if (button2Listener != null)
				button2Listener.onClick(this, 1);
			break;
		case R.id.dialog_generic_btn_button3:
			if (button3Listener != null)
				button3Listener.onClick(this, 2);
			break;
		default:
			break;
		}
	}
}
