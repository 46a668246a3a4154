/*
 * Sends the signed-in user's current and new password to "finance.acccount.pwd.update", marked as
 * a PUT. getBizParam wraps newPwd, oldPwd and the user id in {"command":{"rawRequest":...}}. It
 * also puts the inner object, as a string, under "command" in the inherited params. Responses
 * reach the callback through both onResponse and onSuccess2, and failure, start and progress go
 * through the other *2 hooks.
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

public class ChangePasswordRequest extends AbstractHttpRequest {

    String oldPassword;
    String newPassword;
    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.put;
    HttpCallback callback;

    /**
     * accountId is not stored; the id that is sent comes from LoginManager when the body is built.
     */
    public ChangePasswordRequest(HttpCallback callback, String accountId, String oldPwd, String newPwd) {
        super(callback);
        this.callback = callback;
        oldPassword = oldPwd;
        newPassword = newPwd;
    }

    @Override
    public String getBizParam() {
        JSONObject object = new JSONObject();
        JSONObject command = new JSONObject();
        command.put("newPwd", newPassword);
        command.put("oldPwd", oldPassword);
        // There is no try block here, so if getCurrentUser returns null the exception propagates
        // out of getBizParam to its caller.
        command.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
        JSONObject object1 = new JSONObject();
        object1.put("rawRequest", command);
        object.put("command", object1);
        params.put("command", JSONObject.toJSONString(object1, SerializerFeature.SortField));
        return object.toString();
    }

    @Override
    public void onResponse(ResponseInfo<String> responseInfo) {
        // The base handling runs first; then the callback receives the same response object, if
        // one was given.
        super.onResponse(responseInfo);
        if (callback != null)
            callback.onSuccess(responseInfo);
    }

    @Override
    public String getApiName() {
        return "finance.acccount.pwd.update";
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
