/*
 * Screen shown when the session is ended elsewhere. On create it shows the session key as its
 * title when one is set and runs the logout callback at once. It swallows back presses and touches
 * that start outside the window, so the button is the only way out. The button reopens
 * MainActivity with a "kick" extra and finishes this screen.
 */
package com.belvono.help.module.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.helper.LogoutCallback;
import com.belvono.help.utils.LogUtils;

public class KickActivity extends FragmentActivity implements View.OnClickListener {

	private TextView titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kick);
		titleView = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btnkick).setOnClickListener(this);
		// When the session key is null or empty, the title keeps the text from the layout.
		if (!TextUtils.isEmpty(JHDApp.getInstance().getSessionKey())) {
			titleView.setText(JHDApp.getInstance().getSessionKey());
		}

        // Logout runs as soon as the screen is created, before the user presses anything.
        LogoutCallback.logout();

        LogUtils.logDebug("KickActivity onCreate ");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnkick:
			Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP removes activities above an existing MainActivity
            // and hands it this intent, carrying the "kick" extra, instead of stacking a new
            // instance.
            intent. addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("kick",true);
            startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

    @Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Consuming the back key's down event keeps the default back handling from closing the
		// screen. The up event, other keys and other actions still reach the base dispatcher.
		if(event.getKeyCode()== KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
			return true;
		}else{
			return 	super.dispatchKeyEvent(event);
		}

			
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that begins outside the window is consumed so the default handling cannot close
		// the screen. Presses inside, and later events, go to the base class.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isTouchOutside(this,event)) {
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 点击区域是否在该activity外侧
	 * 
	 * @param context
	 * @param event
	 * @return boolean
	 */
	private boolean isTouchOutside(Activity context, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The window touch slop widens each edge. With a width of 720 and a slop of 16, x = 730
		// still counts as inside, while x = 740 is outside.
		int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();

		View decorView = context.getWindow().getDecorView();
		if (x < (-slop) || y < (-slop)
				|| x > (decorView.getWidth() + slop)
				|| y > (decorView.getHeight() + slop)) {
			return true;
		}

		return false;
	}
}
