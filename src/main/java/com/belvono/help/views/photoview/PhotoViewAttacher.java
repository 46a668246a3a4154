/*
 * Gives an ImageView pinch and double-tap zoom, drag panning and photo taps by driving its image
 * matrix. The drawn matrix is rebuilt in apply() as baseMatrix (the drawable fitted and centred in
 * the view) followed by suppMatrix (the user's zoom and pan), and apply() then shifts both so the
 * picture stays centred or edge to edge. update() recomputes the fit and drops the zoom; it runs
 * on size changes and has to be called by the owner when the drawable changes. Every touch goes
 * through both gesture detectors and is consumed.
 */
package com.belvono.help.views.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: the picture starts fitted and centred, pinch or double tap zooms
 * (1x to 3x), dragging pans a zoomed picture, and a single tap on the picture is reported with its
 * position as fractions (0..1) of the picture's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;
	private final ImageView imageView;
	/**
	 * Fit transform of the drawable into the padded view; left as identity while either size is
	 * unknown.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * The user's zoom and pan on top of the fit; only uniform scales and translations are applied
	 * to it.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * baseMatrix then suppMatrix plus the edge correction; the matrix handed to the view and used
	 * for tap hit tests.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector gives the factor since the previous scale event, so zoom compounds
				// event by event while zoomBy clamps the running total.
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the finger's movement reversed, so negating them moves the
				// picture with the finger; apply then pulls it back within the edges.
				suppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Below half the maximum (1.5x) a double tap zooms to 1.5x, otherwise back to 1x;
				// e.g. at 1x the factor is 1.5, at 2x it is 0.5.
				zoomBy(scale < MAX_SCALE / 2 ? (MAX_SCALE / 2) / scale : 1f / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// onTouch consumes every event, so the view's own long-click listener is run here.
				PhotoViewAttacher.this.imageView.performLongClick();
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				// Taps beside the picture, e.g. on the empty bands around a fitted image, are
				// consumed without a callback.
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// E.g. a tap 50 px from the left edge of a picture displayed 200 px wide
					// reports x = 0.25.
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.photoTapListener = listener;
	}

	/** Fits the current picture again (call after the drawable changes). */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// Before layout (size 0) or for a drawable without intrinsic size the base stays identity;
		// onLayoutChange calls update again once a size arrives.
		if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			// CENTER scales uniformly to fit inside and centres: a 400x200 drawable in a 200x200
			// area scales by 0.5 to 200x100 and shifts down 50.
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		// Runs even without a drawable so the view receives the reset matrix.
		apply();
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// The X scale is the zoom level only because suppMatrix never gets rotation or skew.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Clamps the resulting zoom and recomputes the factor to hit it exactly; e.g. at 2.5x a
		// pinch factor of 1.5 would give 3.75, so the factor becomes 3 / 2.5 = 1.2.
		float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
		factor = target / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	private RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		// Intrinsic bounds mapped through the drawn matrix give the picture's on-screen rectangle,
		// used by apply and by the tap handler.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** Keeps the picture on screen: centred when smaller than the view, edge to edge otherwise. */
	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			float dx = fix(rect.left, rect.right, imageView.getWidth());
			float dy = fix(rect.top, rect.bottom, imageView.getHeight());
			// The correction also goes into suppMatrix so the next gesture starts from the
			// corrected position.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	private static float fix(float start, float end, int size) {
		// A picture no larger than the view is centred, e.g. spanning 10..110 in 300 gives (300 -
		// 100) / 2 - 10 = 90, moving it to 100..200; a larger one only has a gap at its start or
		// end closed.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (v.getParent() != null) {
			// A zoomed picture keeps the drag; at 1x a pager around it may take it.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		// Returning true, the down event included, keeps the rest of each gesture coming to this
		// listener.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a size change refits; a move at the same size keeps the user's zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
