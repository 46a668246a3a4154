package com.belvono.help.module.im.easemob.dispatch;

import com.belvono.help.module.im.easemob.dispatch.listener.GroupListener;
import com.belvono.help.module.im.easemob.dispatch.listener.Listener;

/**
 * Forwards group events to registered GroupListener instances. None of these events is logged.
 */
public class GroupDispatcher extends EventDispatcher {

	@Override
	public void onGroupMemberAdded(String albumId, String inviter, String inviteeList) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupMemberAdded(albumId,inviter,inviteeList);
			}
		}
	}

	@Override
	public void onGroupJoinApplied(String albumId, String from, String reason, String message) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupJoinApplied(albumId,from,reason,message);
			}
		}
	}

	@Override
	public void onGroupInvited(String albumId, String inviter) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupInvited(albumId,inviter);
			}
		}
	}

	/**
	 * The names a and b do not match GroupListener's names. Only their position links the two, so
	 * keep the order identical on both sides.
	 */
	@Override
	public void onGroupMemberRemoved(String albumId, String a, String b) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupMemberRemoved(albumId,a,b);
			}
		}
	}

	@Override
	public void onGroupMemberLeft(String albumId, String a, String b, String c) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupMemberLeft(albumId,a,b,c);
			}
		}
	}

	@Override
	public void onGroupInviteAccepted(String albumId, String invitee) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupInviteAccepted(albumId,invitee);
			}
		}
	}

	@Override
	public void onGroupRequestAccepted(String albumId, String reason, String accepter) {
		// reason and accepter map onto GroupListener's s2 and s3 by position only.
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupRequestAccepted(albumId,reason,accepter);
			}
		}
	}

	/**
	 * All four arguments keep their incoming order, as with every other method here.
	 */
	@Override
	public void onGroupRequestDeclined(String a, String b, String c, String d) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupRequestDeclined(a,b,c,d);
			}
		}
	}

	@Override
	public void onGroupAdminChanged(String g, String a, String b) {
		for (Listener l : listeners.listeners) {
			if (l instanceof GroupListener) {
				GroupListener gl = (GroupListener) l;
				gl.onGroupAdminChanged(g,a,b);
			}
		}
	}
}
