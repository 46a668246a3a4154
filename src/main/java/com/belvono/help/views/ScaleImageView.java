/*
 * An ImageView whose height comes from its measured width and the drawable's aspect ratio,
 * refreshed by setImageDrawable and setImageResource. It can also draw a caption centered over the
 * image, with short lines above and below and a full-width line along the bottom. onSizeChanged
 * computes the baseline, and onDraw uses bounds measured when the text is set.
 */
package com.belvono.help.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvono.help.R;
import com.belvono.help.utils.LogUtils;

public class ScaleImageView extends ImageView {

	// view的宽高尺寸
	private int viewWidth;
	private int viewHeight;
	private String text;
	private float textSize;
	private int textColor;
	
	
	private float strokeWidth;	//上下边线条的宽高
	private float lineLength;	//文字上下装饰线的长度
	private float lineGap;		//文字上下装饰线的间距
	private Drawable drawable;
	/**
	 * Width divided by height. It stays 0 until a drawable is known, and then onMeasure keeps the
	 * superclass height.
	 */
	private float aspectRatio;
	private Rect textBounds;		//整个文字的外部包裹矩形
	private TextPaint textPaint;	//绘制文字的画笔
	private Paint linePaint;
	private Paint.FontMetrics fontMetrics;
	private int textBaseline; // 文字绘制的基线.

	public ScaleImageView(Context context) {
		this(context, null);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by styleable index: line length is index 3 and stroke width is index
		// 4. Unset dimensions fall back to 0 and the text color falls back to white.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
		text = a.getString(0);
		textSize = a.getDimension(1, textSize);
		textColor = a.getColor(2, Color.WHITE);
		strokeWidth = a.getDimension(4, strokeWidth);
		lineLength = a.getDimension(3, lineLength);
		lineGap = a.getDimension(5, lineGap);
		a.recycle();

		textBounds = new Rect();
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(strokeWidth / 2);

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);

		measureText();
		
		// Picks up a drawable that the superclass constructor applied from layout attributes, so
		// the ratio is ready before the first measure.
		this.drawable = getDrawable();
		updateAspectRatio();
	}

	private void updateAspectRatio() {
		if (drawable != null) {
			int imageWidth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();
			LogUtils.logDebug("Drawable Size:" + imageWidth + "=====" + imageHeight);
			// Float division keeps fractions: a 400 x 200 drawable gives 2.0.
			aspectRatio = imageWidth / (1.0f * imageHeight);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		this.drawable = drawable;
		updateAspectRatio();
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		this.drawable = getDrawable();
		updateAspectRatio();
	}

	private void measureText() {
		if (text != null) {
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// When a ratio is known, the height follows it and ignores the height spec: ratio 2.0 and
		// a width of 300 give 150.
		int height = aspectRatio > 0 ? (int) (width / aspectRatio) : getMeasuredHeight();
		setMeasuredDimension(width, height);
	}

	public void setText(String text) {
		// Skips remeasuring and redrawing when the text is unchanged. A null current text always
		// takes the update path.
		if (this.text == null || !this.text.equals(text)) {
			this.text = text;
			measureText();
			this.invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		this.fontMetrics = textPaint.getFontMetrics();
		// top is negative, so this centers the font box vertically: height 100, top -30 and bottom
		// 8 give (100 - 8 + 30) / 2 = 61.
		this.textBaseline = (int) ((viewHeight - fontMetrics.bottom - fontMetrics.top) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float lineY;
		if (text != null) {
			//绘制文字
			int textX = (viewWidth - textBounds.width()) / 2;
			// The decoration lines sit lineGap above this y and lineGap below it plus the bounds
			// height. Height 100 and bounds height 20 give y 40, so with a gap of 10 the lines
			// fall at 30 and 70.
			int textY = (viewHeight - textBounds.height()) / 2;
			canvas.drawText(this.text, textX, textBaseline, textPaint);
	
			// 上面装饰线
			float lineStartX = (viewWidth - lineLength) / 2;
			lineY = textY - lineGap;
			canvas.drawLine(lineStartX, lineY, lineStartX + lineLength, lineY, linePaint);
	
			// 下面装饰线
			lineY = textBounds.height() + (textY + lineGap);
			canvas.drawLine(lineStartX, lineY, lineStartX + lineLength, lineY, linePaint);
	
			canvas.drawLine(0, viewHeight - strokeWidth / 2, viewWidth, viewHeight - strokeWidth / 2, linePaint);
		}
	}

}
