/*
 * Image-loader displayer that rotates each loaded bitmap by a fixed angle, given at construction,
 * and sets the rotated copy on the target view.
 */
package com.belvono.help.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 按指定角度旋转后显示图片
 */
public class RotatingBitmapDisplayer implements BitmapDisplayer {

	private int rotationAngle;
	
	public RotatingBitmapDisplayer(int angle) {
		rotationAngle = angle;
	}
	
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		
		Matrix mat = new Matrix();
		mat.postRotate(rotationAngle);
		// Rotation is about the origin, and createBitmap sizes the result to the rotated bounds,
		// so 90 degrees turns a 200x100 bitmap into 100x200.
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mat, true);
		imageAware.setImageBitmap(rotatedBitmap);
	}
	
}
