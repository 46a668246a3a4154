// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): uploads go to the backend stand-in.
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.util.Map;

public class PutObjectRequest {
	private final String bucketName, objectKey, uploadFilePath;
	private Map<String, String> callbackParam, callbackVars;
	private OSSProgressCallback<PutObjectRequest> progressCallback;

	public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
		this.bucketName = bucketName;
		this.objectKey = objectKey;
		this.uploadFilePath = uploadFilePath;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public String getUploadFilePath() {
		return uploadFilePath;
	}

	/** Server callback: callbackUrl, callbackBody (with ${object}, ${x:var}...) as OSS defines them. */
	public void setCallbackParam(Map<String, String> callbackParam) {
		this.callbackParam = callbackParam;
	}

	public Map<String, String> getCallbackParam() {
		return callbackParam;
	}

	/** Custom variables (keys "x:name") for the callback body. */
	public void setCallbackVars(Map<String, String> callbackVars) {
		this.callbackVars = callbackVars;
	}

	public Map<String, String> getCallbackVars() {
		return callbackVars;
	}

	public void setProgressCallback(OSSProgressCallback<PutObjectRequest> progressCallback) {
		this.progressCallback = progressCallback;
	}

	public OSSProgressCallback<PutObjectRequest> getProgressCallback() {
		return progressCallback;
	}
}
