/*
 * Draws a loading indicator stacked top to bottom: an optional drawable, optional text, then a row
 * of balls where one ball at a time takes the selected color. startAnimation posts message 100 to
 * a private handler. The handler advances selectedIndex, reposts itself every ballTransformRate
 * milliseconds, and invalidates the view on each step. onMeasure and onDraw stack the parts with
 * the same gap rules, and onDraw reuses the textBounds that onMeasure fills. stopAnimation, also
 * run on detach, removes the pending message and ends the chain.
 */
package com.belvono.help.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belvono.help.R;

import java.lang.ref.WeakReference;

public class MQLoadingView extends View {

	private Drawable drawable;
	private String text;
	private float textSize = 15;
	private int textColor = Color.WHITE;
	private float gap = 30;
	private float ballGap = 10;		//小球的间隙长度
	private float ballRadius = 5;	//小球的半径
	private int ballNormalColor = Color.WHITE;	//小球正常状态的颜色
	private int ballSelectedColor = Color.GRAY;	//小球选中状态的颜色
	private int ballTransformRate = 300;		//小球颜色的切换速度
	private int ballNumber = 3; //小球的个数
	
	private Paint paint;
	private Rect textBounds;
	
	/**
	 * Index of the highlighted ball, and only the ball at this index is highlighted. A value at or
	 * beyond ballNumber highlights none until the next tick wraps it, e.g. 5 with 3 balls becomes
	 * 6 % 3 = 0.
	 */
	private int selectedIndex = 0;
	private AnimationHandler handler;
	
	/**
	 * Holds the view through a weak reference so queued messages do not keep it alive. Once the
	 * view is collected, the tick returns without reposting, which ends the loop.
	 */
	private static class AnimationHandler extends Handler{
		WeakReference<MQLoadingView> viewRef = null;
		public AnimationHandler(MQLoadingView view) {
			viewRef = new WeakReference<MQLoadingView>(view);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MQLoadingView mLoadingView = viewRef.get();
			if (mLoadingView == null) {
				return;
			}
			
			switch (msg.what) {
			case 100:
				// Steps selectedIndex through each ball in turn and then repeats.
				mLoadingView.setSelectedIndex(++mLoadingView.selectedIndex % Math.max(mLoadingView.ballNumber, 1));
				sendEmptyMessageDelayed(100, mLoadingView.ballTransformRate);
				break;
			default:
				break;
			}
		}
	}
	
	public MQLoadingView(Context context) {
		this(context, null);
	}
	public MQLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public MQLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by position in the styleable array, so indices 0 to 10 must follow
		// the declared attribute order. A missing attribute keeps the field's default, used as raw
		// pixels.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MQLoadingView);
		drawable = a.getDrawable(0);
		text = a.getString(1);
		textSize = a.getDimension(2, textSize);
		textColor = a.getColor(3, textColor);
		gap = a.getDimension(4, gap);
		ballGap = a.getDimension(5, ballGap);
		ballRadius = a.getDimension(6, ballRadius);
		ballNormalColor = a.getColor(7, ballNormalColor);
		ballSelectedColor = a.getColor(8, ballSelectedColor);
		ballTransformRate = a.getInt(9, ballTransformRate);
		ballNumber = a.getInt(10, ballNumber);
		a.recycle();
		
		// 初始化画笔和变量
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		textBounds = new Rect();
	}
	
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		invalidate();
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
		// Text changes the measured size, and onDraw reads the textBounds that onMeasure refills,
		// so a layout pass is requested as well as a redraw.
		requestLayout();
		invalidate();
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}
	public float getGap() {
		return gap;
	}
	public void setGap(float gap) {
		this.gap = gap;
		invalidate();
	}
	public float getBallGap() {
		return ballGap;
	}
	public void setBallGap(float ballGap) {
		this.ballGap = ballGap;
		invalidate();
	}
	public float getBallRadius() {
		return ballRadius;
	}
	public void setBallRadius(float ballRadius) {
		this.ballRadius = ballRadius;
		invalidate();
	}
	public int getBallNormalColor() {
		return ballNormalColor;
	}
	public void setBallNormalColor(int ballNormalColor) {
		this.ballNormalColor = ballNormalColor;
		invalidate();
	}
	public int getBallSelectedColor() {
		return ballSelectedColor;
	}
	public void setBallSelectedColor(int ballSelectedColor) {
		this.ballSelectedColor = ballSelectedColor;
		invalidate();
	}
	public int getBallTransformRate() {
		return ballTransformRate;
	}
	public void setBallTransformRate(int ballTransformRate) {
		this.ballTransformRate = ballTransformRate;
	}
	
	public int getmBallNumber() {
		return ballNumber;
	}
	public void setBallNumber(int ballNumber) {
		this.ballNumber = ballNumber;
		invalidate();
	}
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		invalidate();
	}
	
	// 开始动画
	public void startAnimation(){
		// The handler is created lazily on the calling thread's looper, so the first call must
		// come from a thread that has one, such as the main thread.
		if (handler == null) {
			handler = new AnimationHandler(this);
		}
		// Removing any pending tick before posting keeps a single chain running. Without this,
		// each extra call would add a chain and the highlight would advance faster.
		if (handler.hasMessages(100)) {
			handler.removeMessages(100);
		}
		handler.sendEmptyMessage(100);
	}
	
	// 结束动画
	public void stopAnimation() {
		if (handler != null && handler.hasMessages(100)) {
			handler.removeMessages(100);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int textWidth = 0, textHeight = 0;
		int radiusWidth = (int) (ballRadius * 2);
		// Row width is all diameters plus the gaps between them: radius 5, 3 balls and gap 10 give
		// 10 * 3 + 2 * 10 = 50.
		int ballWidth = (int) (ballRadius * 2 * ballNumber + (ballNumber - 1) * ballGap);
		int imageWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
		int imageHeight = drawable == null ? 0: drawable.getIntrinsicHeight();
		if (!TextUtils.isEmpty(text)) {
			paint.getTextBounds(text, 0, text.length(), textBounds);
			textWidth = textBounds.width();
			textHeight = textBounds.height();
		}
				
		// Under AT_MOST the width becomes the widest of text, ball row and drawable, plus
		// horizontal padding, capped by the offered size. EXACTLY and UNSPECIFIED keep the spec
		// size.
		if (widthMode == MeasureSpec.AT_MOST) {
			widthSize = Math.min(widthSize, Math.max(textWidth, Math.max(ballWidth, imageWidth)) + getPaddingLeft() + getPaddingRight());
		}
		if (heightMode == MeasureSpec.AT_MOST) {
			// Height mirrors onDraw: drawable, one gap, then text and a second gap only when text
			// exists, then one diameter. With no drawable or text, radius 5 and gap 30, this gives
			// 10 + 30 = 40 plus padding.
			heightSize = Math.min(heightSize, (int) (radiusWidth + imageHeight+ (textHeight == 0 ? gap : 2 * gap) + textHeight
					+ getPaddingTop() + getPaddingBottom()));
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (null != drawable) {
			canvas.save();
			canvas.translate((getMeasuredWidth()- drawable.getIntrinsicWidth()) /2 , getPaddingTop());
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			canvas.restore();
			drawable.setBounds((getMeasuredWidth()- drawable.getIntrinsicWidth()) /2 , 
					getPaddingTop(), (getMeasuredWidth() - drawable.getIntrinsicWidth()) /2 -
					drawable.getIntrinsicWidth(), getPaddingTop()+ drawable.getIntrinsicHeight());
		}
		float y = getPaddingTop() + (drawable == null ? 0: drawable.getIntrinsicHeight()) + gap;
		
		if (text != null) {
			// Adding the ascent's magnitude turns the top y into a baseline, so the top of the
			// text sits at y.
			float textY = y + Math.abs(paint.getFontMetrics().ascent);
			// The paint is shared with the balls and is left on a ball color, so the text color is
			// set again on every draw.
			paint.setColor(textColor);
			canvas.drawText(text, (getMeasuredWidth() - textBounds.width()) / 2, textY, paint);
			y += textBounds.height() + gap;
		}
		
		int ballWidth = (int) (ballRadius * 2 * ballNumber + (ballNumber - 1) * ballGap);
		float startX = (getMeasuredWidth() - ballWidth) / 2;
		// 绘制小球
		for (int i = 0; i < ballNumber; i++) {
			if (i == selectedIndex) 
				paint.setColor(ballSelectedColor);
			else 
				paint.setColor(ballNormalColor);
			// Each ball sits 2 * ballRadius + ballGap to the right of the previous one, with its
			// center ballRadius below y.
			canvas.drawCircle(startX + i * (ballRadius * 2 + ballGap), y + ballRadius, ballRadius,paint);
			
		}
	}

}
