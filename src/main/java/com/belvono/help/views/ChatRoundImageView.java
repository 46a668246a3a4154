/*
 * Chat bubble picture that clips ImageView's normal drawing to a rounded rectangle with an 8 dp
 * corner radius, rebuilt from the current size on every draw.
 */
package com.belvono.help.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture in a chat bubble: the image is clipped to a rounded rectangle.
 */
public class ChatRoundImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private final float radius;

	public ChatRoundImageView(Context context) {
		this(context, null);
	}

	public ChatRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilding the path on each draw lets it follow size changes, and save and restore keep
		// the clip from reaching later drawing on the canvas.
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
