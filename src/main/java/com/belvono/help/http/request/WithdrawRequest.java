/*
 * Posts a withdrawal to "/pay/transaction/withdraw". The body is the TransactionDesc serialised by
 * Gson as it is, with no wrapping and nothing added to params. All four *2 hooks pass events on to
 * the callback when it is set.
 */
package com.belvono.help.http.request;

import com.google.gson.Gson;
import com.belvono.help.beans.TransactionDesc;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class WithdrawRequest extends AbstractHttpRequest {

    /**
     * Set once in the constructor and read each time getBizParam runs, so later changes to this
     * object appear in the body.
     */
    TransactionDesc transactionDesc;

    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.post;

    HttpCallback callback;

    public WithdrawRequest(HttpCallback callback, TransactionDesc desc, String accountId) {
        super(callback);
        this.callback = callback;
        this.transactionDesc = desc;
    }

    @Override
    public String getBizParam() {
        Gson gson = new Gson();
        // Gson turns a null TransactionDesc into the text "null". With default settings, fields
        // that are null are left out.
        return gson.toJson(transactionDesc);
    }

    @Override
    public String getApiName() {
        return "/pay/transaction/withdraw";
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
