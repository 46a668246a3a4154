/*
 * Message screen whose onCreate only calls the base activity's; it adds no views or behavior.
 */
package com.belvono.help.module.my;

import android.os.Bundle;

import com.belvono.help.module.BaseActivity;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
