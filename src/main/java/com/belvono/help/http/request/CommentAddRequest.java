/*
 * Sends caller-prepared comment content to "/comment/add_info". getBizParam returns the
 * constructor string unchanged, so the caller must build the whole body. Success and failure are
 * passed to the callback when it is present; start and progress are ignored.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class CommentAddRequest extends AbstractHttpRequest {

    private String content;
    /**
     * Initialised when the object is created, right after the super constructor, from the access
     * token held at that moment.
     */
    String loginId = LoginManager.getInstance().getAccessToken();
    private HttpCallback callback;

    public CommentAddRequest(HttpCallback callback, String content) {
        super(callback);
        this.callback = callback;
        this.content = content;
    }

    @Override
    public String getBizParam() {
        // A null content gives a null body.
        return content;
    }

    @Override
    public void onSuccess2(ResponseInfo<String> info) {
        if (callback != null) {
            callback.onSuccess(info);
        }
    }

    @Override
    public void onFailure2(HttpException e, String msg) {
        if (callback != null) {
            callback.onFailure(e, msg);
        }
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onLoading2(long total, long current, boolean isUploading) {
    }

    @Override
    protected String getApiName() {
        return "/comment/add_info";
    }
}
