/*
 * Forwards the SDK's connection events, unchanged, to the EventDispatcher given at construction,
 * and onDisconnected passes the SDK error code straight through. ListenerHub builds it around a
 * ConnectionDispatcher.
 */
package com.belvono.help.module.im.easemob.listener;

import com.hyphenate.EMConnectionListener;
import com.belvono.help.module.im.easemob.dispatch.EventDispatcher;

public class ConnectionListener extends ListenerHub implements EMConnectionListener {
    EventDispatcher delegate;

    ConnectionListener(EventDispatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onConnected() {
        this.delegate.onConnected();
    }

    @Override
    public void onDisconnected(int error) {
        this.delegate.onDisconnected(error);
    }
}
