/*
 * Asks "/im/delete_conversation" to remove the conversation with the session's destination user,
 * sending only dst_user_id in an org.json body. Success and failure reach the callback; start and
 * progress are dropped.
 */
package com.belvono.help.http.request;

import com.belvono.help.beans.ConversationSession;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteConversationRequest extends AbstractHttpRequest {

    /**
     * Public, so callers can read back which session this request targets.
     */
    public ConversationSession conversation;
    private HttpCallback callback;

    public DeleteConversationRequest(HttpCallback callback, ConversationSession session) {
        super(callback);
        this.callback = callback;
        this.conversation = session;
    }

    @Override
    public String getBizParam() {
        JSONObject obj = new JSONObject();
        try {
            // Only JSONException is caught, so a null session throws a NullPointerException out of
            // getBizParam. A null dst_user_id just leaves the key out, giving "{}".
            obj.put("dst_user_id", conversation.getDst_user_id());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public String getApiName() {
        return "/im/delete_conversation";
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
