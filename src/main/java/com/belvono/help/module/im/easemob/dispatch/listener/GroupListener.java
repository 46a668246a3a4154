/*
 * Group event callbacks fed by GroupDispatcher. Parameters are positional: the group id always
 * comes first, and the meaning of later strings follows the dispatcher's argument order, not the
 * names here.
 */
package com.belvono.help.module.im.easemob.dispatch.listener;

public interface GroupListener extends Listener{
	void onGroupUserRemoved(String s, String s1);
	void onGroupApplicationAccepted(String groupId, String s2, String s3);
	void onGroupInvitationReceived(String s, String s1, String s2, String s3);
	void onGroupDestroyed(String s, String s1);
	void onGroupInvitationAccepted(String groupId, String s2, String s3);
	void onGroupApplicationReceived(String groupId, String s2, String s3,String s4);
	void onGroupInvitationDeclined(String groupId, String s2, String s3);
	void onGroupApplicationDeclined(String s, String s1, String s2, String s3);
	void onGroupAutoAcceptedInvitation(String g, String s2, String s3);
}
