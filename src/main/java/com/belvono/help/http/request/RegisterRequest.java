package com.belvono.help.http.request;

import com.belvono.help.beans.User;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.AbstractHttpRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

public class RegisterRequest extends AbstractHttpRequest {
    private User user;
    public HttpConstants.HttpRequestType method = HttpConstants.HttpRequestType.post;
    HttpCallback callback;

    public RegisterRequest(HttpCallback callback, User user) {
        super(callback);
        this.callback = callback;
        this.user = user;
    }

    @Override
    public String getBizParam() {
        JSONObject jobj = new JSONObject();

        JSONObject rawJobj = new JSONObject();
        // A null user or a failing put is caught and only printed. The method then returns "{}",
        // because jobj receives the wrapper only after every field has been set.
        try {
            rawJobj.put("password", user.getPassword());
            rawJobj.put("verCode", user.getSmsCode());
            rawJobj.put("deviceUid",user.getDeviceUid());
            rawJobj.put("origin","MQ-Android");
            rawJobj.put("account",user.getLoginName());

            JSONObject request=new JSONObject();
            request.put("rawRequest", rawJobj);
            jobj.put("reqRegisterCommand", request);
            this.params.put("reqRegisterCommand", request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    @Override
    protected String getApiName() {
        return "mq.user.register";
    }

    @Override
    public String getHostPrefix() {
        return "https://";
    }

    @Override
    public void onSuccess2(ResponseInfo<String> arg0) {
        if (callback != null)
            callback.onSuccess(arg0);
    }

    @Override
    public void onFailure2(HttpException arg0, String arg1) {
        if (callback != null)
            callback.onFailure(arg0, arg1);
    }

    @Override
    public void onStart2() {
        if (callback != null)
            callback.onStart3();
    }

    @Override
    public void onLoading2(long total, long current, boolean isUploading) {
        if (callback != null)
            callback.onLoading(total, current, isUploading);
    }

}
