/*
 * Draws one horizontal dashed line across the view, with dash length, gap and colour read from
 * attributes. onSizeChanged sets the stroke width to the view's height, so the layout height sets
 * the line's thickness.
 */
package com.belvono.help.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.belvono.help.R;

public class DotLine extends View {
	private float dashLength = 6.0f;
	private float gapLength = 2.0f;
	private int lineColor;

	public DotLine(Context context) {
		this(context, null);
	}

	public DotLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attribute indices of R.styleable.DotLine
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DotLine);
		// Indices are positions in the styleable array; missing attributes keep the defaults of 6
		// and 2 pixels and black.
		dashLength = arr.getDimension(1, dashLength);
		gapLength = arr.getDimension(2, gapLength);
		lineColor = arr.getColor(0, Color.BLACK);
		arr.recycle();

		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		dashPaint.setColor(lineColor);
		// The interval array alternates drawn and skipped lengths, starting with a dash at phase
		// 0.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { dashLength, gapLength }, 0));
		// setLayerType exists from API 11; on those versions the view draws through a software
		// layer.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The thickness always equals the current height.
		dashPaint.setStrokeWidth(h);
	}

	private final Paint dashPaint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn along y = 0, from the left edge to the measured width.
		canvas.drawLine(0, 0, getMeasuredWidth(), 0, this.dashPaint);
	}
}
