/*
 * A grey loading panel that inflates a layout with a refresh area, progress bar, no-data view,
 * hint text and three dots. The dots are animated by animHandler: each of its messages advances
 * dotIndex modulo 3, redraws through updateDots and posts the next message 500 ms later while
 * animating is true. The cycle starts when a first message reaches animHandler and ends at the
 * first message handled after animating turns false.
 */
package com.belvono.help.module.tiezi.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;

public class WaitingGreyView extends LinearLayout {

	private TextView refreshText;
	private ImageView refreshImage;
	private FrameLayout refreshView;
	private View progressBar;
	private View noDataView;

	protected TextView hintText;
	protected ImageView dot1;
	protected ImageView dot2;
	protected ImageView dot3;
	/**
	 * Index from 0 to 2 of the selected dot.
	 */
	protected int dotIndex = 0;
	/**
	 * True from the start; setting it false stops the dot cycle at the next message.
	 */
	protected boolean animating = true;

	public WaitingGreyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WaitingGreyView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);

		View layout = inflater.inflate(R.layout.view_wait_grey_loading, null);

		refreshView = (FrameLayout) layout.findViewById(R.id.refresh_view);
		refreshText = (TextView) layout.findViewById(R.id.refresh);
		refreshImage = (ImageView) layout.findViewById(R.id.imge_refresh);
		progressBar = layout.findViewById(R.id.progressBar1);
		noDataView = layout.findViewById(R.id.no_data_view);

		hintText = (TextView) layout.findViewById(R.id.wait_dialog_hint);
		dot1 = (ImageView) layout.findViewById(R.id.wait_dialog_dot1);
		dot2 = (ImageView) layout.findViewById(R.id.wait_dialog_dot2);
		dot3 = (ImageView) layout.findViewById(R.id.wait_dialog_dot3);

		addView(layout);
		// Background drawn at alpha 80 out of 255, so it is partly transparent.
		progressBar.getBackground().setAlpha(80);
	}

	/**
	 * Created without a Looper, so it handles messages on the thread that constructed the view.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x2537:
				if (animating) {
					// Example: from 2 the index wraps to (2 + 1) % 3 = 0.
					dotIndex = (dotIndex + 1) % 3;
					updateDots();
					// Reposts itself, giving one step every 500 ms.
					animHandler.sendEmptyMessageDelayed(0x2537, 500);
				}
				break;
			}
		}
	};

	/**
	 * Clears all three, then selects the one at dotIndex, so one dot is selected for 0 to 2 and
	 * none for any other value.
	 */
	public void updateDots() {
		dot1.setSelected(false);
		dot2.setSelected(false);
		dot3.setSelected(false);

		switch (dotIndex) {
		case 0:
			dot1.setSelected(true);
			break;
		case 1:
			dot2.setSelected(true);
			break;
		case 2:
			dot3.setSelected(true);
			break;
		}
	}

	/**
	 * Takes a color and tints only the refresh area, not this view; does nothing if that area was
	 * not found.
	 */
	public void setBackground(int color) {
		if (refreshView != null) {
			refreshView.setBackgroundColor(color);
		}
	}

	/**
	 * Sets the resource as the image view's background, not its image source.
	 */
	public void setRefreshImage(int resId) {
		refreshImage.setBackgroundResource(resId);

	}
}
