/*
 * Header hint bar that, on creation, inflates its hint layout to fill itself and keeps a handler
 * that hides that layout. A message whose what equals HIDE, handled on the looper of the thread
 * that created the view, sets the hint layout to GONE. Messages with other codes are ignored.
 */
package com.belvono.help.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;

/**
 * 负责头部提示View,后台数据异常或者是无网络状态时显示
 */
public class HeadHintView extends LinearLayout {
	private static final int HIDE = 9527;

	// 显示文字
	private TextView hintText;
	// 当前显示状态，true为显示
	private boolean visible = true;
	// 显示View
	private View hintView;

	public HeadHintView(Context context) {
		super(context);
		initView(context);
	}

	public HeadHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		hintView = LayoutInflater.from(context).inflate(R.layout.view_head_hint, null);
		// -1 is MATCH_PARENT, so the hint layout fills this view in both directions.
		hintView.setLayoutParams(new LayoutParams(-1, -1));
		hintText = (TextView) hintView.findViewById(R.id.head_hint);
		addView(hintView);

	}

	private Handler hideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE:
				hintView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	};
}
