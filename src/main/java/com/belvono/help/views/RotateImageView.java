/*
 * An ImageView that records a source bitmap and can replace its image with a rotated copy of it.
 * The setters keep that record in step with the image shown. rotate builds the record from the
 * current drawable when none exists.
 */
package com.belvono.help.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	
	//记录被旋转的原图
	private Bitmap bitmap;
	public static enum RotateType {DEFAULT, LEFT, RIGHT};
	
	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		//记录当前图片作为旋转的原图
		super.setImageBitmap(bm);
		// Assigned after the super call so the record survives even if that call runs the
		// setImageDrawable override, which clears it. rotate stores its result here too, so
		// rotations accumulate: two 90-degree turns give 180.
		this.bitmap = bm;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		this.bitmap = null;
		super.setImageDrawable(drawable);
	}

	private static Bitmap toBitmap(Drawable d) {
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap();
		// A drawable that is not a BitmapDrawable is drawn into a new ARGB bitmap at its intrinsic
		// size. Each side is at least 1 pixel because that size can be -1.
		Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, c.getWidth(), c.getHeight());
		d.draw(c);
		return b;
	}

	@Override
	public void setImageResource(int resId) {
		//记录当前图片作为旋转的原图
		this.bitmap = BitmapFactory.decodeResource(getResources(), resId);
		super.setImageResource(resId);
	}

	public Bitmap rotate(RotateType rotate, float degree) {
		Matrix matrix = new Matrix();
		if (bitmap == null && getDrawable() != null)
			bitmap = toBitmap(getDrawable());
		
		// Only LEFT negates the angle. DEFAULT and RIGHT both rotate by the positive degree.
		if(rotate.equals(RotateType.LEFT))
			matrix.setRotate(-1 * degree);
		else
			matrix.setRotate(degree);
		
		Bitmap rotateBitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		setImageBitmap(rotateBitMap);
		return rotateBitMap;
	}
	
	public Bitmap getImageViewBitmap() {
		return bitmap;
	}
}
