// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): uploads go to the backend stand-in.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
	private final int statusCode;
	private final String serverCallbackReturnBody;

	public PutObjectResult(int statusCode, String serverCallbackReturnBody) {
		this.statusCode = statusCode;
		this.serverCallbackReturnBody = serverCallbackReturnBody;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The reply of the app server's upload callback (null when no callback was set). */
	public String getServerCallbackReturnBody() {
		return serverCallbackReturnBody;
	}
}
