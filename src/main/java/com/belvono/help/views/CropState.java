package com.belvono.help.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

/**
 * State of one crop on a CropImageView: the bitmap, whether touches are taken (disabled) and
 * whether the user is still choosing among several crop frames (selectMode). Busy spells are
 * reported to the handler as message 0 (start) and 1 (end).
 */
public class CropState {

	public boolean disabled;
	public boolean selectMode;
	public HighlightView selectedView;
	private final CropImageView cropView;
	private final Handler handler;
	private Bitmap bitmap;

	public CropState(Context context, CropImageView cropView, Handler handler) {
		this.cropView = cropView;
		this.handler = handler;
		cropView.setCropImage(this);
	}

	public void startCrop(Bitmap bitmap) {
		this.bitmap = bitmap;
		handler.sendEmptyMessage(0);
		cropView.setBitmapForCrop(bitmap);
		handler.sendEmptyMessage(1);
	}

	/** Turns the bitmap by degrees (clockwise) and starts a new crop frame on it. */
	public void rotate(int degrees) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		cropView.clear();
		cropView.resetBitmap(rotated, true);
		startCrop(rotated);
	}

	/** The part of the bitmap inside the crop frame, or null before a crop started. */
	public Bitmap cropImage() {
		HighlightView view = selectedView != null ? selectedView
				: (cropView.highlightViews.isEmpty() ? null : cropView.highlightViews.get(0));
		if (bitmap == null || view == null) {
			return null;
		}
		Rect rect = view.getCropRect();
		rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
	}
}
