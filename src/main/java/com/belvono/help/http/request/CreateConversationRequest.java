/*
 * Builds an org.json body for "/im/create_conversation" that names the other user and the bang id,
 * with conversation_type always set to 1. Only success and failure are passed to the callback; the
 * start and progress hooks do nothing.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateConversationRequest extends AbstractHttpRequest   {

    private String dstUserId;
    private String bangId;
    private HttpCallback callback;

    public CreateConversationRequest(HttpCallback callback, String dstUserId,String bangId) {
        super(callback);
        this.callback = callback;
        this.dstUserId = dstUserId;
        this.bangId = bangId;
    }


    @Override
    public String getBizParam() {
        // org.json's put removes the key when the value is null, so a null dstUserId or bangId is
        // left out of the body rather than sent as null.
        JSONObject obj = new JSONObject();
        try {
            obj.put("dst_user_id", dstUserId);
            obj.put("bang_id", bangId);
            obj.put("conversation_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public String getApiName() {
        return "/im/create_conversation";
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
