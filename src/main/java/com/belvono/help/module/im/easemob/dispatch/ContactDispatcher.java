/*
 * Relays contact and friend-request events. Each method walks the shared listener list and calls
 * the matching ContactListener method on every entry that implements it. ContactListener does not
 * extend Listener, so an object is reached only if its class implements both interfaces and was
 * added through ListenerManager.
 */
package com.belvono.help.module.im.easemob.dispatch;

import com.belvono.help.module.im.easemob.dispatch.listener.ContactListener;
import com.belvono.help.module.im.easemob.dispatch.listener.Listener;
import com.belvono.help.utils.LogUtils;

public class ContactDispatcher extends EventDispatcher {

	@Override
	public void onContactAdded(String s) {
		LogUtils.logInfo("增加联系人  s="+s);
		for (Listener l : listeners.listeners) {
			if (l instanceof ContactListener) {
				ContactListener cl = (ContactListener) l;
				cl.onContactAdded(s);
			}
		}
	}

	@Override
	public void onContactDeleted(String s) {
		LogUtils.logInfo(" 被删除时回调此方法  s="+s);
		for (Listener l : listeners.listeners) {
			if (l instanceof ContactListener) {
				ContactListener cl = (ContactListener) l;
				cl.onContactDeleted(s);
			}
		}
	}

	@Override
	public void onFriendInviteReceived(String s, String s1) {
		LogUtils.logInfo("收到好友邀请  s="+s+"  s1="+s1);
		for (Listener l : listeners.listeners) {
			if (l instanceof ContactListener) {
				ContactListener cl = (ContactListener) l;
				cl.onFriendInviteReceived(s,s1);
			}
		}
	}

	/**
	 * Listeners cannot tell this case apart from a contact added any other way, because
	 * ContactListener has no separate accepted callback.
	 */
	@Override
	public void onFriendRequestAccepted(String s) {
		LogUtils.logInfo(" 好友请求被同意  s="+s);
		for (Listener l : listeners.listeners) {
			if (l instanceof ContactListener) {
				ContactListener cl = (ContactListener) l;
				cl.onContactAdded(s);  // an accepted request is reported as an added contact
			}
		}
	}

	@Override
	public void onFriendRequestRejected(String s) {
		LogUtils.logInfo("好友请求被拒绝  s="+s);
		for (Listener l : listeners.listeners) {
			if (l instanceof ContactListener) {
				ContactListener cl = (ContactListener) l;
				cl.onFriendRequestRejected(s);
			}
		}
	}

}
