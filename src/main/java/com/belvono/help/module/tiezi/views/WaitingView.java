package com.belvono.help.module.tiezi.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder shown where a list or page is loading: either a progress spinner, or a message
 * (with the optional refresh image) for empty, error and hint states. Tapping the message runs the
 * retry listener when the message allows a retry. After keepMessage() the view no longer changes
 * state (a deleted or filtered item keeps its message).
 */
public class WaitingView extends LinearLayout {

	private static final String TEXT_EMPTY = "暂无数据";
	private static final String TEXT_ERROR = "加载失败，点击重试";
	private final ProgressBar progressBar;
	private final ImageView refreshImage;
	private final TextView messageText;
	private OnClickListener retryListener;
	private boolean retryEnabled = true;
	private boolean kept;

	public WaitingView(Context context) {
		this(context, null);
	}

	public WaitingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		refreshImage = new ImageView(context);
		refreshImage.setVisibility(GONE);
		addView(refreshImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		messageText = new TextView(context);
		messageText.setTextColor(Color.GRAY);
		messageText.setGravity(Gravity.CENTER);
		messageText.setVisibility(GONE);
		addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null && retryEnabled && messageText.getVisibility() == VISIBLE) {
					retryListener.onClick(v);
				}
			}
		});
	}

	public void showLoading() {
		if (kept) {
			return;
		}
		setVisibility(VISIBLE);
		progressBar.setVisibility(VISIBLE);
		refreshImage.setVisibility(GONE);
		messageText.setVisibility(GONE);
	}

	public void show() {
		showLoading();
	}

	public void hide() {
		if (!kept) {
			setVisibility(GONE);
		}
	}

	public void hideLoading() {
		hide();
	}

	public void dismiss() {
		hide();
	}

	/** Sets the message and whether tapping it retries, without showing it. */
	public void setMessage(String message, boolean retry) {
		messageText.setText(message);
		retryEnabled = retry;
	}

	public void showMessage(String message, boolean retry) {
		if (kept) {
			return;
		}
		setMessage(message, retry);
		showMessage();
	}

	public void showMessage(String message) {
		showMessage(message, true);
	}

	/** Shows the message state with the message set last. */
	public void showMessage() {
		if (kept) {
			return;
		}
		setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		refreshImage.setVisibility(refreshImage.getBackground() != null ? VISIBLE : GONE);
		messageText.setVisibility(VISIBLE);
	}

	/** Freezes the current state: later show and hide calls leave it as it is. */
	public void keepMessage() {
		kept = true;
	}

	public void showEmpty() {
		showMessage(TEXT_EMPTY);
	}

	public void showEmpty(String message) {
		showMessage(message);
	}

	public void showNoData(String message) {
		showMessage(message);
	}

	public void showTip(String message) {
		showMessage(message);
	}

	public void showHint(String message) {
		showMessage(message);
	}

	/** Shows the error state; a message set without retry (e.g. why the item is gone) is kept. */
	public void showError() {
		if (retryEnabled) {
			messageText.setText(TEXT_ERROR);
		}
		showMessage();
	}

	public void showError(String message) {
		showMessage(message);
	}

	public void showFailure(String message) {
		showMessage(message);
	}

	public void showRetry() {
		showMessage(TEXT_ERROR, true);
	}

	public void setOnRetryListener(OnClickListener listener) {
		this.retryListener = listener;
	}

	public void setOnRetryClickListener(OnClickListener listener) {
		this.retryListener = listener;
	}

	public void setOnRefreshClickListener(OnClickListener listener) {
		this.retryListener = listener;
	}

	public boolean isHidden() {
		return getVisibility() != VISIBLE;
	}

	public boolean isLoadingHidden() {
		return isHidden() || progressBar.getVisibility() != VISIBLE;
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	public void setRefreshImage(int resId) {
		refreshImage.setBackgroundResource(resId);
	}

	/** Background colour (an int colour, unlike View.setBackground(Drawable)). */
	public void setBackground(int color) {
		setBackgroundColor(color);
	}
}
