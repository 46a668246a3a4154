/*
 * Shows a screen whose creation only sets the header title from the message-notification string
 * resource.
 */
package com.belvono.help.module.my.set;

import android.os.Bundle;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;

public class MessageNotifyActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(getString(R.string.message_notify_tip));
		
	}
}
