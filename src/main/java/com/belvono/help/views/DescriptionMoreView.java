/*
 * Shows a description collapsed to three lines, with a button that toggles it between collapsed
 * and full length. setText first shows the full text, then posts a check that runs after layout,
 * when the line count is known. If the text is longer than three lines, that check clamps it to
 * three and shows the button. The button's label records the current state, and onClick flips both
 * the label and the line limit before calling the listener given to setOnClickListener.
 */
package com.belvono.help.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;

public class DescriptionMoreView extends LinearLayout implements View.OnClickListener {
	
	private View.OnClickListener userClickListener;
	private TextView textView;
	private Button moreButton;
	private int lineCount = 0;
	private int currentMaxLines = 0;

	/**
	 * onFinishInflate runs only for XML inflation, so this constructor looks up the child views
	 * itself.
	 */
	public DescriptionMoreView(Context context) {
		super(context);
		initView();
		textView = (TextView) findViewById(R.id.tv_user_desc);
		moreButton = (Button) findViewById(R.id.more_desc_btn);
		moreButton.setOnClickListener(this);
	}

	public DescriptionMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.layout_user_desc_more, this);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView = (TextView) findViewById(R.id.tv_user_desc);
		moreButton = (Button) findViewById(R.id.more_desc_btn);
		moreButton.setOnClickListener(this);
	}

	public void setText(String text) {
		// Passing the text already shown is a no-op.
		if (text != null && text.equals(textView.getText())) {
			return;
		}

		// Takes effect only while the button is not visible; once longer text has shown the
		// button, later calls are ignored.
		if (moreButton.getVisibility() != View.VISIBLE) {
			if (!TextUtils.isEmpty(text)) {
				textView.setMaxLines(Integer.MAX_VALUE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(text);
				moreButton.setVisibility(View.VISIBLE);
				// The line count is only known after layout, so the check is posted to run then.
				textView.post(new Runnable() {

					@Override
					public void run() {
						lineCount = textView.getLineCount();
						if (lineCount > 3) {
							textView.setText(textView.getText() + " ");
							textView.setMaxLines(currentMaxLines = 3);
							moreButton.setVisibility(View.VISIBLE);
						} else {
							moreButton.setVisibility(View.GONE);
							textView.setMaxLines(currentMaxLines = Integer.MAX_VALUE);
						}
						setVisibility(View.VISIBLE);
					}
				});

			} else {
				textView.setVisibility(View.GONE);
				moreButton.setVisibility(View.GONE);
				setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The label holds the state: the expand label switches to full text, and any other label
		// collapses the text to three lines.
		if ("更多".equals(moreButton.getText().toString())) {
			textView.setMaxLines(currentMaxLines = Integer.MAX_VALUE);
			moreButton.setText("收起");
		} else {
			textView.setMaxLines(currentMaxLines = 3);
			moreButton.setText("更多");
		}
		if (userClickListener != null) {
			userClickListener.onClick(v);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.userClickListener = listener;
	}
}
