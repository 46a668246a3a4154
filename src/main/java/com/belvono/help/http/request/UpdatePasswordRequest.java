/*
 * Changes the signed-in user's password through "mq.user.password.update", marked as a PUT.
 * getBizParam nests oldPassword, newPassword and the current user id under
 * {"reqUpdatePasswordCommands":{"rawRequest":...}}. It stores the inner object as a string under
 * the same key in the inherited params. All four *2 hooks pass events on to the callback when it
 * is set.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class UpdatePasswordRequest extends AbstractHttpRequest {

    String oldPassword;

    String newPassword;

    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.put;

    HttpCallback callback;

    public UpdatePasswordRequest(HttpCallback callback, String old, String newPwd) {
        super(callback);
        this.callback = callback;
        this.oldPassword = old;
        this.newPassword = newPwd;
    }

    @Override
    public String getBizParam() {
        JSONObject object = new JSONObject();
        JSONObject command = new JSONObject();
        command.put("oldPassword", oldPassword);
        command.put("newPassword", newPassword);
        // There is no try block, so a null current user throws out of getBizParam.
        command.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
        JSONObject object1 = new JSONObject();
        object1.put("rawRequest",command);
        // The outer key here is "reqUpdatePasswordCommands", not "command" as in the finance
        // password requests, and the params entry below uses the same key.
        object.put("reqUpdatePasswordCommands",object1);
        params.put("reqUpdatePasswordCommands", JSONObject.toJSONString(object1, SerializerFeature.SortField));
        return object.toString();
    }

    @Override
    public String getApiName() {
        return "mq.user.password.update";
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
}
