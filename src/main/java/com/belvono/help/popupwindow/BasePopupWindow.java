/*
 * Base for popups built around a content view: the view constructor makes a focusable window of
 * the given size and then calls three setup hooks that subclasses supply.
 */
package com.belvono.help.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

/** 描述：弹窗的基类 */
public abstract class BasePopupWindow extends PopupWindow {
	
	protected View contentView;
	
	public BasePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public BasePopupWindow() {

	}

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public BasePopupWindow(View view, int width, int height) {
		super(view, width, height, true);

		this.contentView = view;

		// A non-null background lets the popup respond to outside touches and back presses.
		this.setBackgroundDrawable(new BitmapDrawable());

		// The hooks run in this order inside the constructor, before any subclass field
		// initializers, so they must not rely on those fields.
		initViews();
		initListeners();
		initData();
	}

	
	/**
	 * @Description:初始化要操作的View
	 */
	public abstract void initViews();

	/**
	 * @Description:添加各种监听器事件
	 */
	public abstract void initListeners();

	/**
	 * @Description:进行具体显示
	 */
	public abstract void initData();

}
