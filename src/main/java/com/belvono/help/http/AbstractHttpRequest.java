/*
 * Builds and sends a signed HTTP request through HttpUtil and routes the outcome to subclass
 * hooks. send checks connectivity, picks the URL (a non-empty getTestUrl replaces the router URL),
 * attaches getBizParam plus a signed system-parameter JSON, then arms a 15-second timeout message
 * on the main looper. The success callback cancels that timer and turns blocked, muted or logout
 * codes into MessageCenter messages before calling onSuccess2. Failures reach onFailure2 unless
 * the cause is a listed network exception or the timeout already reported them. requestValid is
 * the flag shared between the timeout handler and onFailure.
 */
package com.belvono.help.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.config.Constants;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.http.sign.crypto.SignUtils;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.utils.HttpUtil;
import com.belvono.help.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求封装类
 * 
 */
public abstract class AbstractHttpRequest {
	/**
	 * send adds this header with contentType to the RequestParams before any parameter is
	 * attached.
	 */
	public String headerName = "Content-Type";

	public String contentType = "application/json";
	/**
	 * Appended verbatim at the very end, so for a get request it lands after the encoded query
	 * string.
	 */
	public String urlSuffix = null;

	protected abstract String getApiName();

	/**
	 * Sorted map, so the signer receives keys in alphabetical order; buildSysParam writes its six
	 * system keys here on every call, overwriting earlier values, and any entries a subclass adds
	 * are passed to the signer too.
	 */
	public TreeMap<String, String> params = new TreeMap<String, String>();
	/**
	 * Cleared by the timeout message so that a later onFailure for the same request returns early
	 * instead of reporting twice; send sets it back to true.
	 */
	public boolean requestValid = true;
	/**
	 * Holds the signature from the most recent buildSysParam call, which send makes several times
	 * per request.
	 */
	public String sign;

	/**
	 * The callback argument is not stored; results reach callers only through the abstract hooks
	 * ending in 2.
	 */
	public AbstractHttpRequest(HttpCallback callback) {
	}

	/**
	 * 获取接入点
	 * 
	 * @return
	 */
	public String getHostPrefix() {
		return "http://";
	}

	public String getApiPath() {
		return Constants.apiRouterUrl;
	}
	
	public String getTestUrl() {
		return null;
	}

	/**
	 * Writes the same system keys into a JSON object and into params, signs params while skipping
	 * any sign key, and returns the JSON with sign added. The timestamp is read once per call, so
	 * the JSON and the signed map agree within one call.
	 */
	private String buildSysParam() {
		JSONObject obj = new JSONObject();

		String time = String.valueOf(JHDApp.getServerTime());
		try {

			obj.put("apiName", getApiName());
			obj.put("appKey", "YOUR_APP_KEY");
			obj.put("timestamp", time);
			obj.put("format", "json");
			obj.put("v", "1.0.0");
			obj.put("session", "1");

			params.put("session", "1");
			params.put("apiName", getApiName());
			params.put("appKey", "YOUR_APP_KEY");
			params.put("timestamp", time);
			params.put("format", "json");
			params.put("v", "1.0.0");

			List<String> ignoreKeys = new ArrayList<String>();
			ignoreKeys.add("sign");
			sign = SignUtils.sign(params, ignoreKeys, "YOUR_APP_SECRET", true);

			obj.put("sign", sign);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * Bound to the main looper so the timeout path runs onFailure2 on the UI thread; message 1010
	 * is the 15-second timeout posted by send.
	 */
	Handler handler = new Handler(JHDApp.getAppContext().getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1010:
				// Marks the request as already failed so that the HTTP layer's own later onFailure
				// stops at the requestValid check.
				requestValid = false;
				onFailure2(new HttpException(), JHDApp.getAppContext().getString(R.string.bad_network));
				break;
			}
		}

	};

	public abstract void onLoading2(long total, long current, boolean isUploading);

	public abstract void onFailure2(HttpException error, String message);

	public abstract void onSuccess2(ResponseInfo<String> response);

	public abstract String getBizParam();

	public abstract void onStart2();

	/**
	 * 发送请求
	 * 
	 * @param type
	 */
	public void send(HttpConstants.HttpRequestType type) {
		// With no active connection, onFailure2 fires at once and no request is sent or timed.
		Context ctx = JHDApp.getAppContext();
		if (HttpConstants.getNetworkType2(ctx) == HttpConstants.NetWorkType.NETWORKTYPE_INVALID) {
			this.onFailure2(new HttpException(), ctx.getString(R.string.network_error));
			return;
		}
		requestValid = true;
		String url = Constants.url(getHostPrefix() + getApiPath());

		if (!TextUtils.isEmpty(getTestUrl())) {
			url = getTestUrl();
			LogUtils.logInfo("测试服务器地址：" + getTestUrl());
		}

		RequestParams params = new RequestParams();
		try {
			params.addHeader(headerName, contentType);
			String bizParam = getBizParam();
			// A null bizParam skips every parameter, sysParam included, so such a request carries
			// no signature.
			if (bizParam != null) {
				// For get, both values are URL-encoded into the query string, e.g. {"a":1} becomes
				// bizParam=%7B%22a%22%3A1%7D; the other types use RequestParams query parameters
				// instead.
				if (type == HttpConstants.HttpRequestType.get) {
					bizParam = "bizParam=" + URLEncoder.encode(bizParam, "utf-8") + "&sysParam="
							+ URLEncoder.encode(buildSysParam(), "utf-8");
					url += "?" + bizParam;
				} else {
					params.addQueryStringParameter("bizParam", bizParam);
					params.addQueryStringParameter("sysParam", buildSysParam());

					if (type == HttpConstants.HttpRequestType.put || type == HttpConstants.HttpRequestType.delete) {
						params.addBodyParameter("bizParam", bizParam);
						params.addBodyParameter("sysParam", buildSysParam());
					}

				}
				LogUtils.logInfo("request data  bizParam=" + bizParam);
				// This extra buildSysParam call re-signs, so sign ends up holding the signature
				// computed for the log line.
				LogUtils.logInfo("request data  sysParam=" + buildSysParam());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (urlSuffix != null) {
			url += urlSuffix;
		}
		LogUtils.logInfo("request url=" + url);

		Message msg = new Message();
		msg.what = 1010;
		// If neither onSuccess nor onFailure removes message 1010 within 15 seconds, the handler
		// reports bad_network.
		handler.sendMessageDelayed(msg, 15 * 1000);

		final String requestUrl = url;
		HttpUtil.getInstance().send(type, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				onStart2();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				onLoading2(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cancel the timeout first so that a slow parse or hook cannot also trigger a
				// timeout failure.
				handler.removeMessages(1010);

				boolean parsed = false;
				try {
					Result_Http_Entity result = new Gson().fromJson(responseInfo.result, Result_Http_Entity.class);
					MessageCenter messageCenter = JHDApp.getInstance().getMessageManager();
					Msg msg;
					msg = messageCenter.obtainMsg();
					Message message = new Message();

					message.obj = msg;
					// Codes 407, 409, 403 and 406 become MessageCenter messages of types 9, 10 and
					// 7 and return before onSuccess2 and before the response logging; only 407
					// also calls onResponse. A null result or code throws, and the catch reports
					// bad_network.
					if (result.getCode().equals("407")) {// 407用户被拉黑。
						LogUtils.logInfo("ResponseInfo  info=" + responseInfo.result);
						LogUtils.logInfo(" ....用户拉黑了。。。。");
						msg.type = 9; 
						messageCenter.handleMessage(message);
						onResponse(responseInfo);
						return;
					} else if (result.getCode().equals("409")) {// 409用户禁言了。。
						LogUtils.logInfo("ResponseInfo  info=" + responseInfo.result);
						LogUtils.logInfo(" ....用户禁言了。。。。");
						msg.type = 10;
						messageCenter.handleMessage(message);
						return;
					} else if (result.getCode().equals("406")||result.getCode().equals("403")) {// 程序有问题，需要退出登录。
						LogUtils.logInfo("ResponseInfo  info=" + responseInfo.result);
						LogUtils.logInfo("程序有问题，需要退出登录。。。。");
						msg.type = 7;
						messageCenter.handleMessage(message);
						return;
					}

					// Set just before onSuccess2, so an exception thrown inside the subclass hook
					// is only printed, not reported as a failure.
					parsed = true;
					onSuccess2(responseInfo);
				} catch (Exception e) {
					e.printStackTrace();
					if (!parsed) {
						onFailure2(new HttpException(e), JHDApp.getAppContext().getString(R.string.bad_network));
					}
				}
				// Bodies over 1000 characters are logged in two halves, e.g. 1500 characters as
				// 0–749 and 750–1499.
				if (responseInfo.result.length() > 1000) {
					String info1 = responseInfo.result.substring(0, responseInfo.result.length() / 2);
					String info2 = responseInfo.result.substring(responseInfo.result.length() / 2, responseInfo.result.length());

					LogUtils.logInfo(requestUrl + "==== HttpRequest onSuccess1=" + info1);
					LogUtils.logInfo(requestUrl + "==== HttpRequest onSuccess2=" + info2);
				} else {
					LogUtils.logInfo(requestUrl + "==== HttpRequest onSuccess=" + responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String resultMsg) {
				LogUtils.logInfo(requestUrl + "==== HttpRequest onFailure=" + error.getExceptionCode() + " mess="
						+ error.getMessage() + " result_msg=" + resultMsg);

				try {
					// Causes of the listed timeout, connection, SSL and no-response types, or any
					// cause whose direct superclass is Exception, return here without onFailure2
					// and before removeMessages, leaving the 15-second timer to report
					// bad_network.
					if (error.getCause() != null) {
						if (error != null) {
							if (error.getCause().getClass() == ConnectionPoolTimeoutException.class
									|| error.getCause().getClass() == SocketTimeoutException.class
									|| error.getCause().getClass() == HttpHostConnectException.class
									|| error.getCause().getClass() == SSLException.class
									|| error.getCause().getClass() == NoHttpResponseException.class
									|| error.getCause().getClass() == ConnectTimeoutException.class
									|| error.getCause().getClass().getSuperclass() == Exception.class) {
								LogUtils.logInfo(
										"onFailure  ---------- arg0.getCause().getClass()===" + error.getCause().getClass());
								return;
							}
						}
					}

					// The timeout already reported this request, so the late failure is dropped
					// and the flag reset.
					if (!requestValid) {
						requestValid = true;
						return;
					}

					onFailure2(error, resultMsg);
					// Passes the field's latest signature, and only on failures that reach
					// onFailure2.
					onSignResult(sign);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached only when none of the returns above fired.
				handler.removeMessages(1010);
			}
		});

		// Advances the counter that HttpConstants.generateToken reads, once for every send that
		// passed the connectivity check.
		AppSettings.incrementHttpRequestSeq(); // 请求序号累加

	}

	/**
	 * 获取发送参数时候生成的签名
	 * 
	 * @return
	 */
	public String getSign() {
		// Null until a send with a non-null bizParam has run buildSysParam.
		return sign;
	}

	/**
	 * Hook called only for a 407 response; it does nothing by default.
	 */
	public void onResponse(ResponseInfo<String> response) {

	}
	/**
	 * Hook called right after onFailure2 on reported failures; it does nothing by default.
	 */
	public void onSignResult(String sign) {
	}

}
