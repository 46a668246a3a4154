/*
 * Shows one feedback exchange: the user's name and question beside the admin's name and answer,
 * all read from the NotifyMessage passed in the launching intent under "data". onCreate reads that
 * extra, then finds the four views and sets the title, and fills them last because they must be
 * looked up first.
 */
package com.belvono.help.module.notice.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.v2.bean.NotifyMessage;

public class FeedbackReplyActivity extends BaseActivity{
	
	private TextView usernameView;
	
	private TextView questionView;
	
	private TextView adminView;
	
	private TextView answerView;
	
	NotifyMessage message = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_reply_activity);
		initHandler();
		showUpdateDialog();
		onStart3();
	}
	
	private void onStart3() {
		// Launched without the extra, the views keep their layout text.
		if(message != null){
			usernameView.setText(message.userName);
			questionView.setText(message.userContent);
			adminView.setText(message.adminName);
			answerView.setText(message.adminContent);
		}
	}


	private void showUpdateDialog() {
		usernameView = (TextView) findViewById(R.id.username);
		questionView = (TextView) findViewById(R.id.question);
		adminView = (TextView) findViewById(R.id.admin);
		answerView = (TextView) findViewById(R.id.answer);
		setHeaderTitle("意见反馈");
	}

	private void initHandler() {
		   message =  (NotifyMessage) getIntent().getSerializableExtra("data");
	}

}
