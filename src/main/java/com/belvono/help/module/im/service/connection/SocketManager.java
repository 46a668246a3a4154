/*
 * Singleton that sends hand-built HTTP/1.1 requests over a MINA IoSession and keeps a map of
 * callbacks by request id so failures can be reported. send connects when the session is missing
 * or closed, writes the request built by buildRequest, then stores the callback; a connect or
 * write failure goes to any callback already stored under that id, which is then removed. A
 * Handler on the main looper drives the link: message 0 disconnects on a new thread when the user
 * is logged in, and message 1 connects on a BackgroundTask. disconnect drops every callback and
 * releases session and connector, so the next send connects again.
 */
package com.belvono.help.module.im.service.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvono.help.JHDApp;
import com.belvono.help.config.Constants;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.im.handler.MessageHandler.HandlerRegistry;
import com.belvono.help.module.im.service.IMService;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.utils.task.BackgroundTask;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;

public class SocketManager {
	private static SocketManager instance;
	private boolean connected = false;
	private static volatile IoSession session;
	private static volatile IoConnector connector;
	/**
	 * Pending callbacks by request id; filled by addCallback, removed one by one on failure and
	 * all at once by disconnect.
	 */
	public volatile Map<String, ResponseCallback> callbacks = new HashMap<String, ResponseCallback>();

	private SocketManager() {
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(JHDApp.getAppContext()
			.getMainLooper()) {
		// Runs on the main thread, and both cases move the network work onto another thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (AppSettings.isLoginSuccess()) {
					LogUtils.logInfo("1stop");
					new Thread(new Runnable() {

						@Override
						public void run() {
							disconnect();
						}
					}).start();
				}
				LogUtils.logInfo("2stop");

				break;
			case 1:
				new BackgroundTask() {

					@Override
					public void runResult() {
						try {
							getInstance().connect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.startTask();
				break;
			default:
				break;
			}
		};
	};

	public static SocketManager getInstance() {
		// Creation and HandlerRegistry.registerHandlers happen together under the class lock, so
		// the handlers are registered only when the single instance is first made.
		synchronized (SocketManager.class) {
			if (instance == null) {
				instance = new SocketManager();
				HandlerRegistry.registerHandlers();
			}
		}
		return instance;
	}

	public void startService(Context context) {
		context.startService(new Intent(context, IMService.class));
	}

	public void stopService(Context context) {
		context.stopService(new Intent(context, IMService.class));
	}

	public synchronized void connect() {
	}

	public void disconnect() {
		// Callbacks are cleared before closing, so requests still pending get no onError.
		// close(true) closes the session at once without flushing queued writes, and both
		// references are nulled so send finds no session and reconnects.
		callbacks.clear();
		connected = false;
		if (session != null) {
			session.close(true);
			session = null;
		}

		if (connector != null) {
			connector.dispose(true);
			connector = null;
		}
	}

	public void send(HttpConstants.HttpRequestType method, String path,
			String content, String requestId, ResponseCallback callback) {
		// The callback is stored only after writeRequest returns, so the error branches here and
		// in writeRequest reach a callback only if the same requestId was registered earlier.
		try {
			if (session == null || !session.isConnected())
				connect();
			writeRequest(requestId, buildRequest(method, path, content));
			addCallback(requestId, callback);
		} catch (Exception e) {
			if(callbacks.get(requestId)!=null) {
				callbacks.get(requestId).onError(e, "");
				callbacks.remove(requestId);
			}
		}
	}

	private void writeRequest(String requestId, HttpRequest2 request) {
		try {
			session.write(request);
		} catch (Exception e) {
			if(callbacks.get(requestId)!=null) {
				callbacks.get(requestId).onError(e, "");
				callbacks.remove(requestId);
			}
		}

	}

	/**
	 * 网络是否连接
	 */
	public boolean isNetworkConnected() {
		// Returns true as soon as any network reports CONNECTED; a missing service or a null info
		// array gives false.
		boolean networkAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) JHDApp.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						networkAvailable = true;
						break;
					}
				}
			}
		}
		return networkAvailable;
	}

	public void addCallback(String requestId, ResponseCallback callback) {
		// A null or empty requestId is not stored, so such callbacks never hear of errors; a
		// repeated id replaces the older callback.
		if (!TextUtils.isEmpty(requestId))
			callbacks.put(requestId, callback);
	}

	/**
	 * Builds the request line and fixed headers, each ending in CRLF; the body is kept apart in
	 * the request's body field.
	 */
	public HttpRequest2 buildRequest(HttpConstants.HttpRequestType method,
			String path, String content) {
		HttpRequest2 request = new HttpRequest2();
		StringBuffer sb = new StringBuffer();

		if (HttpConstants.HttpRequestType.get.equals(method)) {
			sb.append("GET " + path + " HTTP/1.1").append("\r\n");
		} else {
			// Other methods use the enum constant's name upper-cased, e.g. post becomes POST.
			sb.append(method.toString().toUpperCase() + " " + path + " HTTP/1.1")
					.append("\r\n");
		}

		sb.append("Host: " + Constants.apiHostBackup + ":9999").append("\r\n");
		sb.append("Date: " + TimeUtils.getCurrentTime()).append("\r\n");
		sb.append("Content-Type: application/json").append("\r\n");
		sb.append("Accept-Language: zh-CN").append("\r\n");
		sb.append("Accept-Encoding: gzip").append("\r\n");
		sb.append(
				"User-Agent: "
						+ "Mozilla/5.0 (Linux; U; Android 4.4.4; zh-cn; MI 3 Build/KTU84P) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1")
				.append("\r\n");
		sb.append("Accept: */*").append("\r\n");
		sb.append("Connection: Keep-Alive").append("\r\n");

		StringBuffer ctx = new StringBuffer();
		// A null content is appended as the text "null", which then becomes the body and is
		// counted in Content-Length.
		ctx.append(content);

		// Content-Length counts UTF-8 bytes, not chars: "你好" gives 6. The first CRLF ends that
		// header line and the second is the blank line that ends the header block; GET gets only
		// the blank line, since its last header already ended with CRLF.
		if (!HttpConstants.HttpRequestType.get.equals(method)) {
			try {
				sb.append("Content-Length: "
						+ ctx.toString().getBytes("UTF-8").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("\r\n");
			sb.append("\r\n");
		} else {
			sb.append("\r\n");
		}

		request.setHeader(sb.toString());
		request.setBody(ctx.toString());
		return request;
	}
}
