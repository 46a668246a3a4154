/*
 * Carries an upload request (app id, file type, business id, file name) together with the reply to
 * it: temporary credentials, expiry, endpoint, bucket and object key. Only the request fields and
 * the two JSON objects have setters; the credential fields are read-only.
 */
package com.belvono.help.beans;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 文件上传 (OSS) token request and reply; callBack/params are set by hand from the reply.
 */
public class FileData implements Serializable {

	private static final long serialVersionUID = 4727691097496472389L;
	private String appId;
	private int fileType;
	private int businessId;
	private String fileName;
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private String expiration;
	private String endpoint;
	private String bucket;
	private String objectKey;
	/**
	 * transient because org.json.JSONObject is not Serializable; Java serialization skips both
	 * JSON fields, so they are null on a deserialized copy and must be set again.
	 */
	private transient JSONObject callBack;
	private transient JSONObject params;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getBusinessId() {
		return businessId;
	}

	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public String getExpiration() {
		return expiration;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getBucket() {
		return bucket;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public JSONObject getCallBack() {
		return callBack;
	}

	public void setCallBack(JSONObject callBack) {
		this.callBack = callBack;
	}

	public JSONObject getParams() {
		return params;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}
}
