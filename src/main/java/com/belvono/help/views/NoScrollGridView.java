package com.belvono.help.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
	/** Create a NoScrollGridView with the given context and attribute set
	 * @param context
	 * @param attrs
	 */
	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Create a NoScrollGridView with the given context
	 * 
	 * @param context
	 */
	public NoScrollGridView(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height makes GridView measure all its rows at full height, so it
		// can sit inside a scrolling parent. The value is shifted right by 2 because the top two
		// bits of a measure spec hold the mode.
		int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

}
