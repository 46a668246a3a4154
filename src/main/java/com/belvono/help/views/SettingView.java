/*
 * Builds a settings row in code from XML attributes. readAttributes copies the styled values into
 * fields. layoutItems then creates only the child views those values call for: an optional icon
 * and description on the left, an accessory group on the right chosen by accessoryType, and
 * optional top and bottom divider lines. Every constructor funnels into the three-argument one, so
 * that order holds for each entry point. The public setters and getSwitchState act on those
 * children afterwards, and do nothing or return false when the chosen accessory did not create the
 * child they need.
 */
package com.belvono.help.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.help.R;

public class SettingView extends RelativeLayout {

	/**
	 * Kept so layoutItems can create the child views; it is assigned before readAttributes and
	 * layoutItems run.
	 */
	private Context context;

	private Drawable leftIcon;
	private String descText;
	private int textColor;
	private int lineColor;
	/**
	 * Gap in pixels between the icon and the description, and between the two items of a paired
	 * accessory. It stays 0 when the attribute is missing, because the field's own value is passed
	 * as the fallback.
	 */
	private float spacing;

	/**
	 * Pixel size handed straight to the text paint. The default 14 is never scaled, so without the
	 * attribute it means 14 raw pixels, not sp.
	 */
	private int descTextSize = 14;

	/**
	 * Selects the right-hand accessory in layoutItems. The case values act as sums of 2 for an
	 * arrow, 4 for a switch, 8 for a red dot and 16 for content text; for example 18 = 16 + 2
	 * gives content to the left of an arrow. The default 1 matches no case, so no accessory is
	 * added, just as for any other unlisted value.
	 */
	private int accessoryType = 1;
	private String contentText;
	private int contentColor;
	/**
	 * Like descTextSize, a pixel size whose default 12 is used unscaled.
	 */
	private int contentTextSize = 12;

	private int dotNum;

	/**
	 * Divider thickness in pixels, which readAttributes guarantees is at least 1.
	 */
	private int lineHeight;

	/**
	 * Switch size in pixels, converted from 36 by 19 dp; at density 2.0 that gives 72 by 38.
	 */
	private int switchWidth, switchHeight;

	private boolean hasTopLine, hasBottomLine;

	private ImageView leftImageView, arrowView;
	private TextView descTextView, contentTextView, dotTextView;
	private CheckBox switchView;

	private View topLineView, bottomLineView;

	public SettingView(Context context) {
		this(context, null);
	}

	public SettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * readAttributes must come before layoutItems, which only reads the fields it fills; swapping
	 * the calls would build the row from field defaults.
	 */
	public SettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		readAttributes(context, attrs);

		layoutItems();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

	/**
	 * Horizontal padding is read first and turned into margins on the outermost left and right
	 * items. It is cleared at the end, so the MATCH_PARENT divider lines span the full width while
	 * the content stays inset.
	 */
	@SuppressWarnings("deprecation")
	private void layoutItems() {

		int leftItemMargin = getPaddingLeft();
		int rightItemMargin = getPaddingRight();

		if (leftIcon != null) {
			leftImageView = new ImageView(context);
			leftImageView.setId(R.id.leftImageView);
			leftImageView.setImageDrawable(leftIcon);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = leftItemMargin;
			leftImageView.setLayoutParams(params);
			addView(leftImageView);
		}

		if (this.descText != null) {
			descTextView = new TextView(context);
			descTextView.setId(R.id.descTextView);
			descTextView.setText(descText);
			descTextView.getPaint().setTextSize(descTextSize);
			descTextView.setTextColor(textColor);
			// With an icon, the text sits spacing pixels to its right; without one, it takes the
			// row's left padding as its margin instead.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 设置字体与头像之间的距离
			params.leftMargin = leftIcon != null ? (int) spacing
					: leftItemMargin;
			params.addRule(RelativeLayout.RIGHT_OF, R.id.leftImageView);// 设置字体在头像右边
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			descTextView.setLayoutParams(params);
			addView(descTextView);
		}

		// In paired cases the right-most view is added first, with ALIGN_PARENT_RIGHT and the row
		// padding as margin. The second view is placed LEFT_OF that view's id with spacing as
		// margin, so the anchor's id must be set before the rule that names it.
		switch (accessoryType) {

		// 箭头
		case 2:
			arrowView = new ImageView(context);
			arrowView.setId(R.id.arrowView);
			arrowView.setImageResource(R.drawable.arrowright);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.rightMargin = rightItemMargin;
			arrowView.setLayoutParams(params);
			addView(arrowView);
			break;

		// 红点
		case 8:
			dotTextView = new TextView(context);
			dotTextView.setId(R.id.dotTextView);
			dotTextView.setBackgroundResource(R.drawable.round_for_red_dot);
			dotTextView.setText(String.format("%d", dotNum));
			RelativeLayout.LayoutParams dv_params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dv_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dv_params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Padding here is in raw pixels, not dp.
			dotTextView.setPadding(5, 5, 5, 5);
			dv_params.rightMargin = rightItemMargin;
			dotTextView.setLayoutParams(dv_params);
			addView(dotTextView);
			break;

		// 红点 + 箭头
		case 10:
			arrowView = new ImageView(context);
			arrowView.setId(R.id.arrowView);
			arrowView.setImageResource(R.drawable.arrowright);
			RelativeLayout.LayoutParams arrow_params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			arrow_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			arrow_params.addRule(RelativeLayout.CENTER_VERTICAL);
			arrow_params.rightMargin = rightItemMargin;
			arrowView.setLayoutParams(arrow_params);
			addView(arrowView);

			dotTextView = new TextView(context);
			dotTextView.setId(R.id.dotTextView);
			dotTextView.setBackgroundResource(R.drawable.round_for_red_dot);
			dotTextView.setText(String.format("%d", dotNum));
			RelativeLayout.LayoutParams dot_params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dot_params.addRule(RelativeLayout.LEFT_OF, R.id.arrowView);
			dot_params.addRule(RelativeLayout.CENTER_VERTICAL);
			 dotTextView.setPadding(5, 5, 5, 5);
			dot_params.rightMargin = (int) spacing;
			dotTextView.setLayoutParams(dot_params);
			addView(dotTextView);
			break;

		// 红点 + 内容
		case 24:
			dotTextView = new TextView(context);
			dotTextView.setId(R.id.dotTextView);
			dotTextView.setBackgroundResource(R.drawable.round_for_red_dot);
			
			dotTextView.setText(String.format("%d", dotNum));
			RelativeLayout.LayoutParams dot_params1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dot_params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dot_params1.addRule(RelativeLayout.CENTER_VERTICAL);
			 dot_params1.rightMargin = rightItemMargin;
			dotTextView.setLayoutParams(dot_params1);
			addView(dotTextView);

			contentTextView = new TextView(context);
			contentTextView.setId(R.id.contentTextView);
			contentTextView.setText(contentText);
			contentTextView.getPaint().setTextSize(contentTextSize);
			contentTextView.setTextColor(contentColor);
			RelativeLayout.LayoutParams contentTxtparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentTxtparams.addRule(RelativeLayout.LEFT_OF, R.id.dotTextView);
			contentTxtparams.rightMargin = (int) spacing;
			contentTxtparams.addRule(RelativeLayout.CENTER_VERTICAL);
			contentTextView.setLayoutParams(contentTxtparams);
			addView(contentTextView);
			break;

		// 内容
		case 16:
			contentTextView = new TextView(context);
			contentTextView.setId(R.id.contentTextView);
			contentTextView.setText(contentText);
			contentTextView.getPaint().setTextSize(contentTextSize);
			contentTextView.setTextColor(contentColor);
			RelativeLayout.LayoutParams contentTxt_params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentTxt_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentTxt_params.rightMargin = rightItemMargin;
			contentTxt_params.addRule(RelativeLayout.CENTER_VERTICAL);

			contentTextView.setLayoutParams(contentTxt_params);
			addView(contentTextView);
			break;

		// 箭头 + 内容
		case 18:
			arrowView = new ImageView(context);
			arrowView.setId(R.id.arrowView);
			arrowView.setImageResource(R.drawable.arrowright);
			RelativeLayout.LayoutParams acparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			acparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			acparams.addRule(RelativeLayout.CENTER_VERTICAL);
			acparams.rightMargin = rightItemMargin;
			arrowView.setLayoutParams(acparams);
			addView(arrowView);

			contentTextView = new TextView(context);
			contentTextView.setId(R.id.contentTextView);
			contentTextView.setText(contentText);
			contentTextView.getPaint().setTextSize(contentTextSize);
			contentTextView.setTextColor(contentColor);
			RelativeLayout.LayoutParams contentTxt_params1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentTxt_params1.addRule(RelativeLayout.LEFT_OF, R.id.arrowView);
			contentTxt_params1.rightMargin = (int) spacing;
			contentTxt_params1.addRule(RelativeLayout.CENTER_VERTICAL);
			contentTextView.setLayoutParams(contentTxt_params1);
			addView(contentTextView);
			break;

		// 开关
		case 4:
			// A CheckBox with its button drawable removed, so only the switch_image background is
			// drawn, at the dp-converted switch size.
			switchView = new CheckBox(context);
			switchView.setId(R.id.switchView);
			switchView.setBackgroundResource(R.drawable.switch_image);
			switchView.setButtonDrawable(null);
			RelativeLayout.LayoutParams switch_params = new RelativeLayout.LayoutParams(
					switchWidth, switchHeight);
			switch_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			switch_params.addRule(RelativeLayout.CENTER_VERTICAL);
			switch_params.rightMargin = rightItemMargin;
			switchView.setLayoutParams(switch_params);
			addView(switchView);
			break;

		// 开关 + 箭头
		case 6:
			arrowView = new ImageView(context);
			arrowView.setId(R.id.arrowView);
			arrowView.setImageResource(R.drawable.arrowright);
			RelativeLayout.LayoutParams swParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			swParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			swParams.addRule(RelativeLayout.CENTER_VERTICAL);
			swParams.rightMargin = rightItemMargin;
			arrowView.setLayoutParams(swParams);
			addView(arrowView);

			switchView = new CheckBox(context);
			switchView.setId(R.id.switchView);
			switchView.setBackgroundResource(R.drawable.switch_image);
			switchView.setButtonDrawable(null);
			RelativeLayout.LayoutParams switwithAndArrowLayoutParam = new RelativeLayout.LayoutParams(
					switchWidth, switchHeight);
			switwithAndArrowLayoutParam.addRule(RelativeLayout.LEFT_OF, R.id.arrowView);
			switwithAndArrowLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			switwithAndArrowLayoutParam.rightMargin = (int) spacing;
			switchView.setLayoutParams(switwithAndArrowLayoutParam);
			
			addView(switchView);
			break;
		}

		if (this.hasTopLine) {
			topLineView = new View(context);
			topLineView.setId(R.id.topLineView);
			topLineView.setBackgroundColor(lineColor);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, lineHeight);
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topLineView.setLayoutParams(params1);
			addView(topLineView);
		}

		if (this.hasBottomLine) {
			bottomLineView = new View(context);
			bottomLineView.setId(R.id.bottomLineView);
			bottomLineView.setBackgroundColor(lineColor);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, lineHeight);
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Together with MATCH_PARENT, this makes the bottom line run from the description's
			// left edge to the row's right edge.
			params1.addRule(RelativeLayout.ALIGN_LEFT, R.id.descTextView);
			bottomLineView.setLayoutParams(params1);
			addView(bottomLineView);
		}
		// Horizontal padding is cleared only after every child has taken it as a margin; top and
		// bottom padding are kept.
		setPadding(0, getPaddingTop(), 0, getPaddingBottom());

	}

	/**
	 * Each fallback either names a color resource or passes the field's current value, so the
	 * field initializers act as attribute defaults. The TypedArray is recycled before the
	 * display-metric step, which does not use it.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.SettingView);

		descText = ta.getString(R.styleable.SettingView_descText);
		textColor = ta.getColor(R.styleable.SettingView_descTextColor,
				getResources().getColor(R.color.color_font_sub_gray));
		lineColor = ta.getColor(R.styleable.SettingView_lineColor, 
				getResources().getColor(R.color.light_gray));
		descTextSize = ta.getDimensionPixelSize(
				R.styleable.SettingView_descTextSize, descTextSize);
		leftIcon = ta.getDrawable(R.styleable.SettingView_leftIcon);
		hasTopLine = ta.getBoolean(R.styleable.SettingView_hasTopLine, false);
		hasBottomLine = ta.getBoolean(R.styleable.SettingView_hasBottomLine,
				false);
		spacing = ta.getDimension(R.styleable.SettingView_descSpacing, spacing);
		accessoryType = ta.getInt(R.styleable.SettingView_accessoryType,
				accessoryType);
		dotNum = ta.getInt(R.styleable.SettingView_redDotNum, 0);
		contentText = ta.getString(R.styleable.SettingView_contentTextString);
		contentColor = ta.getColor(R.styleable.SettingView_contentTextColor,
				getResources().getColor(R.color.color_font_sub_gray));
		contentTextSize = ta.getDimensionPixelSize(
				R.styleable.SettingView_contentTextSize, contentTextSize);
		// Rounds the thickness to whole pixels, defaulting to 1. A value that rounds to 0, such as
		// 0.4px, is raised to 1 so the line keeps a visible height.
		lineHeight = Math.round(ta.getDimension(R.styleable.SettingView_lineHeight, 1f));
		if(lineHeight == 0)lineHeight = 1;
		ta.recycle();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		switchWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 36, dm);
		switchHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 19, dm);
	}

	/**
	 * Does nothing, not even storing num, unless accessoryType created the dot. Counts of zero or
	 * below blank the text: 3 shows "3", while 0 shows nothing and the dot background remains.
	 */
	public void setDotNum(int num) {
		if (dotTextView != null){
			dotNum = num;
			if (dotNum <= 0) {
				dotTextView.setText(null);
			} else {
				dotTextView.setText(String.format("%d", dotNum));
			}
		}
	}

	/**
	 * Has an effect only when the content view exists, which happens for accessory types 16, 18
	 * and 24.
	 */
	public void setSubText(String str){
		if(contentTextView != null)
			contentTextView.setText(str);
	}
	
	/**
	 * Ignored unless accessory type 4 or 6 created a switch. setChecked notifies any registered
	 * change listener when the state actually changes.
	 */
	public void setSwitchState(boolean isON) {
		if (switchView != null) {
			if (isON) {
				switchView.setChecked(true);
			} else {
				switchView.setChecked(false);
			}
		}
	}

	public boolean getSwitchState() {
		return switchView == null ? false : switchView.isChecked();
	}

	/**
	 * Listeners passed here or to setOnSwitchClickListener are dropped when the row has no switch.
	 */
	public void setOnSwitchCheckedChangedListener(
			CompoundButton.OnCheckedChangeListener l) {
		if (switchView != null)
			switchView.setOnCheckedChangeListener(l);
	}

	public void setOnSwitchClickListener(OnClickListener l) {
		if (switchView != null)
			switchView.setOnClickListener(l);
	}
}
