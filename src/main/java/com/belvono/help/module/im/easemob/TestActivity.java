/*
 * Screen for trying out the chat connection. It wires a pull-to-refresh scroll view and three
 * buttons. A click either starts EaseService or sends a contact request. It also registers one
 * shared connection listener with ListenerManager, which only logs. The listener and its guard
 * flag are static, so registration happens once per process however often the activity is
 * recreated.
 */
package com.belvono.help.module.im.easemob;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.exceptions.HyphenateException;
import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.easemob.util.FriendRequester;
import com.belvono.help.module.im.easemob.dispatch.listener.ConnectionListener;
import com.belvono.help.module.im.easemob.dispatch.listener.ListenerManager;
import com.belvono.help.utils.LogUtils;

public class TestActivity extends BaseActivity implements View.OnClickListener {

	TextView receiveMsgView;

	/**
	 * Static so one instance outlives each activity; created in a static context, it holds no
	 * reference to any activity.
	 */
	private static final ConnectionListener CONNECTION_LISTENER = new ConnectionListener() {

		@Override
		public void onConnected() {
			LogUtils.logInfo("TestActivity  onConnected");
		}

		@Override
		public void onDisconnected(int errorCode) {
			LogUtils.logInfo("TestActivity  onDisconnected");
		}
	};

	private static boolean sListenerAdded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ease_test);
		PullToRefreshScrollView scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ScrollView> refreshView) {
				// The Handler binds to the calling thread's looper, the UI thread here, so the
				// spinner is cleared there after 3000 ms; no data is reloaded.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}

				}, 3000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}

		});

		findViewById(R.id.connection).setOnClickListener(this);
		findViewById(R.id.addFriend).setOnClickListener(this);
		findViewById(R.id.sendMsg).setOnClickListener(this);
		receiveMsgView = (TextView) findViewById(R.id.receiveMsg);

		if (!sListenerAdded) {
			ListenerManager.getInstance().addListener(CONNECTION_LISTENER);
			sListenerAdded = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connection:
			startService(new Intent(this, EaseService.class));
			break;
		case R.id.addFriend:
			// The request uses fixed arguments; a HyphenateException is only printed, so a failed
			// request shows nothing on screen.
			try {
				FriendRequester.addContact2("100680", "hellow");
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
