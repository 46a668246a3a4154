/*
 * Retries a failed message when its resend icon is tapped: the icon is hidden and the progress bar
 * shown. The message is queued again through MessageSender only if MessageAdapter.isSend accepts
 * it. A null message or bar makes the click do nothing.
 */
package com.belvono.help.module.im.listener;

import android.view.View;
import android.widget.ProgressBar;

import com.belvono.help.beans.MessageInfo;
import com.belvono.help.module.im.adapter.MessageAdapter;
import com.belvono.help.module.im.chat2.MessageSender;

public class ResendClickListener implements View.OnClickListener {
	private MessageInfo messageInfo;
	private ProgressBar progressBar;

	public ResendClickListener(MessageInfo messageInfo,
			ProgressBar progressBar) {
		this.messageInfo = messageInfo;
		this.progressBar = progressBar;
	}

	@Override
	public void onClick(View v) {
		if (messageInfo != null && progressBar != null) {
			v.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			if (MessageAdapter.isSend(messageInfo)) {
				MessageSender.getInstance().sendMessageAsync(messageInfo);
			}
		}
	}
}
