/*
 * Hosts one or more HighlightView crop rectangles over an image whose zoom and scroll come from
 * ImageViewTouchBase. It copies the image matrix into each rectangle on layout, zoom and scroll so
 * the rectangles stay pinned to the image. Touch input does nothing until setCropImage supplies a
 * CropState that is not disabled. In select mode, down and move events focus the rectangle under
 * the finger, and release keeps that rectangle while hiding the rest. Otherwise the touched
 * rectangle is moved or resized, and zoomToView and keepViewInBounds bring it back into view.
 * setBitmapForCrop starts the flow with a single centred square.
 */
package com.belvono.help.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 图片裁剪
 * 
 */
public class CropImageView extends ImageViewTouchBase {

	/**
	 * Rectangles are drawn in list order, and the first one hit by a touch wins.
	 */
	public ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
	/**
	 * The rectangle being dragged between down and up; null when no drag is active.
	 */
	HighlightView selectedView = null;

	private CropState cropState;

	/**
	 * Hit code from the down event, reused for every move so the drag keeps acting on the same
	 * edge or interior.
	 */
	int hitMode;
	/**
	 * Last touch position; each move applies only the delta since the previous event.
	 */
	float downX, downY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Skips syncing while JsonUtils holds no image.
		if (JsonUtils.getImage() == null) {
			return;
		}

		for (HighlightView hv : highlightViews) {
			hv.matrix.set(getImageMatrix());
			hv.updateViewRect();
			if (hv.focused) {
				zoomToView(hv);
			}
		}
	}

	@Override
	protected void onZoom(float scale, float centerX, float centerY) {
		super.onZoom(scale, centerX, centerY);
		for (HighlightView hv : highlightViews) {
			hv.matrix.set(getImageMatrix());
			hv.updateViewRect();
		}
	}

	@Override
	protected void onScroll(float dx, float dy) {
		super.onScroll(dx, dy);
		for (int i = 0; i < highlightViews.size(); i++) {
			HighlightView hv = highlightViews.get(i);
			// Scrolling only translates, so the delta is added to each rectangle's own matrix
			// instead of copying the whole image matrix.
			hv.matrix.postTranslate(dx, dy);
			hv.updateViewRect();
		}
	}

	/**
	 * Clears focus on every rectangle, then focuses the first one whose hit test is not outside.
	 */
	private void updateSelection(MotionEvent event) {
		for (int i = 0; i < highlightViews.size(); i++) {
			HighlightView hv = highlightViews.get(i);
			hv.setFocused(false);
			hv.updateViewRect();
		}
		for (int i = 0; i < highlightViews.size(); i++) {
			HighlightView hv = highlightViews.get(i);
			int edge = hv.hitTest(event.getX(), event.getY());
			// 1: the point is outside the view
			if (edge != 1) {
				if (!hv.isFocused()) {
					hv.setFocused(true);
					hv.updateViewRect();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CropState cropImage = this.cropState;
		if (cropImage == null || cropImage.disabled) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (cropImage.selectMode) {
				updateSelection(event);
				break;
			} else {
				for (int i = 0; i < highlightViews.size(); i++) {
					HighlightView hv = highlightViews.get(i);
					int hit = hv.hitTest(event.getX(), event.getY());
					if (hit != 1) {
						hitMode = hit;
						selectedView = hv;
						downX = event.getX();
						downY = event.getY();
						// 32: inside the crop area, move it; otherwise grow from an edge
						selectedView.setMode((hit == 32) ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (cropImage.selectMode) {
				for (int i = 0; i < highlightViews.size(); i++) {
					HighlightView hv = highlightViews.get(i);
					if (hv.isFocused()) {
						// The focused rectangle becomes the CropState selection, every other
						// rectangle is hidden, and select mode ends.
						cropImage.selectedView = hv;
						for (int j = 0; j < highlightViews.size(); j++) {
							if (j == i) {
								continue;
							}
							highlightViews.get(j).setHidden(true);
						}
						zoomToView(hv);
						cropState.selectMode = false;
						return true;
					}
				}
			} else if (selectedView != null) {
				zoomToView(selectedView);
				selectedView.setMode(HighlightView.ModifyMode.None);
			}
			selectedView = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (cropImage.selectMode) {
				updateSelection(event);
				break;
			} else {
				if (selectedView != null) {
					// Passes the delta since the last event, then makes this event the new
					// reference point.
					selectedView.moveByHandle(hitMode, event.getX() - downX, event.getY() - downY);
					downX = event.getX();
					downY = event.getY();
					keepViewInBounds(selectedView);
				}
			}
			break;
		}

		// The image is re-centred after every release or move.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			center(true, true);
			break;
		}

		return true;
	}

	/**
	 * Pans by the amount the rectangle overshoots the view edges, with the left and top edges
	 * taking precedence when both sides overshoot. Example: a rectangle whose left edge is 20
	 * pixels before getLeft pans by +20.
	 */
	private void keepViewInBounds(HighlightView hv) {
		Rect viewRect = hv.viewRect;
		int deltaX = Math.max(0, getLeft() - viewRect.left);
		int deltaX0 = Math.min(0, getRight() - viewRect.right);
		int deltaY = Math.max(0, getTop() - viewRect.top);
		int deltaY0 = Math.min(0, getBottom() - viewRect.bottom);

		deltaX = (deltaX == 0) ? deltaX0 : deltaX;
		deltaY = (deltaY == 0) ? deltaY0 : deltaY;

		if (deltaX != 0 || deltaY != 0) {
			panBy(deltaX, deltaY);
		}
	}

	/**
	 * Zooms so the rectangle fills about 60 percent of the view, never going below scale 1, and
	 * skips changes under 10 percent. Example: a 1000 by 800 view and a 200 by 200 rectangle at
	 * scale 1 give min(3, 2.4) = 2.4; the change ratio of 1.4 / 2.4 exceeds 0.1, so zoomTo runs
	 * centred on the crop rectangle.
	 */
	private void zoomToView(HighlightView hv) {
		Rect viewRect = hv.viewRect;
		float w0 = viewRect.width();
		float h0 = viewRect.height();
		float sx = getWidth() / w0 * .6F;
		float sy = getHeight() / h0 * .6F;
		float newScale = Math.max(1.0f, getScale() * Math.min(sx, sy));
		float ratio = Math.abs(newScale - getScale()) / newScale;
		if (ratio > .1) {
			float[] coordinates = new float[] { hv.cropRect.centerX(), hv.cropRect.centerY() };
			getImageMatrix().mapPoints(coordinates);
			zoomTo(newScale, coordinates[0], coordinates[1], 300F);
		}
		keepViewInBounds(hv);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < highlightViews.size(); i++) {
			highlightViews.get(i).draw(canvas);
		}
	}

	public void setSingleHighlight(HighlightView hv) {
		highlightViews.clear();
		highlightViews.add(hv);
		invalidate();
	}

	public void setCropImage(CropState cropImage) {
		this.cropState = cropImage;
	}

	public void setBitmapForCrop(final Bitmap bitmap) {
		this.setImageBitmap(bitmap);

		initBitmap(bitmap, true);

		setImageMatrix(getImageViewMatrix());

		int hsize = JsonUtils.getImageWidth();
		int vsize = JsonUtils.getImageHeight();
		Rect imageRect = new Rect(0, 0, hsize, vsize);
		// Make the default size about 4/5 of the width or height

		int cropWidth = Math.min(hsize, vsize) * 4 / 5;

		int x = (hsize - cropWidth) / 2;
		int y = (vsize - cropWidth) / 2;

		RectF cropRect = new RectF(x, y, x + cropWidth, y + cropWidth);

		HighlightView hv = new HighlightView(this);
		hv.initialize(getImageViewMatrix(), imageRect, cropRect, false, true);
		hv.setFocused(true);
		this.setSingleHighlight(hv);
		this.zoomToView(hv);
		// Focused, but in no drag mode until the user touches it.
		hv.setMode(HighlightView.ModifyMode.None);

		this.center(true, true);
		this.invalidate();
	}

}
