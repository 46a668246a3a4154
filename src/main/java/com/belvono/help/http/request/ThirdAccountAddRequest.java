/*
 * Adds a third-party account from a BankCard. getBizParam copies the card's account, account name
 * and account type, together with the logged-in user's account id, into "rawRequest" and nests it
 * under "command" in the returned body. It also stores the SortField-serialized wrapper in the
 * inherited params map. The constructor captures the access token once from LoginManager, while
 * the user id is read later, when the body is built. Lifecycle hooks forward to the callback when
 * it is non-null.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.beans.BankCard;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class ThirdAccountAddRequest extends AbstractHttpRequest {

    public HttpConstants.HttpRequestType method = HttpConstants.HttpRequestType.post;

    BankCard bankCard;

    HttpCallback callback;

    String accessToken;

    public ThirdAccountAddRequest(HttpCallback callback,BankCard bankCard){

        super(callback);
        this.bankCard=bankCard;
        this.callback=callback;
        // Snapshot taken at construction: if the session token changes later, this field keeps the
        // earlier value.
        this.accessToken=LoginManager.getInstance().getAccessToken();
    }

    @Override
    public String getBizParam() {
        JSONObject jobj=new JSONObject();
        // fastjson's put throws no checked exception; the catch covers a null bankCard or a null
        // current user, either of which leaves jobj as "{}" and adds no params entry.
        try {
            JSONObject rawjobj=new JSONObject();
            rawjobj.put("accountId", LoginManager.getInstance().getCurrentUser().getId());
            rawjobj.put("account", bankCard.getAccount());
            rawjobj.put("accountName",bankCard.getAccountName());
            rawjobj.put("accountType",bankCard.getAccountType());

            JSONObject request=new JSONObject();
            request.put("rawRequest",rawjobj);
            jobj.put("command",request);
            this.params.put("command",JSONObject.toJSONString(request, SerializerFeature.SortField));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jobj.toString();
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

    @Override
    protected String getApiName() {

        return "finance.third.account.add";
    }



}
