/*
 * Clears the underline flag right after the superclass sets it, so spanned text draws without an
 * underline.
 */
package com.belvono.help.views;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderLineSpan extends UnderlineSpan {
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}

	
}
