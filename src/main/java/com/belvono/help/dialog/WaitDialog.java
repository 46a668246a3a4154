/*
 * A progress dialog that shows an optional hint and moves a highlight across three dots while it
 * is visible. show starts a chain of messages on an internal Handler. Each message moves the
 * highlight to the next dot and schedules the next one 500 ms later. cancel and dismiss stop the
 * chain by clearing the animating flag, and exceptions from the superclass show, cancel and
 * dismiss are swallowed.
 */
package com.belvono.help.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.help.R;

/**
 * Wait dialog with three animated dots
 */
public class WaitDialog extends Dialog {
	protected Context context;
	protected View contentView;
	protected TextView hintView;
	protected ImageView dot1;
	protected ImageView dot2;
	protected ImageView dot3;
	protected int currentDot = 0;
	protected boolean animating = true;
	protected RelativeLayout rootLayout;

	public WaitDialog(Context ctx) {
		super(ctx);
		// With a null context nothing is inflated, and the view fields stay null.
		if (ctx != null) {
			this.context = ctx;

			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			contentView = inflate.inflate(R.layout.common_wait_dialog, null);
			rootLayout = (RelativeLayout) contentView
					.findViewById(R.id.wait_dialog_root);
			hintView = (TextView) contentView
					.findViewById(R.id.wait_dialog_hint);
			dot1 = (ImageView) contentView.findViewById(R.id.wait_dialog_dot1);
			dot2 = (ImageView) contentView.findViewById(R.id.wait_dialog_dot2);
			dot3 = (ImageView) contentView.findViewById(R.id.wait_dialog_dot3);
			contentView.findViewById(R.id.wait_load_view).getBackground()
					.setAlpha(80);

			setContentView(contentView);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so the
	 * dot updates run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9527:
				if (animating) {
					// From dot 0 the next tick selects 1, then 2, then wraps back to 0. The first
					// tick comes 10 ms after show, so dot two is the first one highlighted.
					currentDot = (++currentDot) % 3;
					updateDots();
					handler.sendEmptyMessageDelayed(9527, 500);
				}
				break;
			}
		};
	};

	@Override
	public void cancel() {
		try {
			super.cancel();
		} catch (Exception e) {
		}
		animating = false;
	};

	@Override
	public void show() {
		// The isShowing guard keeps a second show from starting another message chain.
		if (!isShowing()) {
			try {
				super.show();
			} catch (Exception e) {
			}
			animating = true;
			handler.sendEmptyMessageDelayed(9527, 10);
		}
	}

	public void showWithHint(int resId) {
		// A non-positive id leaves the hint view's visibility and text as they were.
		if (resId > 0) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(resId);
		}
		show();
	}

	public void showMessage(int resId) {
		showWithHint(resId);
	}

	public void showWithText(int resId) {
		showWithHint(resId);
	}

	public void show(int resId) {
		showWithHint(resId);
	}

	@Override
	public void dismiss() {
		try {
			if (isShowing())
				super.dismiss();
			// stop the dot animation; the main looper is never quit
			animating = false;
			if (handler.getLooper() != Looper.getMainLooper())
				handler.getLooper().quit();
		} catch (Exception e) {
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("key code " + keyCode);
		if (keyCode == 3) {
			System.out.println("点击Home键");
		}
		return super.onKeyDown(keyCode, event);
	};

	public void updateDots() {
		dot1.setSelected(false);
		dot2.setSelected(false);
		dot3.setSelected(false);
		// Clearing all three first means at most one dot is selected, and a value outside 0 to 2
		// leaves none selected.
		switch (currentDot) {
		case 0:
			dot1.setSelected(true);
			break;
		case 1:
			dot2.setSelected(true);
			break;
		case 2:
			dot3.setSelected(true);
			break;
		default:
			break;
		}
	}
}
