package com.belvono.help.module.im.easemob.dispatch.listener;

/**
 * Group event callbacks. Arguments arrive in GroupDispatcher's order, so renaming parameters is
 * harmless but reordering them is not.
 */
public interface GroupListener extends Listener{
	void onGroupInvited(String s, String s1);
	void onGroupMemberAdded(String albumId, String s2, String s3);
	void onGroupJoinApplied(String s, String s1, String s2, String s3);
	void onGroupInviteAccepted(String s, String s1);
	void onGroupMemberRemoved(String albumId, String s2, String s3);
	void onGroupMemberLeft(String albumId, String s2, String s3,String s4);
	void onGroupRequestAccepted(String albumId, String s2, String s3);
	void onGroupRequestDeclined(String s, String s1, String s2, String s3);
	void onGroupAdminChanged(String g, String s2, String s3);
}
