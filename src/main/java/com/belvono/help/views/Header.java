/*
 * Page title bar that inflates its layout into itself and offers setters for a left image or text
 * button, a title, a right text or image button, and a dot view toggled by setRedDotVisible.
 * Showing the left image hides the left text, and each right show call hides the other right form.
 * The left show calls keep the earlier listener when given null. The bar can also pad its top by
 * the status bar height.
 */
package com.belvono.help.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.utils.NumberFormatter;

/**
 * 
 * 页面头部
 */
public class Header extends RelativeLayout {

	private TextView titleView, rightBtn, leftBtnText;
	private ImageView leftBtn;
	private Context context;
	private View rightLayout;
	private View rightContainer; //红点的容器
	private ImageView rightImage;
	public View redDot; //右边的红点
	
	
	
	public void setRedDotVisible(boolean show){
		if(show){
			redDot.setVisibility(View.VISIBLE);
		}else{
			redDot.setVisibility(View.GONE);
		}

	}

	public Header(Context context) {
		super(context);
		initView(context);
	}

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Attached to this view, so the returned layout is this header and each lookup searches
		// its children.
		View layout = LayoutInflater.from(context).inflate(R.layout.header, this, true);
		titleView = (TextView) layout.findViewById(R.id.title);
		leftBtn = (ImageView) layout.findViewById(R.id.left);
		rightBtn = (TextView) layout.findViewById(R.id.right);
		leftBtnText = (TextView) layout.findViewById(R.id.left_text);
		rightLayout = layout.findViewById(R.id.right_layout);
		rightContainer = layout.findViewById(R.id.rl_right_container);
		rightImage = (ImageView) layout.findViewById(R.id.right_image);
		redDot = layout.findViewById(R.id.right_dot_img);
		
		// RelativeLayout gravity places the children as a group at the bottom of the bar.
		setGravity(Gravity.BOTTOM);
	}
	
	public void setHeadWithTranslationStatus(boolean used) {
		// On KITKAT and later, adds the status bar height to the current top padding; each call
		// adds it again, so call it once. Earlier versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int topPadding = NumberFormatter.getStatusBarHeight(getContext());
			setPadding(getPaddingLeft(), topPadding + getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true stops touches on the bar from reaching the parent's onTouchEvent, even
		// where no child handles them.
		return true;
	}

	public ImageView getLeftBtn() {
		return leftBtn;
	}

	public View getRightBtn() {
		return rightBtn;
	}

	/* -------- 左边的按钮 -------- */
	public void hideLeftButtons() {
		leftBtn.setVisibility(View.GONE);
		leftBtnText.setVisibility(View.GONE);
	}

	public void hideLeftImage() {
		leftBtn.setVisibility(View.GONE);
	}

	/* -------- 右边的按钮 -------- */
	public void hideRightButtons() {
		rightBtn.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		// rightContainer is not hidden here, so it keeps its last visibility.
		rightLayout.setVisibility(View.GONE);
	}

	public ImageView getRightImage() {
		return rightImage;
	}

	/**
	 * @param resId
	 *            文字资源id
	 * @param onClickListener
	 *            按钮监听，为null时不设置
	 */
	public void showLeftText(int resId, View.OnClickListener onClickListener) {
		leftBtnText.setVisibility(View.VISIBLE);
		leftBtnText.setClickable(true);
		leftBtnText.setText(resId);
		if(onClickListener != null){
			leftBtnText.setOnClickListener(onClickListener);
		}
	}
	

	public void setLeftBtnText(String text){
		if(text != null){
			// Shows the text with no new listener, so a listener set earlier stays; null text
			// changes nothing.
			showLeftText(text,null);
		}
	}
	
	/**
	 * @param str
	 *            文字
	 * @param onClickListener
	 *            按钮监听，为null时不设置
	 */
	public void showLeftText(String str, View.OnClickListener onClickListener) {
		leftBtnText.setVisibility(View.VISIBLE);
		leftBtnText.setClickable(true);
		leftBtnText.setText(str);
		if(onClickListener != null){
			leftBtnText.setOnClickListener(onClickListener);
		}
	}

	/**
	 * @param resId
	 *            图片resId
	 * @param onClickListener
	 *            监听，为null时不设置
	 */
	public void showLeftImage(int resId, View.OnClickListener onClickListener) {
		leftBtnText.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setClickable(true);
		leftBtn.setImageResource(resId);
		if(onClickListener != null){
			leftBtn.setOnClickListener(onClickListener);
		}
		
	}

	/**
	 * @param resId
	 *            图片resId
	 * @param onRightListener
	 *            监听
	 */
	public void showRightImage(int resId, View.OnClickListener onRightListener) {
		rightBtn.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE); // 总是显示
		rightContainer.setVisibility(View.VISIBLE);
		// With resId 0 the image and container are still shown, but the background, the click
		// listener and rightLayout's visibility stay as they were.
		if (resId != 0) {
			
			rightImage.setBackgroundResource(resId);
			// Clicks are taken by the whole rightLayout, not by the image alone.
			rightLayout.setOnClickListener(onRightListener);
			rightLayout.setVisibility(View.VISIBLE);
		}

	}
	
	/** 右边的文字 */
	public void showRightText(String tag, View.OnClickListener onRightListener) {
		rightBtn.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		rightContainer.setVisibility(View.GONE);
		// A null tag still shows rightBtn but leaves its text, the listener and rightLayout as
		// they were.
		if (tag != null) {
			rightBtn.setText(tag);
			rightLayout.setOnClickListener(onRightListener);
			rightLayout.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Works like showRightText but never changes the click listener.
	 */
	public void setRightBtnText(String tag){
		rightBtn.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		rightContainer.setVisibility(View.GONE);
		if (tag != null) {
			rightBtn.setText(tag);
			rightLayout.setVisibility(View.VISIBLE);
		}
		
	}

	public void setLeftBtnTextColor(int color) {
		// Also makes the left text visible, even if hideLeftButtons ran before.
		leftBtnText.setVisibility(View.VISIBLE);
		leftBtnText.setTextColor(color);
	}

	public void setTitle(int resId) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleSize(int size) {
		// The int goes to setTextSize(float), so it is read in scaled pixels.
		titleView.setTextSize(size);
	}

	public TextView getTitleView() {
		return titleView;
	}
	
	
	/**
	 * 设置header的title右边的图片
	 * @param id  图片资源id
	 */
	public void setTitleLeftImg(int id){
		// Puts the drawable at its intrinsic size on the right side of the title, 9 px from the
		// text, and clears the other compound drawables.
		Drawable img = getResources().getDrawable(id);
		 titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
		 titleView.setCompoundDrawablePadding(9);
	}
}
