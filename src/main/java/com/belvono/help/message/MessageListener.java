package com.belvono.help.message;

/**
 * Receiver of MessageCenter messages. Activities override onMessageReceived2, fragments and
 * services onMessage; MessageCenter calls both, so the one not overridden does nothing. May be
 * called off the main thread.
 */
public interface MessageListener {
	default void onMessageReceived2(Msg msg) {
	}

	default void onMessage(Msg msg) {
	}
}
