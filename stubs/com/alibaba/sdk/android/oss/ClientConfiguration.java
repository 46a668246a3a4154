// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): uploads go to the backend stand-in.
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {
	int connectionTimeout = 15000, socketTimeout = 15000, maxConcurrentRequest = 5, maxErrorRetry = 2;

	public void setConnectionTimeout(int ms) {
		connectionTimeout = ms;
	}

	public void setSocketTimeout(int ms) {
		socketTimeout = ms;
	}

	public void setMaxConcurrentRequest(int n) {
		maxConcurrentRequest = n;
	}

	public void setMaxErrorRetry(int n) {
		maxErrorRetry = n;
	}
}
