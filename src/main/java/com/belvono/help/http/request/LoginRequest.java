/*
 * Builds the login call. getBizParam collects the account, this device's UID and the password,
 * wraps them as "rawRequest", and nests that under "reqLoginCommand" in the returned body. It also
 * stores the wrapper's string form in the inherited params map under the same key. It uses
 * org.json, whose put throws the checked JSONException, so all building sits in one try block.
 * Every lifecycle hook forwards to the callback when it is non-null.
 */
package com.belvono.help.http.request;

import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.module.login_register.session.DeviceManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

public class LoginRequest extends AbstractHttpRequest {

    public HttpConstants.HttpRequestType method = HttpConstants.HttpRequestType.post;

    HttpCallback callback;

    private String account;

    private String password;

    public LoginRequest(String account, String password,
            HttpCallback callback) {

        super(callback);
        this.callback = callback;
        this.account = account;
        this.password = password;
    }

    @Override
    public String getBizParam() {

        JSONObject jobj = new JSONObject();

        JSONObject jParam = new JSONObject();

        // Any exception is only printed. If a put fails midway, the method still returns whatever
        // jobj holds, which is "{}" when the failure comes before the wrapper is attached, and the
        // params entry may be absent.
        try {
            jParam.put("account", account);
            jParam.put("deviceUid", DeviceManager.getInstance()
                    .getDeviceUid());
            jParam.put("password", password);
            JSONObject obj=new JSONObject();
            obj.put("rawRequest",jParam);
            jobj.put("reqLoginCommand", obj);
            this.params.put("reqLoginCommand", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }
    
	@Override
	public String getApiName() {
		return "mq.user.login";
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
