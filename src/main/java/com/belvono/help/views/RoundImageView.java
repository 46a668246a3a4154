/*
 * An ImageView that rounds the corners of the bitmaps it is handed. setImageBitmap uses radius 10
 * and passes null through unchanged. setRoundedBitmap takes a radius and calls the superclass
 * directly, so the image is rounded only once.
 */
package com.belvono.help.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvono.help.utils.BitmapUtils;

public class RoundImageView extends ImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		//只允许给RoundImageView赋上默认圆角的图片
		super.setImageBitmap(bitmap == null ? bitmap : BitmapUtils.toRoundedCorners(bitmap, 10));
	}
	
	public void setRoundedBitmap(Bitmap bitmap, int radius) {
		super.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, radius));
	}
}
