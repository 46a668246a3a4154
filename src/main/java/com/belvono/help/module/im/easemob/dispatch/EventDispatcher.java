/*
 * Base class giving every chat SDK event an empty default. Each subclass overrides only its own
 * group of events (connection, contact, group or message) and ignores the rest. All dispatchers
 * read the same ListenerManager singleton, so one registration makes a listener visible to every
 * dispatcher.
 */
package com.belvono.help.module.im.easemob.dispatch;

import com.hyphenate.chat.EMMessage;
import com.belvono.help.module.im.easemob.dispatch.listener.ListenerManager;

import java.util.List;

public abstract class EventDispatcher {
	/**
	 * Subclasses iterate this manager's list directly with for-each, so adding a listener from
	 * inside a callback would make the loop throw ConcurrentModificationException.
	 */
	protected ListenerManager listeners = ListenerManager.getInstance();
	
	public void onContactAdded(String s) {
	}

	public void onContactDeleted(String s) {
	}

	public void onFriendInviteReceived(String s, String s1) {
	}

	public void onFriendRequestAccepted(String s) {
	}

	public void onFriendRequestRejected(String s) {
	}

	public void onMessagesReceived(List<EMMessage> list) {
	}

	public void onCmdMessagesReceived(List<EMMessage> list) {
	}

	public void onMessagesRead(List<EMMessage> list) {
	}

	public void onMessagesDelivered(List<EMMessage> list) {
	}

	public void onMessageStatusChanged(EMMessage list, Object s) {
	}

	public void onConnected() {
	}

	public void onDisconnected(int i) {
	}

	public void onGroupInvitationReceived(String s, String s1,String s2, String s3) {
	}

	public void onGroupApplicationReceived(String s, String s1, String s2,String s3) {
	}

	public void onGroupApplicationAccepted(String groupId, String a, String b) {
	}

	public void onGroupApplicationDeclined(String s, String s1, String s2,String s3) {
	}

	public void onGroupInvitationAccepted(String groupId, String a, String b) {
	}

	public void onGroupInvitationDeclined(String groupId, String a, String b) {
	}

	public void onGroupUserRemoved(String s, String s1) {
	}

	public void onGroupDestroyed(String s, String s1) {
	}

	public void onGroupAutoAcceptedInvitation(String s, String s1, String s2) {
	}
}
