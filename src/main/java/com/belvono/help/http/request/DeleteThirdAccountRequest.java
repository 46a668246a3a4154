/*
 * Removes one third-party account of the signed-in user through "finance.third.account.del",
 * marked as a DELETE. getBizParam puts the record id and the current user's id into a returned
 * fastjson object. It also puts them, as separate keys, into the inherited params. The *2 hooks
 * pass every event on to the callback when it is set.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class DeleteThirdAccountRequest extends AbstractHttpRequest {

    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.delete;
    /**
     * Id passed in by the caller and sent as "id".
     */
    String id;

    HttpCallback callback;

    public DeleteThirdAccountRequest(HttpCallback callback, String id) {
        super(callback);
        this.id = id;
        this.callback = callback;
    }

    @Override
    public String getBizParam() {
        JSONObject object = new JSONObject();
        object.put("id", id);
        // getCurrentUser is called twice, once for each destination. A null user throws here, and
        // nothing is caught.
        object.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
        params.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
        params.put("id", id);
        return object.toString();
    }

    @Override
    public String getApiName() {
        return "finance.third.account.del";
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
