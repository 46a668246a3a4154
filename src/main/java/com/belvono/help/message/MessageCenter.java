package com.belvono.help.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide message bus. One listener list stands behind register/registerListener/addListener;
 * a listener already in it is not added again. handleMessage delivers a Message whose obj is a Msg
 * at once on the calling thread; sendMessageDelayed delivers later on the main thread.
 */
public class MessageCenter {

	private static MessageCenter instance;

	private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	private Handler handler;

	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	public void register(MessageListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public void unregister(MessageListener listener) {
		listeners.remove(listener);
	}

	public void registerListener(MessageListener listener) {
		register(listener);
	}

	public void unregisterListener(MessageListener listener) {
		unregister(listener);
	}

	public void addListener(MessageListener listener) {
		register(listener);
	}

	public void removeListener(MessageListener listener) {
		unregister(listener);
	}

	public Msg obtainMsg() {
		return new Msg();
	}

	public Msg obtainMessage() {
		return obtainMsg();
	}

	public Msg createMessage() {
		return obtainMsg();
	}

	public Msg createMsg() {
		return obtainMsg();
	}

	/**
	 * Hands m.obj (a Msg) to every listener now; anything else is ignored.
	 */
	public void handleMessage(Message m) {
		if (m == null || !(m.obj instanceof Msg)) {
			return;
		}
		Msg msg = (Msg) m.obj;
		for (MessageListener listener : listeners) {
			listener.onMessageReceived2(msg);
			listener.onMessage(msg);
		}
	}

	public void sendMessageDelayed(final Message m, long delayMillis) {
		synchronized (this) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleMessage(m);
			}
		}, delayMillis);
	}
}
