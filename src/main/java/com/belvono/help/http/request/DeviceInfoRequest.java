/*
 * Saves device details through "device.saveOrUpdate" as a POST. getBizParam serialises the
 * DeviceInfo with Gson and splices the signed-in user id into that JSON text when there is one. It
 * then wraps the result as {"devicesInfoCommand":{"rawRequest":...}} and also stores the inner
 * object as a string under "devicesInfoCommand" in the inherited params. The *2 hooks pass all
 * events on to the callback when it is set.
 */
package com.belvono.help.http.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvono.help.beans.DeviceInfo;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

public class DeviceInfoRequest extends AbstractHttpRequest {

    DeviceInfo deviceInfo;

    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.post;

    HttpCallback callback;

    public DeviceInfoRequest(HttpCallback callback, DeviceInfo deviceInfo) {
        super(callback);
        this.callback = callback;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getBizParam() {
        Gson gson = new Gson();
        StringBuilder jsonInfo = new StringBuilder(gson.toJson(deviceInfo));
        // The length test skips "{}" (2 characters) and Gson's "null" for a null DeviceInfo (4
        // characters). Splicing text into either would produce broken JSON.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getUserId()) && jsonInfo.length() > 4) {
            LogUtils.logDebug("jsy insert");
            String userAccountStr = ",\"accountId\":\"" + LoginManager.getInstance().getUserId() + "\"";
            // The text is inserted before the last character, the closing brace, so {"os":"a"}
            // becomes {"os":"a","accountId":"42"}.
            jsonInfo.insert(jsonInfo.length() - 1, userAccountStr);
        }
        String createParamsData = jsonInfo.toString();
        JSONObject command = new JSONObject();
        LogUtils.logDebug("jsy createParamsData" + createParamsData);
        try {
            JSONObject tt = new JSONObject();
            tt.put("rawRequest", new JSONObject(createParamsData));
            command.put("devicesInfoCommand", tt);
            params.put("devicesInfoCommand", tt.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return command.toString();
    }

    @Override
    public void onSuccess2(ResponseInfo<String> info) {
        if (callback != null)
            callback.onSuccess(info);
    }

    @Override
    public void onFailure2(HttpException e, String msg) {
        if (callback != null)
            callback.onFailure(e, msg);
    }

    @Override
    public void onStart2() {
        if (callback != null) {
            callback.onStart3();
        }
    }

    @Override
    public void onLoading2(long total, long current, boolean isUploading) {
        if (callback != null)
            callback.onLoading(total, current, isUploading);
    }

    @Override
    protected String getApiName() {
        return "device.saveOrUpdate";
    }
}
