/*
 * Describes a GET to "/pay/bankcard/list" with no body: getBizParam always returns an empty
 * string, and the constructor's string argument is only stored. The *2 hooks pass start, progress,
 * success and failure on to the callback when one was supplied.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class BankCardListRequest extends AbstractHttpRequest {

    String requestParam;

    /**
     * Public field naming GET as the HTTP verb for this call.
     */
    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.get;

    HttpCallback callback;

    public BankCardListRequest(HttpCallback callback, String param) {
        super(callback);
        this.callback = callback;
        this.requestParam = param;
    }

    @Override
    public String getBizParam() {
        // An empty string rather than null, so the request carries no business parameters.
        return "";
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
        return "/pay/bankcard/list";
    }
}
