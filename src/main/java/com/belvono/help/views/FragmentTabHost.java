package com.belvono.help.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab host: support-v4's FragmentTabHost under the app's package name (layouts may
 * name either).
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
