/*
 * Forwards group events to every registered GroupListener in registration order. It passes the
 * arguments through unchanged and, unlike the other dispatchers, logs nothing. Each method walks
 * the shared ListenerManager list and skips entries of other listener types. A listener that also
 * implements another interface, such as MessageListener, receives both kinds of event.
 */
package com.belvono.help.module.im.easemob.dispatch;

import com.belvono.help.module.im.easemob.dispatch.listener.GroupListener;
import com.belvono.help.module.im.easemob.dispatch.listener.Listener;

public class GroupDispatcher extends EventDispatcher {

	@Override
	public void onGroupApplicationAccepted(String groupId, String groupName, String accepter) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupApplicationAccepted(groupId,groupName,accepter);
			}
		}
	}

	@Override
	public void onGroupInvitationReceived(String groupId, String groupName, String inviter, String reason) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupInvitationReceived(groupId,groupName,inviter,reason);
			}
		}
	}

	@Override
	public void onGroupUserRemoved(String groupId, String groupName) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupUserRemoved(groupId,groupName);
			}
		}
	}

	@Override
	public void onGroupInvitationAccepted(String groupId, String invitee, String reason) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupInvitationAccepted(groupId,invitee,reason);
			}
		}
	}

	@Override
	public void onGroupApplicationReceived(String groupId, String groupName, String applyer, String reason) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupApplicationReceived(groupId,groupName,applyer,reason);
			}
		}
	}

	@Override
	public void onGroupDestroyed(String groupId, String groupName) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupDestroyed(groupId,groupName);
			}
		}
	}

	@Override
	public void onGroupInvitationDeclined(String groupId, String invitee, String reason) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupInvitationDeclined(groupId,invitee,reason);
			}
		}
	}

	@Override
	public void onGroupApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupApplicationDeclined(groupId,groupName,decliner,reason);
			}
		}
	}

	@Override
	public void onGroupAutoAcceptedInvitation(String groupId, String inviter, String inviteMessage) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupAutoAcceptedInvitation(groupId,inviter,inviteMessage);
			}
		}
	}
}
