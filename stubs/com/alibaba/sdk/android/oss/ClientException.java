// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): uploads go to the backend stand-in.
// A failure on the client side (file unreadable, network down).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
	public ClientException(Throwable cause) {
		super(cause);
	}
}
