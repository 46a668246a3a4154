// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): uploads go to the backend stand-in.
// The server refused the request.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
	private final int statusCode;

	public ServiceException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
