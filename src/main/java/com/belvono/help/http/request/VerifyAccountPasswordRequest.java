/*
 * Posts the entered password with the signed-in user's id to "finance.acccount.pwd.verify".
 * getBizParam builds {"command":{"rawRequest":{"accountId","password"}}} and stores the inner
 * object as a string under "command" in the inherited params. Success reaches the callback from
 * both onResponse and onSuccess2, and failure from onFailure2. The start and progress hooks are
 * empty.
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

public class VerifyAccountPasswordRequest extends AbstractHttpRequest   {

    private HttpCallback callback;
    private String password;
    /**
     * Final field that fixes the type to POST.
     */
    public final HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.post;

    public VerifyAccountPasswordRequest(HttpCallback callback, String password) {
        super(callback);
        this.password = password;
        this.callback = callback;
    }

    @Override
    public String getBizParam() {
        JSONObject object = new JSONObject();
        JSONObject command = new JSONObject();
        // Read from LoginManager when the body is built, not at construction; a null current user
        // throws here.
        command.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
        command.put("password", password);
        JSONObject rawRequest = new JSONObject();
        rawRequest.put("rawRequest", command);
        object.put("command", rawRequest);
        params.put("command", JSONObject.toJSONString(rawRequest, SerializerFeature.SortField));
        return object.toString();
    }

    @Override
    public void onResponse(ResponseInfo<String> responseInfo) {
        // Base handling runs before the callback sees the response.
        super.onResponse(responseInfo);
        if (callback != null)
            callback.onSuccess(responseInfo);
    }

    @Override
    public String getApiName() {
        return "finance.acccount.pwd.verify";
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
    }

    @Override
    public void onLoading2(long total, long current, boolean isUploading) {
    }
}
