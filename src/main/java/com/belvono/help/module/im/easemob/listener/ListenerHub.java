/*
 * Holds one shared set of SDK listeners, one each for connection, contact, group and message
 * events, with each built on first request around a new dispatcher of the matching kind.
 * ChatClient.registerListeners reads all four through getInstance() and hands them to the SDK, so
 * SDK events travel from listener to dispatcher.
 */
package com.belvono.help.module.im.easemob.listener;

import com.belvono.help.module.im.easemob.dispatch.ConnectionDispatcher;
import com.belvono.help.module.im.easemob.dispatch.ContactDispatcher;
import com.belvono.help.module.im.easemob.dispatch.GroupDispatcher;
import com.belvono.help.module.im.easemob.dispatch.MessageDispatcher;

public class ListenerHub {
    private static ListenerHub instance;
    private ConnectionListener connectionListener;
    private ContactListener contactListener;
    private GroupListener groupListener;
    private MessageListener messageListener;

    /**
     * Once the instance is set it is returned without locking; the first callers lock on the class
     * and check again, so only one hub is built.
     */
    public static ListenerHub getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (ListenerHub.class) {
            if (instance == null) {
                instance = new ListenerHub();
            }

            return instance;
        }
    }

    /**
     * The first call creates the listener with its own dispatcher, and later calls on this hub
     * return that same object; the other three getters work the same way.
     */
    public ConnectionListener getConnectionListener() {
        if (this.connectionListener == null) {
            this.connectionListener = new ConnectionListener(new ConnectionDispatcher());
        }

        return this.connectionListener;
    }

    public ContactListener getContactListener() {
        if (this.contactListener == null) {
            this.contactListener = new ContactListener(new ContactDispatcher());
        }

        return this.contactListener;
    }

    public GroupListener getGroupListener() {
        if (this.groupListener == null) {
            this.groupListener = new GroupListener(new GroupDispatcher());
        }

        return this.groupListener;
    }

    public MessageListener getMessageListener() {
        if (this.messageListener == null) {
            this.messageListener = new MessageListener(new MessageDispatcher());
        }

        return this.messageListener;
    }
}
