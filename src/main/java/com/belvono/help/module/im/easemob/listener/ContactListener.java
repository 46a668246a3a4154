/*
 * Adapts the SDK contact callbacks to EventDispatcher, with one call per event and the arguments
 * passed as received. The constructor is package-private, so instances come from ListenerHub,
 * which wraps a ContactDispatcher.
 */
package com.belvono.help.module.im.easemob.listener;

import com.hyphenate.EMContactListener;
import com.belvono.help.module.im.easemob.dispatch.EventDispatcher;

public class ContactListener extends ListenerHub implements EMContactListener {
    EventDispatcher delegate;

    ContactListener(EventDispatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onContactAdded(String username) {
        this.delegate.onContactAdded(username);
    }

    @Override
    public void onContactDeleted(String username) {
        this.delegate.onContactDeleted(username);
    }

    /**
     * The SDK's invite, agree and refuse events take friend-request names here: invited becomes
     * received, agreed becomes accepted and refused becomes rejected.
     */
    @Override
    public void onContactInvited(String username, String reason) {
        this.delegate.onFriendInviteReceived(username, reason);
    }

    @Override
    public void onContactAgreed(String username) {
        this.delegate.onFriendRequestAccepted(username);
    }

    @Override
    public void onContactRefused(String username) {
        this.delegate.onFriendRequestRejected(username);
    }
}
