/*
 * Base for image editing pages that share one root view; the constructor stores activity and root,
 * then calls initViews and initListeners, so these run before a subclass's field initializers and
 * constructor body.
 */
package com.belvono.help.module.imagefactory;

import android.content.Context;
import android.view.View;

public abstract class ImageFactoryBase {

	protected Context context;
	protected ImageFactoryActivity activity;
	private View rootView;

	public ImageFactoryBase(ImageFactoryActivity activity,View rootView){
		this.activity = activity;
		this.context = activity;
		this.rootView = rootView;
		initViews();
		initListeners();
	}


	/**
	 * 抽像方法:初始化子控件
	 */
	public abstract void initViews();

	/**
	 * 抽像方法:初始化监听事件
	 */
	public abstract void initListeners();

	public View findView(int id){
		return rootView.findViewById(id);
	}


}
