/*
 * Builds the body for a paged query of the signed-in user's third-party accounts, sent to the
 * "finance.third.account.page" API. getBizParam nests the page number, page size and a condition
 * holding the current user's id inside {"command":{"rawRequest":...}}. It also stores the inner
 * object as a string under "command" in the inherited params. The four *2 hooks pass start,
 * progress, success and failure on to the callback given at construction, and skip the call when
 * that callback is null.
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

public class AccountPageRequest extends AbstractHttpRequest {

    int currentPage;
    int pageSize;
    String accountId;

    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.get;

    HttpCallback callback;

    public AccountPageRequest(HttpCallback callback, int currentPage, int pageSize) {
        super(callback);
        this.callback = callback;
        accountId = LoginManager.getInstance().getAccessToken();
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    @Override
    public String getBizParam() {
        // If anything below throws, for example getCurrentUser returning null, the exception is
        // printed and this still-empty object is returned as "{}".
        JSONObject object = new JSONObject();
        try {
            JSONObject command = new JSONObject();
            JSONObject condition = new JSONObject();
            condition.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
            command.put("currentPage", currentPage);
            command.put("pageSize", pageSize);
            command.put("condition", condition);

            JSONObject object1 = new JSONObject();
            object1.put("rawRequest", command);
            // With currentPage 2 and pageSize 10 the returned body contains
            // {"command":{"rawRequest":{"currentPage":2,"pageSize":10,"condition":{"accountId":...}}}},
            // while params gets only the value under "command", not the outer wrapper.
            object.put("command", object1);
            params.put("command", JSONObject.toJSONString(object1, SerializerFeature.SortField));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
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
        return "finance.third.account.page";
    }
}
