/*
 * Turns this PopupWindow into a focusable overlay that fills its parent in both directions over a
 * ColorDrawable background, once bindContent is given the view to show.
 */
package com.belvono.help.views;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class FullScreenPopup extends PopupWindow
{

	public void bindContent(View view)
	{
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}
}
