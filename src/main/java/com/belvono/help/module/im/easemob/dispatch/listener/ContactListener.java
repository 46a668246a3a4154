/*
 * Contact callbacks; not a Listener, so implementers must also implement Listener to be
 * registered.
 */
package com.belvono.help.module.im.easemob.dispatch.listener;

public interface ContactListener {
	void onContactDeleted(String s);
	void onFriendInviteReceived(String s, String s1);
	void onContactAdded(String s);
	void onFriendRequestRejected(String s);
}
