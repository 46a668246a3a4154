/*
 * Message callbacks fed by MessageDispatcher. Batch events get lists, while a status change gets
 * one message and an untyped value.
 */
package com.belvono.help.module.im.easemob.dispatch.listener;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface MessageListener extends Listener{
	void onMessageStatusChanged(EMMessage list, Object s);
	void onMessagesReceived(List<EMMessage> list);
	void onCmdMessagesReceived(List<EMMessage> list);
	void onMessagesRead(List<EMMessage> list);
	void onMessagesDelivered(List<EMMessage> list);
}
