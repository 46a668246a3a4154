/*
 * Requests one page of the logged-in user's trades. getBizParam builds a condition object holding
 * the account id and places it beside currentPage and pageSize inside "rawRequest". It nests that
 * under "command" for the returned body and stores the SortField-serialized wrapper in the
 * inherited params map. The paging values are fixed at construction, so each page needs a new
 * instance. Lifecycle hooks forward to the callback when it is non-null.
 */
package com.belvono.help.http.request;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.module.login_register.session.LoginManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class TradePageRequest extends AbstractHttpRequest {
    public HttpConstants.HttpRequestType method = HttpConstants.HttpRequestType.get;
    int currentPage;
    int pageSize;
    HttpCallback callback;

    public TradePageRequest(HttpCallback callback, int currentPage, int pageSize) {
        super(callback);
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public String getBizParam() {

        JSONObject jobj = new JSONObject();
        try {

            JSONObject conditionParam = new JSONObject();
            conditionParam.put("accountId", LoginManager.getInstance().getCurrentUser().getId());

            JSONObject rawjobj = new JSONObject();
            // For page 2 with size 20, rawRequest holds "currentPage":2, "pageSize":20 and a
            // "condition" object containing accountId; key order is left to fastjson.
            rawjobj.put("currentPage", currentPage);
            rawjobj.put("pageSize", pageSize);
            rawjobj.put("condition", conditionParam);


            JSONObject request = new JSONObject();
            request.put("rawRequest", rawjobj);
            jobj.put("command", request);

            this.params.put("command", JSONObject.toJSONString(request, SerializerFeature.SortField));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    @Override
    public String getApiName() {
        return "finance.trade.page";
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
