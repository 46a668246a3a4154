/*
 * Adapts every EMGroupChangeListener callback to an EventDispatcher method for the same event,
 * passing arguments in the SDK's order. ListenerHub creates it around a GroupDispatcher through
 * the package-private constructor, and ChatClient registers it with the SDK group manager, so SDK
 * group events reach the dispatcher through this class.
 */
package com.belvono.help.module.im.easemob.listener;

import com.hyphenate.EMGroupChangeListener;
import com.belvono.help.module.im.easemob.dispatch.EventDispatcher;

public class GroupListener extends ListenerHub implements EMGroupChangeListener {
    EventDispatcher delegate;

    GroupListener(EventDispatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
        this.delegate.onGroupInvitationReceived(groupId, groupName, inviter, reason);
    }

    /**
     * The applicant, acceptor or decliner name goes to the dispatcher as the third argument, after
     * group id and group name.
     */
    @Override
    public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
        this.delegate.onGroupApplicationReceived(groupId, groupName, applyer, reason);
    }

    @Override
    public void onApplicationAccept(String groupId, String groupName, String accepter) {
        this.delegate.onGroupApplicationAccepted(groupId, groupName, accepter);
    }

    @Override
    public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
        this.delegate.onGroupApplicationDeclined(groupId, groupName, decliner, reason);
    }

    @Override
    public void onInvitationAccpted(String groupId, String invitee, String reason) {
        this.delegate.onGroupInvitationAccepted(groupId, invitee, reason);
    }

    @Override
    public void onInvitationDeclined(String groupId, String invitee, String reason) {
        this.delegate.onGroupInvitationDeclined(groupId, invitee, reason);
    }

    @Override
    public void onUserRemoved(String groupId, String groupName) {
        this.delegate.onGroupUserRemoved(groupId, groupName);
    }

    @Override
    public void onGroupDestroy(String groupId, String groupName) {
        this.delegate.onGroupDestroyed(groupId, groupName);
    }

    @Override
    public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
        this.delegate.onGroupAutoAcceptedInvitation(groupId, inviter, inviteMessage);
    }
}
