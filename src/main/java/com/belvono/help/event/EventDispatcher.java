package com.belvono.help.event;

import android.os.Message;

import com.belvono.help.message.MessageCenter;

/**
 * Older name of the message bus: events are handed to MessageCenter and reach its listeners at
 * once on the calling thread.
 */
public class EventDispatcher {

	public EventMessage obtainEvent() {
		return new EventMessage();
	}

	public EventMessage createMessage() {
		return obtainEvent();
	}

	public void handleMessage(Message m) {
		MessageCenter.getInstance().handleMessage(m);
	}
}
