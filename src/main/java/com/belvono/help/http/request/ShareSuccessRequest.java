/*
 * Represents a call to "/share/share_success" with an empty body. Its only constructor is
 * protected and passes null to the base class. The *2 hooks forward to the callback field only
 * when it holds a value; the field is package-visible, so code in this package can set it.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class ShareSuccessRequest extends AbstractHttpRequest {

    HttpCallback callback;

    @Override
    public String getBizParam() {
        // An empty string, so the call carries no business parameters.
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
        return "/share/share_success";
    }

    protected ShareSuccessRequest() {
        super(null);
    }
}
