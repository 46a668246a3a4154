/*
 * Detects the soft keyboard showing and hiding by watching the height of the activity's content
 * view on each global layout pass. In an adjustResize window that view shrinks when the keyboard
 * opens. The constructor registers at once and throws if the window lacks adjustResize. The first
 * layout pass records a baseline height, and later passes compare against it and report the shrink
 * as the keyboard height. The activity, view and listener are all held through weak references,
 * and unregister removes the layout callback.
 */
package com.belvono.help.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * 软键盘监听器
 * 
 */
public class KeyboardWatcher {

	/**
	 * 键盘状态改变监听
	 * 
	 */
	public interface KeyboardListener {

		/**
		 * 键盘显示
		 * 
		 * @param keyboardHeight 键盘高度
		 */
		void onKeyboardShown(int keyboardHeight);

		/**
		 * 键盘隐藏
		 * 
		 * @param keyboardHeight 键盘高度
		 */
		void onKeyboardHidden(int keyboardHeight);
	}

	/**
	 * Weak so the watcher does not keep the activity alive; register and isAdjustResizeMode read
	 * it and assume it is still there.
	 */
	private WeakReference<Activity> activity;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private WeakReference<View> contentView;
	private WeakReference<KeyboardListener> listener;

	/**
	 * Last measured shrink of the content view. It is reused by the hidden callback, which reports
	 * the height from the preceding show.
	 */
	private int keyboardHeight;

	public KeyboardWatcher(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
		register();
	}

	/**
	 * 设置键盘状态改变监听
	 * 
	 * @param listener 监听器
	 */
	public void setListener(KeyboardListener listener) {
		// Must be set before the second layout pass, since onGlobalLayout reads this reference
		// without a null check.
		this.listener = new WeakReference<KeyboardListener>(listener);
	}

	/**
	 * 注销键盘改变监听
	 */
	public void unregister() {
		// Only the view reference is checked; if the view was collected, the callback is left in
		// place.
		if (this.contentView.get() != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				this.contentView.get().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
			} else {
				this.contentView.get().getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
			}
		}
	}

	/**
	 * 注册键盘改变监听
	 */
	private void register() {
		if (!this.isAdjustResizeMode()) {
			// Checked before any view lookup, so a misconfigured activity fails during
			// construction.
			throw new IllegalArgumentException(String.format(
					"Activity %s should have windowSoftInputMode=\"adjustResize\"" + "to make KeyboardWatcher working. You can set it in AndroidManifest.xml",
					this.activity.get().getClass().getSimpleName()));
		}

		this.layoutListener = new LayoutListener();
		this.contentView = new WeakReference<View>(this.activity.get().findViewById(android.R.id.content));
		// From here on, onGlobalLayout runs on every layout of the content view until unregister
		// is called.
		this.contentView.get().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
	}

	/**
	 * 判断activity的windowSoftInputMode是否包含adjustResize
	 * 
	 * @return
	 */
	private boolean isAdjustResizeMode() {
		return (this.activity.get().getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0;
	}

	private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		/**
		 * 初始化键盘
		 */
		boolean initialized;

		/**
		 * 初始内容高度
		 */
		int lastHeight;

		/**
		 * 键盘是否显示（默认隐藏）
		 */
		boolean keyboardShown = false;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
		 */
		@Override
		public void onGlobalLayout() {
			// The first pass only stores the baseline height. It is never updated afterwards, so
			// every later height is compared with the first one.
			if (this.lastHeight == 0) {
				this.lastHeight = KeyboardWatcher.this.contentView.get().getHeight();
			} else {
				if (this.lastHeight > KeyboardWatcher.this.contentView.get().getHeight()) {

					// Reports only a change from hidden to shown, except on the first comparison
					// pass, which always reports. Example: a baseline of 1800 that shrinks to 1000
					// reports 800. If no listener exists, the shown state is not updated.
					if (KeyboardWatcher.this.listener.get() != null && (!this.initialized || !this.keyboardShown)) {
						this.keyboardShown = true;
						KeyboardWatcher.this.keyboardHeight = this.lastHeight - KeyboardWatcher.this.contentView.get().getHeight();
						KeyboardWatcher.this.listener.get().onKeyboardShown(KeyboardWatcher.this.keyboardHeight);
					}

				} else {
					if ((!this.initialized || this.keyboardShown)) {
						this.keyboardShown = false;
						// Posted so the listener runs after the current layout pass finishes; the
						// listener is read again at that point.
						KeyboardWatcher.this.contentView.get().post(new Runnable() {
							@Override
							public void run() {
								if (KeyboardWatcher.this.listener.get() != null) {
									KeyboardWatcher.this.listener.get().onKeyboardHidden(KeyboardWatcher.this.keyboardHeight);
								}
							}
						});
					}
				}
				// After the first comparison, callbacks fire only when the state flips.
				this.initialized = true;
			}
		}
	}
}
