/*
 * Sends the edited profile fields of a User (nick, domicile, avatar, birthday, id, gender,
 * description) to "mq.user.update" as a PUT. setUser must be called before getBizParam, which
 * reads every field from that User and nests them under {"command":{"rawRequest":...}}.
 * getBizParam stores the inner object as a string in the inherited params under "command" and
 * returns the whole object URL-encoded. The *2 hooks pass all events on to the callback when it is
 * set.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.beans.User;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.net.URLEncoder;

public class UpdateUserRequest extends AbstractHttpRequest {

    /**
     * Stays null until setUser is called; getBizParam throws if it is still null.
     */
    public User user;

    public HttpConstants.HttpRequestType requestType = HttpConstants.HttpRequestType.put;

    HttpCallback callback;

    public UpdateUserRequest(HttpCallback callback, String tag) {
        super(callback);
        this.callback = callback;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String getBizParam() {
        JSONObject object = new JSONObject();
        JSONObject command = new JSONObject();
        command.put("nick", user.getNick());
        command.put("domicile", user.getCurrentDomicile());
        // getHead is converted with toString, so a null head, like a null user, throws out of this
        // method.
        command.put("avatar", user.getHead().toString());
        command.put("birthday", user.getBirthday());
        command.put("accountId", user.getId());
        command.put("gender", user.getGender());
        command.put("userDesc", user.getDescription());
        JSONObject object1 = new JSONObject();
        object1.put("rawRequest", command);
        object.put("command", object1);
        params.put("command", JSONObject.toJSONString(object1, SerializerFeature.SortField));
        // The single-argument URLEncoder.encode uses the platform default charset, so {"a b"}
        // becomes %7B%22a+b%22%7D. The params entry above is not encoded.
        return URLEncoder.encode(object.toString());
    }

    @Override
    public String getApiName() {
        return "mq.user.update";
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
