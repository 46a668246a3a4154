/*
 * Relays the SDK message callbacks to an EventDispatcher: received chat and command message lists,
 * read and delivery acknowledgements, and single-message changes. ListenerHub builds it around a
 * MessageDispatcher, and ChatClient adds it to the SDK chat manager.
 */
package com.belvono.help.module.im.easemob.listener;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.module.im.easemob.dispatch.EventDispatcher;

import java.util.List;

public class MessageListener extends ListenerHub implements EMMessageListener {
    EventDispatcher delegate;

    MessageListener(EventDispatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        this.delegate.onMessagesReceived(messages);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        this.delegate.onCmdMessagesReceived(messages);
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
        this.delegate.onMessagesRead(messages);
    }

    /**
     * ChatClient's options turn delivery acknowledgements off and read acknowledgements on.
     */
    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        this.delegate.onMessagesDelivered(messages);
    }

    /**
     * The change object is passed on without being inspected.
     */
    @Override
    public void onMessageChanged(EMMessage message, Object object) {
        this.delegate.onMessageStatusChanged(message, object);
    }
}
