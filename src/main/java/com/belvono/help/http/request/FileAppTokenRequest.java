/*
 * Requests a file app token for an upload described by FileData. getBizParam copies appId,
 * fileType, businessId and fileName into command.rawRequest. It stores the command as a string in
 * params and returns it wrapped under a command key. getTestUrl returns null, and only success and
 * failure reach the callback.
 */
package com.belvono.help.http.request;

import com.belvono.help.beans.FileData;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAppTokenRequest extends AbstractHttpRequest {
	/**
	 * Because this field is static, the GET setting is shared by every instance rather than held
	 * per object.
	 */
	public static HttpConstants.HttpRequestType requestType  = HttpConstants.HttpRequestType.get;
	private HttpCallback callback;
	FileData fileData;

	public FileAppTokenRequest(HttpCallback callback, FileData fileData) {
		super(callback);
		this.callback = callback;
		this.fileData = fileData;
	}

	@Override
	public String getBizParam() {
		JSONObject jsonResponse = new JSONObject();
		JSONObject requestObj = new JSONObject();
		// A JSONException stops the filling partway. It is printed, and the body built so far,
		// possibly an empty object, is still returned.
		try {
			requestObj.put("appId", fileData.getAppId());
			requestObj.put("fileType", fileData.getFileType());
			requestObj.put("businessId", fileData.getBusinessId());
			requestObj.put("fileName", fileData.getFileName());
			
			JSONObject commandObj = new JSONObject();
			commandObj.put("rawRequest", requestObj);
			this.params.put("command", commandObj.toString());
			jsonResponse.put("command", commandObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonResponse.toString();
	}

	@Override
	public String getTestUrl() {
		return null;
	}

	@Override
	public String getApiName() {
		return "file.appToken";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> responseInfo) {
		if (callback != null) {
			callback.onSuccess(responseInfo);
		}
	}

	@Override
	public void onFailure2(HttpException error, String msg) {
		if (callback != null) {
			callback.onFailure(error, msg);
		}
	}

	@Override
	public void onStart2() {

	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {

	}
}
