/*
 * A ViewPager whose touch paging can be switched off. While disabled, it intercepts every event so
 * its pages get none, and it does not consume those events itself.
 */
package com.belvono.help.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager {

	private boolean touchScrollEnabled = true;
	
	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		boolean intercept = false;
		if(touchScrollEnabled) {
			try {
				intercept =  super.onInterceptTouchEvent(event);
			} 
			catch (IllegalArgumentException e) {
				//忽略此异常，不拦截事件
			}
		} else {
			//如果屏蔽了touch事件，直接拦截，不下发事件
			intercept = true;
		}
		
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchScrollEnabled) {
			return super.onTouchEvent(event);
		}
		
		//如果屏蔽了touch事件，则返回false不消费此事件
		return false;
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	/** 用来屏蔽ViewPager的touch事件 */
	public void setEnableTouchScroll(boolean touchEnabeld) {
		// The flag is read on every event, so a change mid-gesture applies from the next event on.
		this.touchScrollEnabled = touchEnabeld;
	}

}
