/*
 * Holds one shared OkHttpClient used for both blocking calls and queued calls. Blocking calls
 * return the Response; queued calls without a callback log failures and close the body. get adds a
 * status check and reads the whole body as a String.
 */
package com.belvono.help.utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 共用的 okhttp 客户端; 异步回调在 okhttp 的工作线程上执行
 */
public class HttpClient2 {

	/**
	 * One client for the whole app, so every call shares its connection pool and thread pool.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	/** 同步请求 */
	public static Response execute(Request request) throws IOException {
		return client.newCall(request).execute();
	}

	/** 异步请求, 不关心结果 */
	public static void enqueue(Request request) {
		enqueue(request, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				LogUtils.logError(e);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// Closing the body releases the connection back to the shared client even when the
				// result is ignored.
				response.body().close();
			}
		});
	}

	public static void enqueue(Request request, Callback callback) {
		client.newCall(request).enqueue(callback);
	}

	public static void enqueueWithCallback(Request request, Callback callback) {
		enqueue(request, callback);
	}

	/** 同步 GET, 返回响应正文 */
	public static String get(String url) throws IOException {
		Response response = execute(new Request.Builder().url(url).build());
		// isSuccessful accepts codes 200 to 299 only; any other code closes the body and throws.
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("Unexpected code " + response);
		}
		return response.body().string();
	}
}
