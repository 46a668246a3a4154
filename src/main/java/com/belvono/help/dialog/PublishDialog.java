/*
 * A full-screen dialog that fans out two publish buttons with an animation and starts the matching
 * create activity when one of them is tapped. show displays the window and starts the outward
 * animation 200 ms later. dismiss is overridden to run the reverse animation, and the window
 * closes only when the dismiss button's rotation ends. Every click, including one on the root
 * backdrop, goes through onClick, which starts that closing animation before launching any
 * activity.
 */
package com.belvono.help.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.belvono.help.R;
import com.belvono.help.module.article.activity.ArticleCreateActivity;
import com.belvono.help.module.tiezi.activity.BangCreateActivity;
import com.belvono.help.utils.CommonUtils;

/**
 * Dialog for deciding which publish activity to show
 */
public class PublishDialog extends Dialog implements View.OnClickListener {
	/**
	 * These durations are static and shared by all instances, so changing one affects every
	 * PublishDialog.
	 */
	public static int showDuration = 350;
	public static int hideDuration = 150;
	private Context context;
	private final LinearInterpolator linearInterpolator;
	private final OvershootInterpolator overshootInterpolator;
	private View dismissButton, publishArticleButton, publishRewardButton;

	public PublishDialog(Context context) {
		super(context, R.style.Translucent_NoTitle);
		this.context = context;
		setContentView(R.layout.publish_dialog_layout);
		getWindow().setWindowAnimations(R.style.dialogNoWindowAnim);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Sizing the window to the display's pixel width and height makes it cover the screen, so
		// the root view receives taps anywhere outside the buttons.
		layoutParams.width = displayMetrics.widthPixels;
		layoutParams.height = displayMetrics.heightPixels;
		getWindow().setAttributes(layoutParams);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.root).setOnClickListener(this);
		dismissButton = findViewById(R.id.dismiss_btn);
		publishArticleButton = findViewById(R.id.publish_article_btn);
		publishRewardButton = findViewById(R.id.publish_reward_btn);
		dismissButton.setOnClickListener(this);
		publishArticleButton.setOnClickListener(this);
		publishRewardButton.setOnClickListener(this);
		linearInterpolator = new LinearInterpolator();
		overshootInterpolator = new OvershootInterpolator();
	}

	private void animateButton(View button, int translationX, int translationY,
			final boolean show) {
		// Showing moves the button to the given offset at full size and opacity. Hiding sends it
		// back to the origin at scale 0.4 and alpha 0, so it shrinks and fades as it moves.
		ViewPropertyAnimator propertyAnimator = button.animate()
				.translationY(translationY).translationX(translationX)
				.alpha(show ? 1.0f : 0.0f).scaleX(show ? 1.0f : 0.4f)
				.scaleY(show ? 1.0f : 0.4f);
		// The overshoot interpolator lets a button pass its target slightly and settle back, while
		// hiding runs at a constant rate.
		if (show)
			propertyAnimator.setInterpolator(overshootInterpolator);
		else
			propertyAnimator.setInterpolator(linearInterpolator);
		propertyAnimator.setDuration(show ? showDuration : hideDuration)
				.start();
	}

	private void animateDismissButton(final boolean show) {
		// On show the button turns to 135 degrees and fades in. On hide it turns back to 0 after a
		// 100 ms delay, so with the default durations the real dismissal comes about 250 ms after
		// the call. Each call sets a new listener on this animator, and only the hide variant
		// closes the window.
		dismissButton
				.animate()
				.rotation(show ? 135.0f : 0.0f)
				.alpha(show ? 1.0f : 0.0f)
				.setStartDelay(show ? 0 : 100)
				.setDuration(show ? showDuration : hideDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// super.dismiss is called directly because this class's dismiss only
						// starts the closing animation.
						if (!show)
							PublishDialog.super.dismiss();
					}
				}).start();
	}

	@Override
	public void show() {
		super.show();
		// The 200 ms delay lets the window appear before the entrance animation starts.
		dismissButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				startEntranceAnimation();
			}
		}, 200);
	}

	@Override
	public void dismiss() {
		publishArticleButton.clearAnimation();
		publishRewardButton.clearAnimation();
		animateButton(publishArticleButton, 0, 0, false);
		animateButton(publishRewardButton, 0, 0, false);
		animateDismissButton(false);
	}

	private void startEntranceAnimation() {
		// The article button gets negative offsets on both axes, so it moves up and left, while
		// the reward button moves up and right. Each travels 80 dp sideways and 100 dp up.
		animateButton(publishArticleButton,
				-CommonUtils.dpToPx(context, 80.0f),
				-CommonUtils.dpToPx(context, 100.0f), true);
		animateButton(publishRewardButton,
				CommonUtils.dpToPx(context, 80.0f),
				-CommonUtils.dpToPx(context, 100.0f), true);
		animateDismissButton(true);
	}

	@Override
	public void onClick(final View v) {
		// dismiss only starts the closing animation, so the activity is launched while the dialog
		// is still animating out. Clicks on the root or on the dismiss button match no case and
		// only close the dialog.
		dismiss();
		switch (v.getId()) {
		case R.id.publish_article_btn:
			Intent publishArticleIntent = new Intent(context,
					ArticleCreateActivity.class);
			context.startActivity(publishArticleIntent);
			break;
		case R.id.publish_reward_btn:
			Intent publishRewardIntent = new Intent(context,
					BangCreateActivity.class);
			context.startActivity(publishRewardIntent);
			break;
		}
	}
}
