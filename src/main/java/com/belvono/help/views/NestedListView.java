/*
 * Lets a ListView scroll inside an ObserverScrollView. Any touch action other than up, cancel or
 * outside clears the shared static ObserverScrollView.scrollEnabled so the outer view stops
 * intercepting. Ending the gesture sets the flag back to true before the list handles the event.
 */
package com.belvono.help.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NestedListView extends ListView{

	public NestedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestedListView(Context context) {
		super(context);
	}
	
	public boolean onTouchEvent(MotionEvent ev)
	{
	  switch (ev.getAction())
	  {
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_OUTSIDE:
	    	ObserverScrollView.scrollEnabled  = true;
            break;
        default:
        	ObserverScrollView.scrollEnabled  = false;
	  }

	  return super.onTouchEvent(ev);
	}

}
