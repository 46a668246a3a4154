/*
 * Asks "mq.user.default.avatar" for the default avatar of the account id passed to the
 * constructor, as a GET. getBizParam writes that id into a returned JSON object and also into the
 * inherited params, both under "accountId". All four *2 hooks pass events on to the callback when
 * it is non-null.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAvatarRequest extends AbstractHttpRequest {

    String accountId;

    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.get;

    HttpCallback callback;

    public DefaultAvatarRequest(HttpCallback callback, String param) {
        super(callback);
        this.callback = callback;
        // The constructor's string argument is used directly as the account id.
        this.accountId = param;
    }

    @Override
    public String getBizParam() {
        JSONObject object = new JSONObject();
        try {
            // With a null id, org.json's put drops the key and the body becomes "{}"; the params
            // put below still runs with the null value.
            object.put("accountId", accountId);
            params.put("accountId", accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public String getApiName() {
        return "mq.user.default.avatar";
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
