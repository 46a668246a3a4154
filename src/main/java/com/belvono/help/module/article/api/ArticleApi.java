/*
 * Builds signed requests for a community and article backend, sends them over OkHttp and returns
 * the raw reply text or null. Each public query or action method puts its business fields into a
 * JSON object and wraps it under "command". It signs the fields with buildSignedJson or
 * buildSignedJsonWithMap and passes both strings to executeRequest. executeRequest checks
 * connectivity, turns the verb into a GET query string, POST form or PUT form, runs the call and
 * reads the reply's success flag. Errors meant for the user are posted as numbered codes to a
 * main-looper Handler, which shows a toast or forwards to the app's MessageCenter. One shared
 * instance holds the application Context and that Handler, both set up by getInstance.
 */
package com.belvono.help.module.article.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangComment;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.config.Constants;
import com.belvono.help.http.sign.crypto.SignUtils;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.NetworkUtils;
import com.belvono.help.utils.HttpClient2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * Used as a process-wide singleton reached through getInstance. The fields below are shared by
 * every caller, so a context or errorViaMessage change made for one caller applies to requests
 * made by all others.
 */
public class ArticleApi {

    /**
     * Content type for the hand-built POST body used when encoded is true; the unencoded path lets
     * FormEncodingBuilder produce its own form body.
     */
    protected static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static ArticleApi instance;

    /**
     * Always the application context, never an Activity, because getInstance stores
     * context.getApplicationContext(); used for resources, connectivity checks and toasts.
     */
    private Context context;

    /**
     * Bound to the main looper by initHandler, so error codes posted from a worker thread inside
     * executeRequest are handled on the UI thread.
     */
    private Handler handler;

    /**
     * When true, codes 9526–9528 go through reportNetError to the MessageCenter instead of a
     * toast. In this class only getInstance writes it, and only to false.
     */
    private boolean errorViaMessage = false;

    /**
     * Refreshes the stored context when the argument differs from it by reference. The stored
     * value is the application context, so any Activity argument takes this branch, while the
     * application context itself skips it. The Handler is created only on the first refresh and is
     * not rebound later. A null argument fails on getApplicationContext.
     */
    public static ArticleApi getInstance(Context context) {
        if (instance == null) {
            instance = new ArticleApi();
        }
        if (instance.context == null || instance.context != context) {
            // Passing a BaseActivity switches error reporting back to toasts.
            if (context instanceof BaseActivity) {
                instance.errorViaMessage = false;
            }
            instance.context = context.getApplicationContext();
            // initHandler reads the context field, so it has to run after the assignment above.
            if (instance.handler == null) {
                instance.initHandler();
            }
        }
        return instance;
    }


    /**
     * Builds a Msg of type 16 carrying the net_error string, with true in obj2, and hands it
     * straight to MessageCenter.handleMessage on the calling thread. The Handler calls it for
     * codes 9526, 9527 and 9528, and in each case the reported text is the net_error string.
     */
    public void reportNetError() {
        MessageCenter messageCenter = JHDApp.getInstance().getMessageManager();
        Msg msg = messageCenter.obtainMsg();
        msg.type = 16;
        msg.obj1 = context.getResources().getString(R.string.net_error);
        msg.obj2 = true;
        Message message = new Message();
        message.obj = msg;
        messageCenter.handleMessage(message);
    }


    /**
     * 初始化handler
     */
    public void initHandler() {

        // Uses the application's main looper, so handleMessage runs on the UI thread whichever
        // thread sent the code.
        handler = new Handler(context.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only code 9528 carries text in obj; for the other codes obj is null and the cast
                // just yields null.
                String info = (String) msg.obj;

                Msg m;
                Message m1;
                MessageCenter messageCenter;

                // Codes 9526–9528 are posted by executeRequest when showError is true; 9529–9531
                // relay a Msg of type 7, 9 or 10 to the MessageCenter with no text.
                switch (msg.what) {
                    case 9526: // 网络不可用
                        if (errorViaMessage) {
                            reportNetError();
                        } else {
                            ToastUtils.showCenterToast(context.getApplicationContext(), R.string.net_error, false, ToastUtils.ToastStatus.ERROR);
                        }
                        break;
                    case 9527: // 网络超时
                        if (errorViaMessage) {
                            reportNetError();
                        } else {
                            ToastUtils.showCenterToast(context.getApplicationContext(), R.string.bad_network, false, ToastUtils.ToastStatus.ERROR);
                        }
                        break;

                    case 9528: // 后台结果显示
                        if (errorViaMessage) {
                            reportNetError();
                        } else {
                            // Shows the server's message, taken from Result_Http_Entity.getMsg()
                            // in executeRequest, as a top toast.
                            ToastUtils.showTopToast(context.getApplicationContext(), info, false, ToastUtils.ToastStatus.ERROR);
                        }
                        break;

                    case 9529:
                        messageCenter = JHDApp.getInstance().getMessageManager();

                        m = messageCenter.obtainMsg();
                        m.type = 7;

                        m1 = new Message();
                        m1.obj = m;

                        messageCenter.handleMessage(m1);

                        break;
                    case 9530:
                        messageCenter = JHDApp.getInstance().getMessageManager();

                        m = messageCenter.obtainMsg();

                        m1 = new Message();
                        m1.obj = m;
                        // Setting type after attaching m to m1 is fine because m1.obj refers to
                        // the same object.
                        m.type = 9;
                        messageCenter.handleMessage(m1);

                        break;
                    case 9531:
                        messageCenter = JHDApp.getInstance().getMessageManager();

                        m = messageCenter.obtainMsg();

                        m1 = new Message();
                        m1.obj = m;
                        m.type = 10;
                        messageCenter.handleMessage(m1);
                        break;
                }
            }
        };
    }

    /**
     * 发送评论
     *
     * @param comment
     * @return
     */
    public String sendComment(BangComment comment) {
        // Any exception while building the request, including one from the current-user lookup, is
        // printed and null is returned.
        String strUrl = null;
        try {
            JSONObject reqs = new JSONObject();
            JSONObject param = new JSONObject();

            // Numeric ids get "" prepended so they go out as JSON strings rather than numbers.
            param.put("parentId", "" + comment.getParent_id()); // 回复的评论id
            param.put("content", comment.getContent()); // 评论内容
            param.put("fromAid", "" + LoginManager.getInstance()
                    .getCurrentUser().getId());// 评论发起账号id
            param.put("infoId", "" + comment.getInfo_id()); // 被评对象id
            param.put("commentType", comment.getFtype()); // 被评对象类型
            param.put("infoType", "55"); // 被评对象类型
            param.put("toAid", "" + comment.getDst_user().getId()); // 回复某评论时评论的账号，即被回复用户id

            // reqs, not param, is sent as bizParam, so the server receives {"command":{...}},
            // while the signature is computed over param's own text keyed as "command".
            reqs.put("command", param);

            String json = buildSignedJson("community.comment.add", "command",
                    param.toString());
            // encoded is true, so the POST body is built by hand with bizParam encoded twice. A
            // space in the comment becomes %20 on the first Uri.encode and %2520 on the second.
            strUrl = sendRequestWithOptions("POST", reqs.toString(), json, true, true);
            LogUtils.logVerbose("sendComment json -> " + strUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strUrl;
    }

    /**
     * 发送赞
     *
     * @return
     */
    public String sendPraise(String id, int type) {
        // The fields sit one level deeper than in sendComment, under rawRequest. The request uses
        // the default unencoded form body.
        String strUrl = null;
        try {
            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject rawRequest = new org.json.JSONObject();

            // org.json's put with a null value removes the key, so a null id leaves infoId out of
            // the request instead of sending null.
            rawRequest.put("infoId", id);
            rawRequest.put("infoType", type);
            rawRequest.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());

            org.json.JSONObject param = new org.json.JSONObject();
            param.put("rawRequest", rawRequest);
            reqs.put("command", param);

            String json = buildSignedJson("community.praise.praise", "command",
                    param.toString());
            strUrl = sendRequest("POST", reqs.toString(), json, true);
            LogUtils.logVerbose("sendPraise json -> " + strUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strUrl;
    }

    /**
     * 添加到收藏
     *
     * @return
     */
    public String favoriteInfo(String id, int type) {
        String url = null;
        try {
            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject rawRequest = new org.json.JSONObject();

            // Prepending "" turns a null id into the four-character string "null", whereas
            // sendPraise drops the key for a null id.
            rawRequest.put("infoId", "" + id);
            rawRequest.put("infoType", type);
            rawRequest.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());

            org.json.JSONObject param = new org.json.JSONObject();
            param.put("rawRequest", rawRequest);
            reqs.put("command", param);

            String json = buildSignedJson("community.favorite.favorite",
                    "command", param.toString());
            url = sendRequest("POST", reqs.toString(), json, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 收藏列表查询接口
     *
     * @param since
     * @param limit
     * @return
     */
    public String queryFavoritePage(String since, int limit) {
        String json = null;
        try {

            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject param = new org.json.JSONObject();
            // A null since is dropped from the command by org.json's put.
            param.put("limit", limit);
            param.put("since", since);
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            reqs.put("command", param);

            String sign = buildSignedJson("mq.user.favorite.page",
                    "command", param.toString());
            // As a GET, this goes through buildUrl, so both JSON strings travel URL-encoded in the
            // query string rather than in a body.
            json = sendRequest("GET", reqs.toString(), sign, true);
            LogUtils.logVerbose("queryRewardInfoList json -> " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * 发送评论列表信息请求
     *
     * @param type   infoType
     * @param id     infoId
     * @param cursor since 游标
     * @param size   limit 返回条数
     * @return
     */
    public String queryCommentPage(int type, String id, String cursor, int size) {
        String json = null;
        try {

            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject param = new org.json.JSONObject();
            // infoType is sent as a string here, while limit stays a JSON number.
            param.put("infoType", "" + type);
            param.put("infoId", id);
            param.put("limit", size);
            param.put("since", cursor);
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            org.json.JSONObject results = new org.json.JSONObject();
            reqs.put("command", param);

            String url = buildSignedJson("mq.comment.page", "command",
                    param.toString());
            // The third argument is the signed system JSON, despite the local name url.
            json = sendRequest("GET", reqs.toString(), url, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 发送文章详情请求
     *
     * @param articleId 文章id
     * @return
     */
    public String queryArticleDetail(String articleId) {
        String json = null;
        try {

            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject param = new org.json.JSONObject();
            param.put("articleId", articleId);
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            reqs.put("command", param);

            String sign = buildSignedJson(
                    "mq.article.queryArticleDetail", "command",
                    param.toString());
            // A GET like the other queries, so the article id and account id end up in the query
            // string.
            json = sendRequest("GET", reqs.toString(), sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 查询标签信息
     *
     * @return
     */
    public String queryArticleTags() {
        // There is no business parameter. buildSignedJson gets a null key and value, so only the
        // system fields are signed. A GET with a null bizParam makes buildUrl append the literal
        // text null. showError is false, so offline, timeout and server failures show no toast.
        String json = null;
        try {
            String url = buildSignedJson(
                    "reward.article.queryArticleDicTag", null, null);
            json = sendRequest("GET", null, url, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 查询发现界面的banner数据
     *
     * @param categoryId
     * @return
     */
    public String queryDiscoveryBanner(String categoryId) {
        String json = null;
        try {
            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject param = new org.json.JSONObject();
            param.put("categoryId", categoryId);
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            reqs.put("command", param);
            String sign = buildSignedJson(
                    "reward.article.queryDiscoveryBannerDetail",
                    "command", param.toString());

            // Returns the raw reply even when the server marks it as failed; callers must read its
            // success flag themselves.
            json = sendRequest("GET", reqs.toString(), sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 查询发现界面的推荐信息流
     *
     * @param lastInfoId
     * @param pageSize
     * @return
     */
    public String queryRecommendArticles(String lastInfoId, int pageSize) {
        String json = null;
        try {
            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject param = new org.json.JSONObject();
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            param.put("pageSize", pageSize);
            // lastInfoId is the paging cursor sent alongside pageSize; org.json drops the key when
            // it is null.
            param.put("lastInfoId", lastInfoId);
            reqs.put("command", param);
            String sign = buildSignedJson(
                    "reward.article.queryRecommendArticle",
                    "command", param.toString());
            json = sendRequest("GET", reqs.toString(), sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 根据主题分类查询信息
     *
     * @param categoryId
     * @param lastInfoId
     * @param pageSize
     * @return
     */
    public String queryArticlesByCategory(String categoryId, String lastInfoId,
                                          int pageSize) {
        String json = null;
        try {
            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject param = new org.json.JSONObject();
            param.put("categoryId", categoryId);
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            param.put("pageSize", pageSize);
            param.put("lastInfoId", lastInfoId);
            reqs.put("command", param);
            String sign = buildSignedJson(
                    "reward.article.queryArticleByCategory", "command",
                    param.toString());
            json = sendRequest("GET", reqs.toString(), sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 根据标签查询数据
     *
     * @param tagId
     * @param lastInfoId
     * @param pageSize
     * @return
     */
    public String queryArticlesByTag(String tagId, String lastInfoId,
                                     int pageSize) {
        String json = null;
        try {
            LogUtils.logVerbose("tagId:" + tagId);
            // Uses fastjson instead of org.json so the single tagId can be wrapped in a JSON array
            // under tagIds.
            JSONObject reqs = new JSONObject();
            JSONObject param = new JSONObject();
            JSONArray array = new JSONArray();
            array.add(tagId);
            param.put("tagIds", array);
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            param.put("pageSize", pageSize);
            param.put("lastInfoId", lastInfoId);
            reqs.put("command", param);
            // The signed text is serialized with SortField, which orders fields by name, so the
            // signature covers that sorted form rather than param.toString().
            String sign = buildSignedJson(
                    "reward.article.queryArticleByTag", "command",
                    com.alibaba.fastjson.JSONObject.toJSONString(param, SerializerFeature.SortField));
            json = sendRequest("GET", reqs.toString(), sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 查询达人文章列表
     *
     * @param lastInfoId
     * @param pageSize
     * @return
     */
    public String queryMasterArticles(int type, String lastInfoId, int pageSize) {
        String json = null;
        try {
            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject param = new org.json.JSONObject();
            // type is sent as a JSON number and passed through unchanged.
            param.put("type", type);
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            param.put("pageSize", pageSize);
            param.put("lastInfoId", lastInfoId);
            reqs.put("command", param);
            String sign = buildSignedJson("mq.article.queryMaster",
                    "command", param.toString());
            json = sendRequest("GET", reqs.toString(), sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 关注
     *
     * @return
     */
    public String followInfo(String id) {
        String json = null;
        try {
            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject rawRequest = new org.json.JSONObject();

            rawRequest.put("infoId", "" + id);
            // infoType is fixed at 51 here, unlike sendPraise and favoriteInfo, which take it from
            // the caller; the rawRequest shape is otherwise the same.
            rawRequest.put("infoType", 51);
            rawRequest.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            org.json.JSONObject param = new org.json.JSONObject();
            param.put("rawRequest", rawRequest);
            reqs.put("command", param);

            String sign = buildSignedJson("community.follow.follow",
                    "command", param.toString());
            json = sendRequest("POST", reqs.toString(), sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 文章支付
     *
     * @param id
     * @param money 字符串
     * @return
     */
    public String payArticle(String id, String money) {
        String json = null;
        try {
            org.json.JSONObject reqs = new org.json.JSONObject();
            org.json.JSONObject param = new org.json.JSONObject();
            param.put("articleId", id);
            param.put("accountId", "" + LoginManager
                    .getInstance().getCurrentUser().getId());
            // money is passed through as the caller's string, so its formatting is entirely up to
            // the caller.
            param.put("money", money);
            reqs.put("command", param);
            String sign = buildSignedJson("reward.article.articlePay",
                    "command", param.toString());
            json = sendRequest("POST", reqs.toString(), sign, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 向服务器发送请求
     *
     * @param methodType
     * @param url
     * @param token
     * @param showError
     * @param encoded
     * @return 请求返回的数据
     */
    public String sendRequestWithOptions(String methodType, String url, String token,
                                         boolean showError, boolean encoded) {
        // The only entry point that can set encoded to true; async is always false here.
        return executeRequest(methodType, url, token, showError, false, encoded);
    }

    public String sendRequest(String methodType, String url, String token,
                              boolean showError) {
        // The common entry used by most methods: synchronous, with the form body left to
        // FormEncodingBuilder.
        return executeRequest(methodType, url, token, showError, false, false);
    }

    /**
     * url carries the business JSON (bizParam) and token the signed system JSON (sysParam).
     * Returns the reply body on HTTP success, even when the server's own flag says failure, and
     * also when the body is not a JSON object. Returns null when offline, when token is null, for
     * DELETE or an unknown verb, for async calls, and after an I/O or timeout exception. With
     * async false it blocks, so on Android it must run off the main thread.
     */
    public String executeRequest(String methodType, String url, String token,
                                 boolean showError, boolean async, boolean encoded) {
        String json = null;

        // Checked first, so an offline device never builds a request; with showError, code 9526
        // makes the Handler show the net_error toast.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (showError) {
                handler.sendEmptyMessage(9526);
            }
            return json;
        }

        // A null token skips the request entirely and returns null without any message.
        if (token != null) {
            LogUtils.logVerbose(methodType + ":" + url);
            try {
                int type = 0;
                // A case-sensitive switch maps the verb to a builder case, e.g. "PUT" gives 2; any
                // other text, including lowercase "post", gives -1 and no request.
                switch (methodType) {
                    case "POST":
                        type = 1;
                        break;
                    case "GET":
                        type = 0;
                        break;
                    case "PUT":
                        type = 2;
                        break;
                    case "DELETE":
                        type = 3;
                        break;
                    default:
                        type = -1;
                        break;
                }

                Request request = null;
                switch (type) {
                    case 0:
                        // GET carries both JSON strings in the query string via buildUrl; url is
                        // reassigned here from the business JSON to the full address.
                        url = buildUrl(url, token);
                        request = new Request.Builder().url(url).build();
                        break;
                    case 1: {
                        String baseUrl = getBaseUrl();
                        RequestBody requestBody;
                        if (encoded) {
                            // sysParam is encoded once and bizParam twice. For bizParam {"a":1},
                            // the first Uri.encode gives %7B%22a%22%3A1%7D and the second turns
                            // each % into %25. The resulting string is sent as the body unchanged.
                            String value = String.format("sysParam=%s&bizParam=%s", Uri.encode(token), Uri.encode(Uri.encode(url)));
                            String encode = Uri.encode(value, "UTF-8");
                            requestBody = RequestBody.create(formMediaType, value);
                        } else {
                            requestBody = new FormEncodingBuilder()
                                    .add("bizParam", url)
                                    .add("sysParam", token)
                                    .build();
                        }
                        request = new Request.Builder().url(baseUrl)
                                .post(requestBody)
                                .build();
                        break;
                    }
                    case 2: {
                        String baseUrl = getBaseUrl();
                        RequestBody requestBody = new FormEncodingBuilder()
                                .add("bizParam", url)
                                .add("sysParam", token)
                                .build();

                        // PUT sends the same two form fields as unencoded POST, with explicit
                        // form-type headers added.
                        request = new Request.Builder().header("enctype", "application/x-www-form-urlencoded")
                                .header("Content-Type", "application/x-www-form-urlencoded").url(baseUrl)
                                .put(requestBody)
                                .build();
                        break;
                    }
                    // DELETE builds no request, so request stays null and the method returns null.
                    case 3:
                        break;
                }
                if (request != null) {
                    // Async calls are handed to HttpClient2.enqueue and their reply is not read
                    // here, so json stays null and the check below is skipped.
                    if (async) {
                        HttpClient2.enqueue(request);
                    } else {
                        Response response = HttpClient2.execute(request);
                        // A non-2xx reply is turned into an IOException so it reaches the
                        // IOException handler, which only logs. A null response leaves json null
                        // without an error.
                        if (response != null && response.isSuccessful()) {
                            // Appending "" leaves the text unchanged. OkHttp's body().string()
                            // reads the whole body and closes it, so it can be read only once.
                            json = response.body().string() + "";
                            LogUtils.logVerbose(json);
                        } else {
                            if (response != null) {
                                throw new IOException("Unexpected code " + response.code());
                            }
                        }
                    }
                }


                if (json != null) {
                    // 校验返回数据是否为json
                    org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Result_Http_Entity http_entity = null;
                    // Gson maps the reply onto Result_Http_Entity to read its success flag and
                    // message.
                    http_entity = gson.fromJson(json, Result_Http_Entity.class);
                    boolean isSuc = http_entity.isSuccess();
                    // A reply marked as failed still returns its text to the caller; with
                    // showError, its message is also posted as code 9528 for a top toast.
                    if (!isSuc && showError == true) {
                        Message msg = new Message();
                        msg.what = 9528;
                        msg.obj = http_entity.getMsg();
                        handler.sendMessage(msg);
                    }
                }
            } catch (SocketTimeoutException e) {
                if (e != null) {
                    LogUtils.logVerbose(e.getMessage());
                    if (showError) {
                        handler.sendEmptyMessage(9527);
                    }
                }
            } catch (ConnectTimeoutException e) {
                if (e != null) {
                    LogUtils.logVerbose(e.getMessage());
                    if (showError) {
                        handler.sendEmptyMessage(9527);
                    }
                }
            } catch (ClientProtocolException e) {

                // Protocol and other I/O failures, including the Unexpected code exception thrown
                // above, are only logged, even when showError is true.
                if (e != null) {
                    LogUtils.logVerbose(e.getMessage());
                }
            } catch (IOException e) {
                if (e != null) {
                    LogUtils.logVerbose(e.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.logVerbose(json);
        }
        return json;
    }

    /**
     * 为信息创建json格式
     *
     * @param apiNmae
     * @param key
     * @param value
     * @return
     */
    public String buildSignedJson(String apiNmae, String key, String value) {
        // Returns the sysParam JSON: six fixed fields plus a sign computed over them and, when key
        // and value are both non-null, one business entry. The TreeMap keeps keys in name order,
        // e.g. apiName, appKey, command, format, session, timestamp, v. The signed order therefore
        // does not depend on insertion order. On JSONException the object built so far is
        // returned, possibly without sign.
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            // Uses the app's server time rather than the device clock, unlike
            // buildSignedJsonWithMap.
            String timestamp = JHDApp.getServerTime() + "";
            object.put("apiName", apiNmae);
            object.put("appKey", "YOUR_APP_KEY");
            object.put("timestamp", timestamp);
            object.put("format", "json");
            object.put("v", "1.0.0");
            object.put("session", "1");

            // The business entry goes in before the system fields, so a key equal to one of their
            // names would be overwritten by the system value.
            if (key != null && value != null) {
                paramsMap.put(key, value);
            }

            paramsMap.put("session", "1");
            paramsMap.put("apiName", apiNmae);
            paramsMap.put("appKey", "YOUR_APP_KEY");
            paramsMap.put("timestamp", timestamp);
            paramsMap.put("format", "json");
            paramsMap.put("v", "1.0.0");

            List<String> ignoreParamNames = new ArrayList<String>();
            // sign is passed to SignUtils as a name to leave out; this map never contains it.
            ignoreParamNames.add("sign");

            String mSign = SignUtils.sign(paramsMap, ignoreParamNames, "YOUR_APP_SECRET", true);
            LogUtils.logVerbose("sign===" + mSign);

            // Only the sign joins the output; the business value is not included, because
            // executeRequest sends it separately as bizParam.
            object.put("sign", mSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    /**
     * Same output shape as buildSignedJson, but each business entry is signed as its own top-level
     * key rather than under one key holding serialized JSON. Values are turned to text with
     * String.valueOf, so a null is signed as "null" and a number as its decimal text.
     */
    public String buildSignedJsonWithMap(String apiNmae, HashMap<String, Object> bizParams) {
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            // The timestamp comes from the device clock here, not from JHDApp.getServerTime().
            String timestamp = System.currentTimeMillis() + "";
            object.put("apiName", apiNmae);
            object.put("appKey", "YOUR_APP_KEY");
            object.put("timestamp", timestamp);
            object.put("format", "json");
            object.put("v", "1.0.0");
            object.put("session", "1");

            if (bizParams != null) {
                for (Map.Entry<String, Object> entry : bizParams.entrySet()) {
                    paramsMap.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }


            paramsMap.put("session", "1");
            paramsMap.put("apiName", apiNmae);
            paramsMap.put("appKey", "YOUR_APP_KEY");
            paramsMap.put("timestamp", timestamp);
            paramsMap.put("format", "json");
            paramsMap.put("v", "1.0.0");

            List<String> ignoreParamNames = new ArrayList<String>();
            ignoreParamNames.add("sign");

            String mSign = SignUtils.sign(paramsMap, ignoreParamNames, "YOUR_APP_SECRET", true);
            object.put("sign", mSign);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logVerbose(e.getMessage());
        }

        return object.toString();
    }

    public String getBaseUrl() {
        String url = Constants.url("http://" + Constants.apiRouterUrl);
        return url;
    }

    /**
     * Appends sysParam and then bizParam as UTF-8 URL-encoded query values. executeRequest calls
     * it only with a non-null token, so the query starts with ?sysParam=. A null url appends the
     * literal bizParam=null. An encoding failure is logged and the URL built so far is returned.
     */
    public String buildUrl(String url, String token) {
        String superUrl = getBaseUrl();
        try {
            if (token != null) {
                superUrl += "?sysParam=" + URLEncoder.encode(token, "utf-8");
            }
            if (url != null) {
                superUrl += "&bizParam=" + URLEncoder.encode(url, "utf-8");
            } else {
                superUrl += "&bizParam=" + "null";
            }
        } catch (Exception e) {
            LogUtils.logVerbose("GetArticleDataImpl:url:" + e.getMessage());
            e.printStackTrace();
        }
        LogUtils.logVerbose("GetArticleDataImpl:url -> " + superUrl);
        return superUrl;
    }


    /**
     * 删除稿件请求
     *
     * @return
     */
    public String deleteArticle(String articleId) {
        // Sent as PUT, so the body is a form holding bizParam and sysParam. The signature comes
        // from a flat map of articleId and accountId. bizParam is param's JSON text with no
        // command wrapper, and accountId is the id value itself, not prefixed with "" as in the
        // other methods.
        String strUrl = null;
        try {


            org.json.JSONObject param = new org.json.JSONObject();
            param.put("articleId", articleId);
            param.put("accountId", LoginManager
                    .getInstance().getCurrentUser().getId());

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("articleId", articleId);
            map.put("accountId", LoginManager
                    .getInstance().getCurrentUser().getId());
            String signParam = buildSignedJsonWithMap("reward.article.deleteArticleInfo", map);
            strUrl = sendRequest("PUT", param.toString(), signParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strUrl;
    }
}
