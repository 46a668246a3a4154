/*
 * A footer row for lists: it inflates a layout with a progress bar, a text button and an icon,
 * hides the progress bar and keeps the icon spinning from creation. Callers change only the
 * button's text and size. setLoadingText also makes the button unclickable, and setloadmoreText
 * does not make it clickable again.
 */
package com.belvono.help.module.tiezi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvono.help.R;

public class ListViewfooterView extends LinearLayout {

	private ProgressBar progressBar;
	private Button textButton;
	private ImageView loadingIcon;
	private Animation rotateAnimation;
	private Context context;

	public ListViewfooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListViewfooterView(Context context) {
		super(context);
		init(context);
	}

	public void setLoadingText(String loadingstring) {
		textButton.setText(loadingstring);
		textButton.setClickable(false);
	}

	public void setloadmoreText(String showText) {
		textButton.setText(showText);
	}

	public void setloadmoreTextSize(int showSize) {
		textButton.setTextSize(showSize);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.comment_footer_view, null);

		progressBar = (ProgressBar) view.findViewById(R.id.comment_footer_pb);
		textButton = (Button) view.findViewById(R.id.comment_footer_tv);
		loadingIcon = (ImageView) view.findViewById(R.id.pull_to_refresh_image);

		// Two full turns every 600 ms, restarting forever; it starts in init, so it keeps running
		// even while the footer is hidden.
		rotateAnimation = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(600);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);

		loadingIcon.startAnimation(rotateAnimation);
		progressBar.setVisibility(View.GONE);

		addView(view);

		// Centers the inflated content inside this row.
		setGravity(Gravity.CENTER);
	}

}
