/*
 * Button for a follow state that draws its own rounded background. init builds a rounded-rectangle
 * ShapeDrawable, installs it as the background, then calls setSate(4). setSate uses that drawable,
 * so it works only after init. Codes 1 and 3 give a filled yellow button, codes 2 and 4 give a
 * 2-pixel outline, and any other code throws IllegalArgumentException.
 */
package com.belvono.help.module.my.person;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.Button;

import com.belvono.help.R;

public class ConcernedButton extends Button {
	private Shape shape;
	private ShapeDrawable shapeDrawable;
	private int backgroundColor;
	private int textColor;

	public ConcernedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ConcernedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ConcernedButton(Context context) {
		super(context);
		init();
	}

	// 形变圆角
	public void init() {
		// Eight values are x/y radii for the four corners, so each corner is rounded by 10 pixels.
		float[] roundRect = { 10, 10, 10, 10, 10, 10, 10, 10 };
		// The inner rectangle insets each edge by 2 pixels, so the shape is a ring rather than a
		// solid block.
		RectF rect = new RectF(2, 2, 2, 2);
		shape = new RoundRectShape(roundRect, rect, null);
		shapeDrawable = new ShapeDrawable();
		shapeDrawable.setPadding(0, 0, 0, 0);
		shapeDrawable.setShape(shape);
		setBackgroundDrawable(shapeDrawable);
		setSate(4);
	}

	public void setSate(int masterConcernedState) {
		switch (masterConcernedState) {
		case 1:
		case 3:
			backgroundColor = getResources().getColor(R.color.color_font_yellow);
			textColor = Color.parseColor("#3f0d02");
			shapeDrawable.getPaint().setStyle(Style.FILL);
			setText("关注");
			break;
		case 2:
			backgroundColor = Color.parseColor("#efebe9");
			textColor = Color.parseColor("#3f0d02");
			shapeDrawable.getPaint().setStrokeWidth(2);
			shapeDrawable.getPaint().setStyle(Style.STROKE);
			setText("已关注");
			break;
		case 4:
			backgroundColor = Color.parseColor("#efebe9");
			textColor = Color.parseColor("#3f0d02");
			shapeDrawable.getPaint().setStrokeWidth(2);
			shapeDrawable.getPaint().setStyle(Style.STROKE);
			setText("互相关注");
			break;
		default:
			throw new IllegalArgumentException();
		}
		// One colour serves both styles. It fills the shape for codes 1 and 3 and colours the
		// outline for 2 and 4.
		shapeDrawable.getPaint().setColor(backgroundColor);
		setTextColor(textColor);
	}
}
