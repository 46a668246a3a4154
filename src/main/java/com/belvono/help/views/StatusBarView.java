/*
 * A plain View that adds only the standard constructors, for use from code and from XML.
 */
package com.belvono.help.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View{

	public StatusBarView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public StatusBarView(Context context){
		super(context);
	}
	
}
