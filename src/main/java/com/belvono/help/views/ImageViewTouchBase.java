package com.belvono.help.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView showing one bitmap through a matrix: a base matrix fits the bitmap in the view, a
 * second one holds the user's zoom and pan. Subclasses hear about zooms and scrolls.
 */
public abstract class ImageViewTouchBase extends ImageView {

	/** The bitmap on display (named as its subclass reads it). */
	protected final DisplayedBitmap JsonUtils = new DisplayedBitmap();
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** Holder of the displayed bitmap. */
	protected static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getImage() {
			return bitmap;
		}

		public int getImageWidth() {
			return bitmap == null ? 0 : bitmap.getWidth();
		}

		public int getImageHeight() {
			return bitmap == null ? 0 : bitmap.getHeight();
		}
	}

	protected void onZoom(float scale, float centerX, float centerY) {
	}

	protected void onScroll(float dx, float dy) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (JsonUtils.getImage() != null) {
			fitBase();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/** Shows bitmap fitted to the view; resetSupp also drops the user's zoom and pan. */
	protected void initBitmap(Bitmap bitmap, boolean resetSupp) {
		JsonUtils.bitmap = bitmap;
		fitBase();
		if (resetSupp) {
			suppMatrix.reset();
		}
	}

	public void resetBitmap(Bitmap bitmap, boolean resetSupp) {
		initBitmap(bitmap, resetSupp);
		setImageBitmap(bitmap);
		setImageMatrix(getImageViewMatrix());
	}

	public void clear() {
		JsonUtils.bitmap = null;
		setImageBitmap(null);
	}

	private void fitBase() {
		baseMatrix.reset();
		Bitmap bitmap = JsonUtils.getImage();
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
	}

	public Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** The user's zoom (1 = fitted). */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Keeps the bitmap centred when smaller than the view and without gaps at the edges otherwise. */
	protected void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = JsonUtils.getImage();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? fix(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? fix(rect.top, rect.bottom, getHeight()) : 0;
		if (dx != 0 || dy != 0) {
			postTranslate(dx, dy);
		}
		setImageMatrix(getImageViewMatrix());
	}

	private static float fix(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		onScroll(dx, dy);
	}

	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Zooms to scale around (centerX, centerY); the duration is not animated. */
	protected void zoomTo(float scale, float centerX, float centerY, float durationMs) {
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		onZoom(getScale(), centerX, centerY);
		center(true, true);
	}
}
