/*
 * Posts to "/im/delete_bang_message" a body with the session's id as bang_id and a message_ids
 * array. The array is taken from the session's semicolon-separated message id string. Success and
 * failure go to the callback; start and progress are not passed on.
 */
package com.belvono.help.http.request;

import com.belvono.help.beans.ConversationSession;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteBangMessagesRequest extends AbstractHttpRequest {

    public ConversationSession conversation;
    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.post;
    private HttpCallback callback;

    public DeleteBangMessagesRequest(HttpCallback callback, ConversationSession session) {
        super(callback);
        this.callback = callback;
        this.conversation = session;
    }

    @Override
    public String getBizParam() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bang_id", conversation.getId());
            // String.split drops trailing empty pieces: "m1;m2;" gives ["m1","m2"], while an empty
            // string gives one empty id, [""].
            String[] ids = conversation.getMsg_id().split(";");
            JSONArray array = new JSONArray();
            for (String id : ids) {
                array.put(id);
            }
            obj.put("message_ids",array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public String getApiName() {
        return "/im/delete_bang_message";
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
