/*
 * Shows an image under a fixed crop window that the user pans, pinches and double-taps, then cuts
 * the window's area out of the bitmap. All movement goes through one shared imageMatrix: each
 * gesture handler changes it, calls keepImageInBounds so the window stays covered, then applies it
 * with setImageMatrix. onLayout sizes the window from the aspect attributes. The setImage methods
 * post fitImage so that it runs after layout and sets the starting scale and the min, mid and max
 * zoom limits. getCroppedBitmap reads the final matrix and maps the window back to bitmap pixels,
 * while onDraw dims everything outside the window and draws its frame and grid.
 */
package com.belvono.help.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.belvono.help.R;

/**
 * 图片裁剪
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
	/**
	 * Recognises double taps; the listener below starts a ZoomAnimator that toggles between
	 * midScale and minScale.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Set while a ZoomAnimator runs and cleared when it finishes, so a second double tap cannot
	 * start a competing animation.
	 */
	private boolean zooming;
	/**
	 * These three defaults are replaced by fitImage with the fit scale and two and four times it.
	 */
	private float maxScale = 4;// 最大缩放比例为4
	private float midScale = 2;// 中间比例为2
	private float minScale = 1;// 最小比例为1

	/**
	 * Scratch buffer reused by getScale so that no array is allocated on every touch event.
	 */
	private final float[] matrixValues = new float[9];
	private ScaleGestureDetector scaleDetector = null;
	private final Matrix imageMatrix = new Matrix();
	private final Paint paint;
	/**
	 * Average of all pointer positions from the previous event; the drag delta is measured from
	 * here.
	 */
	private float lastFocusX;
	private float lastFocusY;
	private boolean dragging;
	/**
	 * Pointer count from the previous event; a change means a finger went down or up, so the focus
	 * point is reset instead of jumping.
	 */
	private int lastPointerCount;

	/**
	 * The crop window in view coordinates; onLayout recomputes it on every layout pass, and
	 * setClipBorder and setClipBorderType can also replace it.
	 */
	private Rect clipBorder = new Rect();
	private final int aspectWidth;
	private final int aspectHeight;
	private final int borderMargin;
	private final String overlayText;
	private final int overlayColor;

	/** 最大输出宽度 */
	private int maxOutputWidth = 0;

	/**
	 * Fixed aspect ratios for setClipBorderType, written as width_height.
	 */
	public enum ClipImageType {
		type_1_1, type_16_9, type_4_3, type_3_4, type_3_2
	}

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				if (!zooming) {
					float centerX = event.getX();
					float centerY = event.getY();
					if (getScale() < midScale) {
						// Animation steps run about every 16 ms; below midScale it zooms in to
						// midScale, otherwise it zooms back out to the fitted scale.
						postDelayed(new ZoomAnimator(midScale, centerX, centerY), 16);
					} else {
						postDelayed(new ZoomAnimator(minScale, centerX, centerY), 16);
					}
					zooming = true;
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, this);
		setOnTouchListener(this);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffffffff);
		// attribute indices of R.styleable.ClipImageView
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ClipImageView);
		// aspectWidth is a divisor in onLayout, so this attribute must not be zero.
		aspectWidth = arr.getInteger(1, 1);
		aspectHeight = arr.getInteger(0, 1);
		borderMargin = arr.getDimensionPixelSize(5, 0);
		overlayText = arr.getString(2);
		// The default dimming colour is black with alpha 0xb2.
		overlayColor = arr.getColor(4, 0xb2000000);
		paint.setTextSize(arr.getDimensionPixelSize(3, 24));
		arr.recycle();
		paint.setDither(true);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale();
		float scaleFactor = detector.getScaleFactor();
		// Scales only when there is an image and the gesture heads into the allowed range: growing
		// below maxScale or shrinking above minScale.
		if (getDrawable() != null && ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f))) {
			// Clamps the factor so the result lands exactly on a limit; for example, at scale 3.5
			// with maxScale 4, a factor of 1.5 becomes 4 / 3.5, about 1.143.
			if (scaleFactor * scale < minScale) {
				scaleFactor = minScale / scale;
			}
			if (scaleFactor * scale > maxScale) {
				scaleFactor = maxScale / scale;
			}
			imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			keepImageInBounds();
			setImageMatrix(imageMatrix);
		}
		return true;
	}

	/**
	 * Returns the image's on-screen bounds by mapping its intrinsic rectangle through imageMatrix,
	 * or an empty rectangle when there is no drawable.
	 */
	private RectF getMatrixRectF() {
		Matrix matrix = this.imageMatrix;
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
		}
		return rect;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		// A double tap is consumed here and does not reach the scale or drag logic.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		scaleDetector.onTouchEvent(ev);
		// The drag focus is the mean of all pointers, so two-finger movement pans the image as
		// well.
		int pointerCount = ev.getPointerCount();
		float x = 0.0F;
		float y = 0.0F;
		for (int i = 0; i < pointerCount; ++i) {
			x += ev.getX(i);
			y += ev.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;

		if (pointerCount != lastPointerCount) {
			dragging = false;
			lastFocusX = x;
			lastFocusY = y;
		}
		lastPointerCount = pointerCount;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			float dx = x - lastFocusX;
			float dy = y - lastFocusY;
			if (!dragging) {
				dragging = exceedsDragSlop(dx, dy);
			}
			if (dragging && getDrawable() != null) {
				RectF rect = getMatrixRectF();
				// Movement is dropped on any axis where the image is no larger than the window,
				// since there is no room to shift it while keeping the window covered.
				if (rect.width() <= this.clipBorder.width()) {
					dx = 0;
				}
				if (rect.height() <= this.clipBorder.height()) {
					dy = 0;
				}
				imageMatrix.postTranslate(dx, dy);
				keepImageInBounds();
				setImageMatrix(imageMatrix);
			}
			lastFocusX = x;
			lastFocusY = y;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting the count makes the next gesture start from a fresh focus point.
			lastPointerCount = 0;
			break;
		}
		return true;
	}

	/**
	 * Reads only the horizontal scale; every scale call in this class is uniform and none rotates,
	 * so it equals the vertical scale.
	 */
	public final float getScale() {
		imageMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		int height = getHeight();
		clipBorder.left = borderMargin;
		clipBorder.right = width - borderMargin;
		// The window height follows the aspect attributes with integer division; a 1080-wide view
		// with margin 40 and aspect 4 by 3 gives a 1000 by 750 window, centred vertically.
		int borderHeight = clipBorder.width() * aspectHeight / aspectWidth;
		clipBorder.top = (height - borderHeight) / 2;
		clipBorder.bottom = clipBorder.top + borderHeight;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		scheduleFitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		scheduleFitImage();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		scheduleFitImage();
	}

	/**
	 * Posting defers the fit until the view has been laid out, so getWidth and clipBorder hold
	 * valid values when fitImage reads them.
	 */
	private void scheduleFitImage() {
		post(new Runnable() {
			@Override
			public void run() {
				fitImage();
			}
		});
	}

	/**
	 * Fits the image within the bounds of the cropping window.
	 */
	public void fitImage() {
		Drawable d = this.getDrawable();
		if (d != null) {
			int intrinsicWidth = d.getIntrinsicWidth();
			int intrinsicHeight = d.getIntrinsicHeight();

			float minScale;
			float dx;
			float dy;

			int borderWidth = clipBorder.width();
			int borderHeight = clipBorder.height();
			int width = getWidth();
			int height = getHeight();

			// Compares aspect ratios by cross-multiplying: a relatively wider image is scaled to
			// the window height and a taller one to its width, so the image covers the window.
			// Example: a 400 by 300 image and a 300 by 300 window give 120000 > 90000, so the
			// scale is 300 / 300 = 1.0 and the image overhangs sideways.
			if (intrinsicWidth * borderHeight > borderWidth * intrinsicHeight) {
				minScale = (float) borderHeight / (float) intrinsicHeight;
				dx = (width - intrinsicWidth * minScale) * 0.5f;
				dy = (height - intrinsicHeight * minScale) * 0.5f;
			} else {
				minScale = (float) borderWidth / (float) intrinsicWidth;
				dx = (width - intrinsicWidth * minScale) * 0.5f;
				dy = (height - intrinsicHeight * minScale) * 0.5f;

			}
			imageMatrix.setScale(minScale, minScale);
			// Centres the scaled image in the whole view, rounded to whole pixels.
			imageMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			setImageMatrix(imageMatrix);
			// The fit scale becomes the zoom floor, so zooming out stops at the covering size.
			this.minScale = minScale;
			this.midScale = this.minScale * 2;
			this.maxScale = this.minScale * 4;
		}
	}

	/**
	 * Requires the drawable to be a BitmapDrawable because of the cast. The intrinsic size can
	 * differ from the bitmap's pixel size, so the matrix scale is multiplied by their ratio before
	 * the window is mapped back. Example: at scale 2, with the image left at -100 and the window
	 * left at 40, x = 140 / 2 = 70.
	 */
	public Bitmap getCroppedBitmap() {
		Drawable d = this.getDrawable();
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap bitmap = bd.getBitmap();
		float[] values = new float[9];
		imageMatrix.getValues(values);
		float currentScale = values[0];
		float orignalScale = ((float) d.getIntrinsicWidth()) * currentScale / ((float) bitmap.getWidth());
		float currentLeft = values[2];
		float currentTop = values[5];
		float x = (-currentLeft + clipBorder.left) / orignalScale;
		float y = (-currentTop + clipBorder.top) / orignalScale;
		float width = clipBorder.width() / orignalScale;
		float height = clipBorder.height() / orignalScale;
		Matrix matrix = null;
		// Downscales the output when the cropped width exceeds maxOutputWidth; a 500-pixel crop
		// with a limit of 300 uses a factor of 0.6.
		if (this.maxOutputWidth > 0 && width > this.maxOutputWidth) {
			float sc = this.maxOutputWidth / width;
			matrix = new Matrix();
			matrix.setScale(sc, sc);
		}
		// The region must lie inside the source bitmap, otherwise Bitmap.createBitmap throws.
		return Bitmap.createBitmap(bitmap, (int) x, (int) y, (int) width, (int) height, matrix, false);
	}

	/**
	 * Pulls the image back so that no gap shows inside the window, correcting only axes where the
	 * image is at least as large as the window. Example: an image left edge at 60 with the window
	 * left at 40 gives dx = -20.
	 */
	private void keepImageInBounds() {
		float dx = 0;
		float dy = 0;
		RectF rect = getMatrixRectF();
		if (rect.width() >= clipBorder.width()) {
			if (rect.left > clipBorder.left)
				dx = -rect.left + this.clipBorder.left;
			if (rect.right < clipBorder.right) {
				dx = clipBorder.right - rect.right;
			}
		}
		if (rect.height() >= clipBorder.height()) {
			if (rect.top > clipBorder.top)
				dy = -rect.top + this.clipBorder.top;
			if (rect.bottom < clipBorder.bottom) {
				dy = clipBorder.bottom - rect.bottom;
			}
		}
		imageMatrix.postTranslate(dx, dy);
	}

	/**
	 * The threshold is zero, so every move, including a zero-length one, counts as a drag.
	 */
	private boolean exceedsDragSlop(float dx, float dy) {
		double slop = Math.sqrt(dx * dx + dy * dy);
		double touchSlop = 0;
		return slop >= touchSlop;
	}

	/**
	 * Zooms step by step toward targetScale around a fixed focus point, multiplying the scale by
	 * 1.07 or 0.93 on each frame.
	 */
	private class ZoomAnimator implements Runnable {
		private float targetScale;
		private float focusX;
		private float focusY;
		private float zoomStep;

		public ZoomAnimator(float targetScale, float focusX, float focusY) {
			this.targetScale = targetScale;
			this.focusX = focusX;
			this.focusY = focusY;
			if (getScale() < this.targetScale) {
				zoomStep = 1.07f;
			} else {
				zoomStep = 0.93f;
			}
		}

		@Override
		public void run() {
			imageMatrix.postScale(zoomStep, zoomStep, focusX, focusY);
			keepImageInBounds();
			setImageMatrix(imageMatrix);
			float scale = getScale();
			// Keeps stepping until the scale passes the target; zooming from 1 to 2 takes eleven
			// steps and reaches about 2.105.
			if ((zoomStep > 1.0f && scale < targetScale) || (zoomStep < 1.0f && targetScale < scale)) {
				postDelayed(this, 16);
			} else {
				// A single corrective scale lands exactly on the target, 2 / 2.105 in that
				// example, and then clears zooming.
				float finalStep = targetScale / scale;
				imageMatrix.postScale(finalStep, finalStep, focusX, focusY);
				keepImageInBounds();
				setImageMatrix(imageMatrix);
				zooming = false;
			}
		}
	}

	/**
	 * Returns the field itself, so a caller that changes it moves the window.
	 */
	public Rect getClipBorder() {
		return clipBorder;
	}

	public void setMaxOutputWidth(int maxOutputWidth) {
		this.maxOutputWidth = maxOutputWidth;
	}

	/**
	 * Returns a fresh array of the matrix's nine values, read at the time of the call.
	 */
	public float[] getClipMatrixValues() {
		float[] values = new float[9];
		this.imageMatrix.getValues(values);
		return values;
	}

	/**
	 * Reads the current view size, so it must be called after layout. The window spans the width
	 * minus both margins, and its height comes from the chosen ratio and is centred vertically.
	 * Example: width 1080 and margin 40 with type_16_9 give 1000 by 562. A later layout pass
	 * recomputes the window from the aspect attributes.
	 */
	public void setClipBorderType(ClipImageType type) {
		int margin = this.borderMargin;
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;

		left = margin;
		bottom = this.getHeight();
		top = 0;
		right = this.getWidth() - margin;
		int clipSize = this.getWidth() - margin * 2;

		switch (type) {
		case type_16_9:
			bottom = clipSize * 9 / 16;
			top = (this.getHeight() - bottom) / 2;
			bottom = top + bottom;
			break;
		case type_4_3:
			bottom = clipSize * 3 / 4;
			top = (this.getHeight() - bottom) / 2;
			bottom = top + bottom;
			break;
		case type_3_4:
			bottom = clipSize * 4 / 3;
			top = (this.getHeight() - bottom) / 2;
			bottom = top + bottom;
			break;
		case type_1_1:
			top = (this.getHeight() - clipSize) / 2;
			bottom = top + clipSize;
			break;
		case type_3_2:
			bottom = clipSize * 2 / 3;
			top = (this.getHeight() - bottom) / 2;
			bottom = top + bottom;
			break;
		}
		this.setClipBorder(left, right, top, bottom);
		this.scheduleFitImage();
	}

	public void setClipBorder(int left, int right, int top, int bottom) {
		clipBorder.left = left;
		clipBorder.right = right;
		clipBorder.top = top;
		clipBorder.bottom = bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		paint.setColor(overlayColor);
		paint.setStyle(Paint.Style.FILL);
		// Four rectangles dim the areas above, below, left and right of the window, leaving the
		// window itself clear.
		canvas.drawRect(0, 0, width, clipBorder.top, paint);
		canvas.drawRect(0, clipBorder.bottom, width, height, paint);
		canvas.drawRect(0, clipBorder.top, clipBorder.left, clipBorder.bottom, paint);
		canvas.drawRect(clipBorder.right, clipBorder.top, width, clipBorder.bottom, paint);

		paint.setColor(0xffffffff);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(clipBorder.left, clipBorder.top, clipBorder.right, clipBorder.bottom, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1.5f);
		// Rule-of-thirds grid: two vertical and two horizontal lines at one and two thirds of the
		// window.
		canvas.drawLines(new float[] { clipBorder.left + (clipBorder.right - clipBorder.left) / 3, clipBorder.top, clipBorder.left + (clipBorder.right - clipBorder.left) / 3, clipBorder.bottom, clipBorder.left + (clipBorder.right - clipBorder.left) * 2 / 3, clipBorder.top, clipBorder.left + (clipBorder.right - clipBorder.left) * 2 / 3, clipBorder.bottom, clipBorder.left, clipBorder.top + (clipBorder.bottom - clipBorder.top) / 3, clipBorder.right, clipBorder.top + (clipBorder.bottom - clipBorder.top) / 3, clipBorder.left, clipBorder.top + (clipBorder.bottom - clipBorder.top) * 2 / 3, clipBorder.right, clipBorder.top + (clipBorder.bottom - clipBorder.top) * 2 / 3 }, paint);
		paint.setStrokeWidth(6);
		// Thick corner brackets 30 pixels long, inset by 3 pixels so the 6-pixel stroke stays
		// inside the window.
		canvas.drawLines(new float[] { clipBorder.left + 3, clipBorder.top, clipBorder.left + 3, clipBorder.top + 30, clipBorder.left, clipBorder.top + 3, clipBorder.left + 30, clipBorder.top + 3, clipBorder.right, clipBorder.top + 3, clipBorder.right - 30, clipBorder.top + 3, clipBorder.right - 3, clipBorder.top, clipBorder.right - 3, clipBorder.top + 30, clipBorder.left + 3, clipBorder.bottom, clipBorder.left + 3, clipBorder.bottom - 30, clipBorder.left, clipBorder.bottom - 3, clipBorder.left + 30, clipBorder.bottom - 3, clipBorder.right - 3, clipBorder.bottom, clipBorder.right - 3, clipBorder.bottom - 30, clipBorder.right, clipBorder.bottom - 3, clipBorder.right - 30, clipBorder.bottom - 3 }, paint);

		// Optional hint text, centred horizontally.
		if (this.overlayText != null) {
			float x = (width - paint.measureText(overlayText)) / 2;
			Paint.FontMetrics fm = paint.getFontMetrics();
			float y = clipBorder.bottom + (clipBorder.top) / 2 - (fm.descent - fm.ascent) / 2;
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(overlayText, x, y, paint);
		}
	}

}
