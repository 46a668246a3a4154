package com.belvono.help.module.im.easemob_msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangTaskMsg;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.Toggleable;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.task.ChatTaskListFragment;

import java.util.List;

public class MsgChatActivity extends BaseActivity implements ChatFragment.ChatViewCallback{

	static String chatId;
	protected RadioButton chatRadioBtn;
	protected RadioButton progressRadioBtn;
	protected View progressRedPoint;
	protected View chatRedPoint;
	protected View topSelectLayout;
	protected TextView nameText;
	private Fragment currentFragment ;
	private ChatFragment chatFragment;
	private ChatTaskListFragment progressFragment ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setHeaderVisibility(View.GONE);
		onStart3();
		chatFragment.setAutoScroll(true);
		chatFragment.setCallback(this);
		initViews();
		showUpdateDialog();
	}

	private void onTabClick(View v) {
		switch (v.getId()) {
			case R.id.chat_radio_btn:
				 progressRadioBtn.setChecked(false);
				chatFragment.setAutoScroll(true);
				chatRedPoint.post(new Runnable() {
					@Override
					public void run() {
						chatRedPoint.setVisibility(View.GONE);
					}
				});
				chatFragment.onLayoutReady();
				if(chatFragment!=null)
				{
					switchFragment(chatFragment);
				}else
				{
					initHandler();
				}
			break;
			case R.id.progress_radio_btn:
				chatFragment.setAutoScroll(false);
				chatRadioBtn.setChecked(false);
				if(progressFragment!=null)
				{
					switchFragment(progressFragment);
				}else
				{
					initHandler();
				}
			break;
		}

	}
	public void switchFragment(Fragment fragment){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(!fragment.isAdded()){
			ft.hide(currentFragment).add(R.id.id_chat_layout_content, fragment).commit();
		}
		else{
			ft.hide(currentFragment).show(fragment).commit();
		}
		currentFragment = fragment;

	}

	protected  void onStart3() {
		try {		
			// After the system rebuilds the activity, the restored chat fragment is reused.
			chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("tag_chat");
			if(chatFragment==null){
				chatFragment = (ChatFragment) ChatFragment.newInstance(getIntent()
						.getStringExtra("extras"), getIntent().getIntExtra("type", 1),getIntent().getStringExtra("msg_id"));
				getSupportFragmentManager().beginTransaction().add(R.id.id_chat_layout_content, chatFragment, "tag_chat").commit();
			}
			currentFragment = chatFragment;
		} catch (Exception e) {
		}
	}

	private void initHandler() {
		progressFragment = ChatTaskListFragment.newInstance(true,MsgChatActivity.chatId);
		switchFragment(progressFragment);
	}

	private void initViews() {
		topSelectLayout = findViewById(R.id.top_select_layout);
		chatRadioBtn = (RadioButton) findViewById(R.id.chat_radio_btn);
		 progressRadioBtn = (RadioButton) findViewById(R.id.progress_radio_btn);
		chatRedPoint = findViewById(R.id.chat_red_point_image);
		progressRedPoint = findViewById(R.id.progress_red_point_image);
		chatRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTabClick(view);
			}
		});
		progressRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTabClick(view);
			}
		});

		nameText = (TextView) findViewById(R.id.name);
		if(!chatId.equals("10000"))
		{
			topSelectLayout.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.GONE);
		}else{
			topSelectLayout.setVisibility(View.GONE);
			nameText.setVisibility(View.VISIBLE);
		}


		findViewById(R.id.ly_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickLeft(view);
			}
		});
	}



	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.id_chat_layout_content);
		if (fragment == null
				|| !(fragment instanceof Toggleable)
				|| !((Toggleable) fragment).isOn()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(
					R.id.id_chat_layout_content);
			fragment.onActivityResult(requestCode, resultCode, data);

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(2);
		String key ="SYNCHRONIZED_IM_MEASSGE"+ LoginManager.getInstance().getCurrentUser().getId() +chatId;
		PreferenceHelper.putImValue(JHDApp.getAppContext(), key, true);
	}
	@Override
	public void setChatTitle(String text)
	{
		nameText.setText(text);
	}
	@Override
	public void setRedPointVisible(final int visibility)
	{
		chatRedPoint.post(new Runnable() {
			@Override
			public void run() {
				chatRedPoint.setVisibility(visibility);
			}
		});
	}

	public void showUpdateDialog() {
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				return  loadUnreadBangTasks(params);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected List<BangTaskMsg> loadUnreadBangTasks(Void... params) {

				return MessageSender.getInstance().getBangTaskMsgDb()
						.getAllUnReadBangTaskMsg(Long.valueOf(MsgChatActivity.chatId), Long.parseLong(LoginManager.getInstance().getCurrentUser().getId()));
				}

			@Override
			protected void onPostExecute(Object object) {
				List<BangTaskMsg>  bangTaskMsgList = (List<BangTaskMsg>) object;
				if (bangTaskMsgList != null
						&& bangTaskMsgList.size() > 0) {
					progressRedPoint.setVisibility(View.VISIBLE);

				} else {
					progressRedPoint.setVisibility(View.GONE);

				}

			}
		});
	}
	@Override
	public void onMessageReceived2(Msg msg) {
		super.onMessageReceived2(msg);
		switch (msg.type) {
			case 17:
				showUpdateDialog();
				break;
		}
	}
}
