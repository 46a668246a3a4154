/*
 * Shows a full-screen, swipeable series of guide images and then sends the user on to the main or
 * login screen. onCreate builds one centered image page per entry in guideImages and hands the
 * pages to a ViewPager. Page changes come back through onPageSelected, which keeps currentPage in
 * step, moves the highlighted dot and shows the start button only on the last page. Tapping that
 * button runs enterApp, which stores the app's version code under FIRST_OPEN_CODE, opens the next
 * screen when launchFlag is 0, and finishes this activity. guideImages and pageViews are shared by
 * the page callbacks and are released in onDestroy.
 */
package com.belvono.help.module.welcome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.User;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.module.location.AutoLoginCfgService;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.views.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewGuideActivity extends Activity implements
		OnPageChangeListener, OnClickListener {

	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private List<LinearLayout> pageViews = null;
	/**
	 * Drawable ids of the guide pages; its length bounds every page-index check and fixes which
	 * page counts as the last.
	 */
	private int[] guideImages = null;

	
	/**
	 * Index of the page most recently reported by the pager or a dot tap; updateCurrentPage keeps
	 * it within 0 to guideImages.length - 1.
	 */
	private int currentPage;
	private Button startButton;

	/** 描述：导航点 */
	private ImageView norDot1;
	private ImageView norDot2;
	private ImageView norDot3;
	private ImageView norDot4;

	/**
	 * Highlighted dots: onPageSelected leaves only the one for the current page visible, while the
	 * plain dots stay visible on every page.
	 */
	private ImageView selDot1;
	private ImageView selDot2;
	private ImageView selDot3;
	private ImageView selDot4;

	/**
	 * Holds the dragging state once a drag starts while the last page is showing;
	 * onPageScrollStateChanged reads it back when that page goes idle.
	 */
	private int lastScrollState = 0;
	/** 描述：来源标志，为0时点击开始按钮后进入主程序 */
	private int launchFlag = 0;
	/**
	 * Cleared after the first navigation in enterApp, so a second tap cannot open the next screen
	 * twice.
	 */
	private boolean canEnter = true;

	/** 描述：重置当前的滑动页面为0 */
	private void resetCurrentPage() {
		for (int i = 0; i < guideImages.length; i++) {
		}
		currentPage = 0;
	}

	private void goToPage(int page) {
		// Out-of-range indexes are ignored, so a bad tag leaves the pager where it is.
		if (page >= 0 && page < guideImages.length) {
			viewPager.setCurrentItem(page);
		}
	}

	/** 描述：更改当前的页面 */
	private void updateCurrentPage(int newPage) {
		// Rejects indexes outside the image list and repeats of the current page, so currentPage
		// only ever takes a valid new index.
		if (newPage < 0 || newPage > guideImages.length - 1) {
			return;
		}

		if (this.currentPage == newPage) {
			return;
		}

		this.currentPage = newPage;

	}

	@Override
	public void onClick(View v) {
		// Expects the clicked view's tag to hold an Integer page index. The pager is moved first
		// and currentPage is updated after it, though onPageSelected may already have set it.
		int pageIndex = (Integer) (v.getTag());

		goToPage(pageIndex);
		updateCurrentPage(pageIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window format, the flags and the no-title feature are all set before super.onCreate
		// and setContentView, because Android accepts window features only before the content is
		// installed.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		guideImages = new int[] { R.drawable.guide1, R.drawable.guide2,
				R.drawable.guide3, R.drawable.guide4 };

		// Without extras, launchFlag stays 0, which means the start button leads into the app;
		// with extras, it takes the Integer stored under this key.
		Bundle data = getIntent().getExtras();
		if (data != null)
			launchFlag = (Integer) data
					.getSerializable("com.way.jihuiduo.EXTRA_INFO1");

		setContentView(R.layout.activity_new_guide);

		startButton = (Button) findViewById(R.id.btn_instant_start);
		norDot1 = (ImageView) findViewById(R.id.nor_dot1);
		norDot2 = (ImageView) findViewById(R.id.nor_dot2);
		norDot3 = (ImageView) findViewById(R.id.nor_dot3);
		norDot4 = (ImageView) findViewById(R.id.nor_dot4);

		selDot1 = (ImageView) findViewById(R.id.sel_dot1);
		selDot2 = (ImageView) findViewById(R.id.sel_dot2);
		selDot3 = (ImageView) findViewById(R.id.sel_dot3);
		selDot4 = (ImageView) findViewById(R.id.sel_dot4);

		norDot1.setVisibility(View.VISIBLE);
		norDot2.setVisibility(View.VISIBLE);
		norDot3.setVisibility(View.VISIBLE);
		norDot4.setVisibility(View.VISIBLE);

		selDot1.setVisibility(View.VISIBLE);
		selDot2.setVisibility(View.GONE);
		selDot3.setVisibility(View.GONE);
		selDot4.setVisibility(View.GONE);

		// The start button stays hidden until onPageSelected reports the last page.
		startButton.setVisibility(View.GONE);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterApp();
			}
		});

		pageViews = new ArrayList<LinearLayout>();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Each page is a vertical LinearLayout centered on one full-size ImageView, so the adapter
		// receives the layouts in the same order as guideImages.
		for (int i = 0; i < guideImages.length; i++) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);

			ImageView image = new ImageView(this);
			try {
				image.setBackgroundResource(guideImages[i]);
			} catch (OutOfMemoryError e) {
				// 内存不足时按一半尺寸重新解码图片
				Log.e("setBackgroundResource", e.toString());
				System.gc();
				Options opts = new Options();
				// A sample size of 2 halves each dimension, so a 1080x1920 image decodes as
				// 540x960 and uses a quarter of the memory; FIT_XY then stretches it over the
				// page.
				opts.inSampleSize = 2;
				try {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), guideImages[i], opts);
					// If the reduced decode also fails or returns null, the page keeps an empty
					// ImageView and the activity carries on.
					if (bitmap != null) {
						image.setScaleType(ScaleType.FIT_XY);
						image.setImageBitmap(bitmap);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			image.setLayoutParams(params);
			layout.addView(image);

			pageViews.add(layout);

		} // end of for

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new GuidePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);

		// The activity itself receives the page events that drive the dots and the start button.
		viewPager.setOnPageChangeListener(this);

		resetCurrentPage();

	}// end of onCreate

	/**
	 * 已登录时在后台启动自动登录服务
	 */
	private void startAutoLogin() {
		LogUtils.logInfo("SplashActivity-------------------autoLogin");
		
		// Sends a new User, carrying login type 0 and the device uid of the current session user,
		// to the auto-login service. It is called only from enterApp after AppSettings reports a
		// successful login, and it needs LoginManager to have a current user.
		User user = new User();

		user.setLoginType(0);	
		user.setDeviceUid(LoginManager.getInstance().getCurrentUser().getDeviceUid());
		Intent service = new Intent();
		// 启动自动登录的服务 并将信息传递到服务中
		service.setClass(this, AutoLoginCfgService.class);
		service.putExtra("user", user);
		startService(service);

	}

	/**
	 * @Description:进入软件
	 */
	private void enterApp() {

		try {
			// The version code is stored before any navigation; if it cannot be read, the error is
			// printed and the app is still entered.
			try {
				int code = getPackageManager().getPackageInfo(getPackageName(),
						0).versionCode;
				PreferenceHelper.putValue(this, "FIRST_OPEN_CODE", code);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With a non-zero launchFlag nothing is started, and the activity simply finishes,
			// returning to the screen that opened it.
			if (launchFlag == 0 && canEnter) {
				Intent intent = new Intent();
				// Logged-in users go to MainActivity; the socket service is started only when a
				// network is available, and the auto-login service is started either way. Everyone
				// else goes to LoginActivity.
				if (AppSettings.isLoginSuccess()) {
					intent.setClass(NewGuideActivity.this, MainActivity.class);
					if (HttpConstants.getNetworkType2(this) != HttpConstants.NetWorkType.NETWORKTYPE_INVALID) {
						try {
							SocketManager.getInstance().startService(JHDApp.getAppContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					startAutoLogin();
				} else
					intent.setClass(NewGuideActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
				canEnter = false;
			}
			// Runs on every path that does not throw, so the guide closes even when canEnter was
			// already false.
			this.finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}// end of enterApp()

	@Override
	public void onPageScrollStateChanged(int state) {
		// Both checks apply only while the last page is current: a drag that starts there is
		// remembered, and a later idle state with that memory reads the stored first-open code and
		// the package info.
		if (currentPage == guideImages.length - 1
				&& state == ViewPager.SCROLL_STATE_DRAGGING) {
			lastScrollState = state;
		}
		if (currentPage == guideImages.length - 1
				&& state == ViewPager.SCROLL_STATE_IDLE
				&& lastScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
			PackageInfo pinfo = null;
			int code = (Integer) (PreferenceHelper.getValue(this, "FIRST_OPEN_CODE", 0));
			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}// end of onPageScrollStateChanged()

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}// end of onPageScrolled()

	@Override
	public void onPageSelected(int position) {
		updateCurrentPage(position);
		// All plain dots are shown again, and the switch then shows exactly one highlighted dot
		// for each of the four pages.
		norDot1.setVisibility(View.VISIBLE);
		norDot2.setVisibility(View.VISIBLE);
		norDot3.setVisibility(View.VISIBLE);
		norDot4.setVisibility(View.VISIBLE);

		selDot1.setVisibility(View.VISIBLE);
		switch (position) {
		case 0:
			selDot1.setVisibility(View.VISIBLE);
			selDot2.setVisibility(View.GONE);
			selDot3.setVisibility(View.GONE);
			selDot4.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
			break;
		case 1:
			selDot1.setVisibility(View.GONE);
			selDot2.setVisibility(View.VISIBLE);
			selDot3.setVisibility(View.GONE);
			selDot4.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
			break;
		case 2:
			selDot1.setVisibility(View.GONE);
			selDot2.setVisibility(View.GONE);
			selDot3.setVisibility(View.VISIBLE);
			selDot4.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
			break;
		case 3:
			selDot1.setVisibility(View.GONE);
			selDot2.setVisibility(View.GONE);
			selDot3.setVisibility(View.GONE);
			selDot4.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);
			break;
		}
		// The start button is set again from the last index of guideImages, so its visibility
		// follows the image count; with four images this agrees with case 3.
		if (position != guideImages.length - 1)
			startButton.setVisibility(View.GONE);
		else
			startButton.setVisibility(View.VISIBLE);
	}// end of onPageSelected()

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the guide without storing the version code or opening another screen; other
		// keys are reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}// end of onKeyDown()

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references to the page layouts and drawable ids once the activity is gone.
		pageViews.clear();
		guideImages = null;
		System.gc();
	}// end of onDestroy()

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
