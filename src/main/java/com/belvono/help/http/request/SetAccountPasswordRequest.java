/*
 * Sets the account password. getBizParam wraps the password and the logged-in user's account id as
 * "rawRequest" under "command", returns that body, and stores the SortField-serialized wrapper in
 * the inherited params map. This class also overrides onResponse, which runs the base handling and
 * then calls callback.onSuccess itself. Start and progress events are ignored.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class SetAccountPasswordRequest extends AbstractHttpRequest {
    private HttpCallback callback;
    private String password;

    public SetAccountPasswordRequest(HttpCallback callback, String password) {
        super(callback);
        this.callback = callback;
        this.password = password;
    }

    @Override
    public String getBizParam() {

        JSONObject bizParam = new JSONObject();

        JSONObject paramCmd = new JSONObject();

        paramCmd.put("password", password);

        // Precondition: a current user must exist, because its id is read directly with no check.
        paramCmd.put("accountId", LoginManager.getInstance().getCurrentUser().getId());

        JSONObject rawRequest = new JSONObject();

        rawRequest.put("rawRequest", paramCmd);

        bizParam.put("command", rawRequest);

        this.params.put("command", JSONObject.toJSONString(rawRequest, SerializerFeature.SortField));

        return bizParam.toString();

    }

    @Override
    public String getApiName() {
        return "finance.acccount.pwd.set";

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

    }

    /**
     * Runs the base onResponse first, then hands the raw response to the callback's onSuccess
     * directly, separately from onSuccess2.
     */
    @Override
    public void onResponse(ResponseInfo<String> arg0) {
         super.onResponse(arg0);
        if (callback != null)
            callback.onSuccess(arg0);
    }
    @Override
    public void onLoading2(long total, long current, boolean isUploading) {

    }

}
