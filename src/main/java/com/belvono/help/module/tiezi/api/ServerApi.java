/*
 * Wraps the app's backend HTTP API in one shared client. Each public call method fills a JSON
 * business payload, signs it through buildSysParam or buildSignedParams into a sysParam string,
 * and passes both to executeRequest through the sendRequest overloads. executeRequest checks
 * connectivity, turns the mode into a GET with both values in the query string or a form-encoded
 * POST or PUT body, runs it through HttpClient2 synchronously or by enqueueing, and returns the
 * raw response text or null. Failures become codes posted to a Handler on the main looper, which
 * shows toasts or forwards messages to the app's MessageCenter. getInstance must run first because
 * it sets the context and creates the handler; uploadPic instead pushes a file through OssUploader
 * and blocks on a ConditionVariable until the upload callback records the stored file name.
 */
package com.belvono.help.module.tiezi.api;

import com.belvono.help.utils.NetworkUtils;
import android.content.Context;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BangComment;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.FileData;
import com.belvono.help.beans.Report;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.config.Constants;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.sign.crypto.SignUtils;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;
import com.belvono.help.module.common.OssUploader;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.HttpClient2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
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
import org.json.JSONObject;

/**
 * Singleton holding the shared request plumbing. Most call methods block the calling thread until
 * the HTTP response arrives. follow with a callback enqueues its request instead, and
 * reportBannerStatistics moves its request onto a BackgroundTask.
 */
public class ServerApi {

    /**
     * getInstance always sets this to the application instance, never to the context passed in.
     * The network check, string resources and preference cache therefore all use the application
     * context.
     */
    private Context context;
    /**
     * Read only by the handler, where it chooses between sending a MessageCenter error message
     * through showNetError and showing a toast directly.
     */
    private boolean fromActivity = false;

    /**
     * Created lazily by getInstance, and its fields are shared by every caller that goes through
     * getInstance.
     */
    private static ServerApi instance;

    /**
     * Written on the OSS callback thread and read by the thread waiting in uploadPic. volatile
     * makes the value set before uploadLock.open() visible once block() returns.
     */
    volatile String resultPath;
    /**
     * uploadPic creates a new, closed ConditionVariable for each upload, and the upload callbacks
     * open it to release the waiting caller.
     */
    ConditionVariable uploadLock;
    /**
     * Bound to the main looper, so error codes posted from worker threads run their toasts and
     * MessageCenter calls on the UI thread. It is created once in getInstance and not replaced
     * afterwards.
     */
    private Handler handler;

    protected static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    protected static final MediaType TEXT_TYPE = MediaType.parse("application/text; charset=utf-8");

    /**
     * Used only for the hand-built POST body in executeRequest when useFormEncoding is true.
     */
    protected static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Creates the shared instance on first use and builds the handler once. Any call method that
     * touches context or handler depends on this having run.
     */
    public static ServerApi getInstance(Context con) {
        if (instance == null) {
            instance = new ServerApi();
        }
        // context always ends up as the application instance, so this block runs again whenever
        // another context is passed. It then only reassigns the same value, and initHandler is
        // skipped once a handler exists.
        if (instance.context == null || instance.context != con) {
            if (con instanceof BaseActivity) {
                instance.fromActivity = false;
            }
            instance.context = JHDApp.getInstance();

            if (instance.handler == null) {
                instance.initHandler();
            }
        }
        return instance;
    }

    /**
     * Builds a MessageCenter message carrying the net_error text and a true flag. It delivers the
     * message synchronously by calling handleMessage directly instead of posting it, so when
     * reached from the handler it runs on the main looper.
     */
    public void showNetError() {
        MessageCenter mc = JHDApp.getInstance().getMessageManager();
        Msg msg = mc.obtainMsg();
        msg.type = 16; // 出现网络错误
        msg.obj1 = context.getResources().getString(R.string.net_error);
        msg.obj2 = true;
        Message m = new Message();
        m.obj = msg;
        mc.handleMessage(m);
    }

    /**
     * executeRequest posts 9526, 9527 and 9528 only when its needtip argument is true. 9528
     * carries the server's message string in msg.obj, and the other two are sent empty. The later
     * codes are not posted anywhere in this class.
     */
    public void initHandler() {
        this.handler = new Handler(context.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only 9528 messages put a String in obj. For codes sent with sendEmptyMessage
                // this cast yields null, and those branches do not use it.
                String data = (String) msg.obj;
                MessageCenter mc;
                Msg messageCenter;
                Message m;
                switch (msg.what) {
                    case 9526: // 无网络连接
                        if (fromActivity) {
                            showNetError();
                        } else {
                            ToastUtils.showCenterToast(context.getApplicationContext(), R.string.net_error,
                                    false, ToastUtils.ToastStatus.ERROR);
                        }
                        break;
                    case 9527: // 网络超时
                        if (fromActivity) {
                            showNetError();
                        } else {
                            ToastUtils.showCenterToast(context.getApplicationContext(), R.string.bad_network,
                                    false, ToastUtils.ToastStatus.ERROR);
                        }
                        break;
                    case 9528: // 服务端返回错误信息
                        if (fromActivity) {
                            showNetError();
                        } else {
                            // Shows the text returned by the server rather than a fixed string
                            // resource.
                            ToastUtils.showTopToast(context.getApplicationContext(), data,
                                    false, ToastUtils.ToastStatus.ERROR);
                        }
                        break;
                    // The last three codes each forward an empty MessageCenter message
                    // synchronously; only the type value differs between them.
                    case 9529:
                        LogUtils.logInfo("GetDataImpl.class getResultForHttpGet-----result ==  \u53d1\u9001\u9000\u51fa\u64cd\u4f5c");
                        mc = JHDApp.getInstance().getMessageManager();
                        messageCenter = mc.obtainMsg();
                        messageCenter.type = 7;
                        m = new Message();
                        m.obj = messageCenter;
                        LogUtils.logInfo("GetDataImpl.class getResultForHttpGet  \u53d1\u9001\u9000\u51fa\u64cd\u4f5c");

                        mc.handleMessage(m);

                        break;
                    case 9530:
                        mc = JHDApp.getInstance().getMessageManager();
                        messageCenter = mc.obtainMsg();
                        m = new Message();
                        m.obj = messageCenter;
                        LogUtils.logInfo("getResultForHttpGet  \u53d1\u9001\u9000\u51fa\u64cd\u4f5c");
                        messageCenter.type = 9;
                        mc.handleMessage(m);
                        break;
                    case 9531:
                        mc = JHDApp.getInstance().getMessageManager();
                        messageCenter = mc.obtainMsg();
                        m = new Message();
                        m.obj = messageCenter;
                        LogUtils.logInfo("getResultForHttpGet  \u53d1\u9001\u9000\u51fa\u64cd\u4f5c");
                        messageCenter.type = 10;
                        mc.handleMessage(m);
                        break;
                }
            }
        };
    }

    /**
     * Uploads one file and blocks until a callback reports the result, returning the stored file
     * name, or an empty string when the upload fails, throws or returns an unreadable body.
     * synchronized keeps concurrent callers from overwriting each other's resultPath and
     * uploadLock, and the calling thread must be one that may block.
     */
    public synchronized String uploadPic(File file, int putType) {
        // A fresh closed lock for each call; block() below waits until one of the three result
        // paths opens it.
        uploadLock = new ConditionVariable();
        LogUtils.logInfo("current thread id==" + Thread.currentThread().getId());
        try {
            OssUploader.getInstance().upload(putType, 1, file.getPath(), new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    LogUtils.logDebug(currentSize+ "onProgress ------------>>>>");
                }
            }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest requet, PutObjectResult result) {
                    try {
                        // The OSS server callback body is a JSON object. The text of its data
                        // field is parsed by Gson into FileData, and its fileName becomes the
                        // result. A malformed body throws and lands in the catch, which yields an
                        // empty string.
                        FileData fd = new Gson().fromJson(new JSONObject(result.getServerCallbackReturnBody()).getString("data"), FileData.class);
                        resultPath = fd.getFileName();
                        // Opening only after the assignment ensures the waiting thread reads the
                        // new resultPath.
                        uploadLock.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultPath = "";
                        uploadLock.open();
                    } finally {
                        LogUtils.logDebug("uploadPic onSuccess" + " resultPath=" + resultPath);
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    LogUtils.logError("uploadPic onFailure");
                    resultPath = "";
                    uploadLock.open();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            resultPath = "";
            uploadLock.open();
        }
        // Waits for whichever of the success, failure or exception paths runs. All three of them
        // open the lock.
        uploadLock.block();
        LogUtils.logInfo("resultPath  ==" + resultPath);
        return resultPath;
    }

    /**
     * 首页轮播中获取
     *
     * @param bannerType
     */
    public String getBannerList(int bannerType) {
        // The signed command value is the banner payload itself, without the rawRequest wrapper
        // the reward calls use, and channel and version come from CommonUtils. Returns the raw
        // response text, or null when there is no network, an HTTP error occurs or building the
        // request throws.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("bannerType", bannerType);
            bizJson.put("channel", CommonUtils.getChannelName());
            bizJson.put("version", CommonUtils.getAppVersionName());
            json.put("command", bizJson);
            String sysParam = buildSysParam("advertisement.banner.selectBannerByChannel", "command",
                    bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 上报广告统计
     *
     * @param infoId 信息ID
     */
    public void reportBannerStatistics(String infoId) {
        // Fire-and-forget: the request runs inside a BackgroundTask so the caller is not blocked.
        // needtip is false, so failures show nothing, and the response text is discarded.
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void runResult() {
                try {
                    JSONObject json = new JSONObject();
                    JSONObject bizJson = new JSONObject();
                    bizJson.put("infoId", infoId);
                    bizJson.put("accountId", LoginManager.getInstance().getUserId());
                    bizJson.put("type", "56");
                    json.put("command", bizJson);
                    String sysParam = buildSysParam("advertisement.banner.reportStatistics", "command",
                            bizJson.toString());
                    sendRequest("POST", json.toString(), sysParam, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.startTask();
    }



    /**
     * 举报申诉
     */
    public String sendBlackAppeal(int complainType, int infoType, String infoId, int infoStatus, String toAid,
                                  String content, String fromAid) {
        // Wraps the appeal fields in rawRequest under command. The string passed for signing is
        // rawJson's own serialization, the same object that is placed under command in the body.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("complainType", complainType);
            bizJson.put("infoType", infoType);
            bizJson.put("infoId", infoId);
            bizJson.put("infoStatus", infoStatus);
            bizJson.put("toAid", toAid);
            bizJson.put("content", content);
            bizJson.put("fromAid", fromAid);
            JSONObject rawJson = new JSONObject();
            rawJson.put("rawRequest", bizJson);
            json.put("command", rawJson);
            String sysParam = buildSysParam("complain.add", "command", rawJson.toString());
            jsonString = sendRequest("POST", json.toString(), sysParam, true);
            LogUtils.logVerbose("sendBlackAppeal json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;

    }

    public String sendReport(Report entity) {
        // Uses the same rawRequest envelope as sendBlackAppeal but builds it with fastjson. The
        // ids are concatenated with an empty string so they travel as JSON strings; a value of 42
        // becomes "42", and a null becomes "null".
        String jsonString = null;
        try {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject rawJson = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject bizJson = new com.alibaba.fastjson.JSONObject();
            bizJson.put("reportType", entity.reportType);
            bizJson.put("infoType", entity.infoType);
            bizJson.put("infoId", entity.infoId + "");
            bizJson.put("content", entity.content);
            bizJson.put("toAid", entity.toAid + "");
            bizJson.put("fromAid", entity.fromAid + "");
            rawJson.put("rawRequest", bizJson);
            json.put("command", rawJson);
            String sysParam = buildSysParam("report.add", "command", rawJson.toString());
            // The five-argument sendRequest sets useFormEncoding, so this POST uses the hand-built
            // body in which bizParam is percent-encoded twice.
            jsonString = sendRequest("POST", json.toString(), sysParam, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 获取的数据的字典
     *
     * @param type
     */
    public String queryDictionary(String type) {
        // Signs through buildSignedParams instead of buildSysParam, so the three fields are signed
        // as separate top-level entries, and bizJson is sent as bizParam with no command wrapper.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("type", type);
            bizJson.put("level", 1);
            bizJson.put("activeState", 1);
            // Mirror of bizJson for signing. A key added to one and not the other would leave the
            // signed set and the sent payload different. In the signed copy the ints become
            // strings, so level 1 is signed as "1".
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", type);
            map.put("level", 1);
            map.put("activeState", 1);
            String sysParam = buildSignedParams("dictionary.queryDictionaryListByTypeAndLevel", map);
            jsonString = sendRequest("GET", bizJson.toString(), sysParam, true);
            LogUtils.logDebug("queryDictionaryListByTypeAndLevel ret =" + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 收藏
     *
     * @param infoId
     */
    public String favorite(String infoId) {
        // Sends a fixed infoType of 52 with the logged-in user's id. If getCurrentUser() returns
        // null, getId throws inside the try, and the method returns null without sending anything.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("infoId", "" + infoId);
            bizJson.put("infoType", 52);
            bizJson.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject rawJson = new JSONObject();
            rawJson.put("rawRequest", bizJson);
            json.put("command", rawJson);
            String sysParam = buildSysParam("community.favorite.favorite", "command", rawJson.toString());
            jsonString = sendRequest("POST", json.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 悬赏信息 - 关注 传入callback
     *
     * @param infoId
     */
    public String follow(String infoId, Callback callback) {
        // Goes through sendRequestAsync, so the request is only enqueued and this method returns
        // null on every path; the response reaches only the given callback. needtip is false, so a
        // missing network is silent.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("infoId", "" + infoId);

            bizJson.put("infoType", 51);

            bizJson.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject rawJson = new JSONObject();
            rawJson.put("rawRequest", bizJson);
            json.put("command", rawJson);
            String sysParam = buildSysParam("community.follow.follow", "command", rawJson.toString());
            jsonString = sendRequestAsync("POST", json.toString(), sysParam, false, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Blocking twin of the callback overload: same payload and API name, but it waits and returns
     * the response text.
     */
    public String follow(String infoId) {
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("infoId", "" + infoId);
            bizJson.put("infoType", 51);

            bizJson.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject rawJson = new JSONObject();
            rawJson.put("rawRequest", bizJson);
            json.put("command", rawJson);
            String sysParam = buildSysParam("community.follow.follow", "command", rawJson.toString());
            jsonString = sendRequest("POST", json.toString(), sysParam, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 提交悬赏信息
     *
     * @param bangInfo
     */
    public String submitReward(BangInfo bangInfo) {
        // Builds the envelope from HashMaps serialized by GsonUtils.toJson3. The signed string is
        // the rawRequest wrapper, and the body wraps that again under command. The five-argument
        // sendRequest selects the hand-encoded POST body, and any exception while reading bangInfo
        // or the user returns null.
        String jsonString = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("title", bangInfo.getTitle());
            params.put("content", bangInfo.getContent());
            params.put("money", bangInfo.getMoney());
            params.put("reward", bangInfo.getReward());
            params.put("endTime", bangInfo.getEnd_time());
            params.put("publicProject", bangInfo.getPublic_project());
            params.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            HashMap<String, Object> json = new HashMap<String, Object>();
            HashMap<String, Object> bizJson = new HashMap<String, Object>();
            bizJson.put("rawRequest", params);
            json.put("command", bizJson);
            String sysParam = buildSysParam("reward.submitReward", "command", GsonUtils.toJson3(bizJson));
            jsonString = sendRequest("POST", GsonUtils.toJson3(json), sysParam, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 发布悬赏信息
     *
     * @param list
     * @param infoId
     */
    public String releaseReward(List<String> list, String infoId) {
        // Sends the uploaded image names under images in list order. A null or empty list still
        // sends an empty array, and the request goes out as a PUT.
        String jsonString = null;
        try {
            com.alibaba.fastjson.JSONObject bizJson = new com.alibaba.fastjson.JSONObject();
            JSONArray imgArray = new JSONArray();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    imgArray.add(i, list.get(i));
                    LogUtils.logVerbose("imageInfoi i:" + list.get(i));
                }
            }
            bizJson.put("images", imgArray);
            bizJson.put("rewardId", "" + infoId);
            bizJson.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject rawJson = new com.alibaba.fastjson.JSONObject();
            rawJson.put("rawRequest", bizJson);
            json.put("command", rawJson);
            // Signing uses fastjson output with SortField, while the body below is built with
            // json.toString(). Both of them serialize the same rawJson.
            String sysParam = buildSysParam("reward.releaseReward", "command",
                    com.alibaba.fastjson.JSONObject.toJSONString(rawJson, SerializerFeature.SortField));
            // PUT sends bizParam and sysParam as a single-encoded form body with explicit form
            // content headers.
            jsonString = sendRequest("PUT", json.toString(), sysParam, true);
            LogUtils.logVerbose("rawRequest:"
                    + com.alibaba.fastjson.JSONObject.toJSONString(rawJson, SerializerFeature.SortField));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * valueMap is used as the API name, so the caller chooses the endpoint. needtip is false, so
     * failures stay silent, and the fifth argument turns on the hand-encoded POST body.
     */
    public String sendRewardMessage(String valueMap, String rewardId, String message) {
        String jsonString = null;
        try {

            HashMap<String, Object> json = new HashMap<String, Object>();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("rewardId", "" + rewardId);
            params.put("message", message);
            params.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            HashMap<String, Object> bizJson = new HashMap<String, Object>();
            bizJson.put("rawRequest", params);
            json.put("command", bizJson);
            String sysParam = buildSysParam(valueMap, "command", GsonUtils.toJson3(bizJson));
            jsonString = sendRequest("POST", GsonUtils.toJson3(json), sysParam, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 查询悬赏信息通过详情
     *
     * @param rewardId
     */
    public String queryRewardInfo(String valueMap, String rewardId) {
        // valueMap again serves as the API name. rewardId is concatenated into a string, so a null
        // id is sent as the text "null".
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("rewardId", "" + rewardId);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            LogUtils.logVerbose("bizJson json -> " + rawRequest);
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam(valueMap, "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
            LogUtils.logVerbose("queryRewardInfo json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 获取悬赏榜
     */
    public String queryRewardRank() {
        // Only the logged-in user's id goes in rawRequest. The result is the raw response text, or
        // null when no response was read.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam("rewardApply.queryRewardRank", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
            LogUtils.logVerbose("queryRewardInfoList json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Unlike the reward calls, the fields sit directly under command with no rawRequest wrapper.
     * valueMap is the API name, since is sent as given, and limit and bizType stay numbers.
     */
    public String queryBizList(String valueMap, String since, int limit, String destId, int type) {
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject primaryiZe = new JSONObject();
            primaryiZe.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            primaryiZe.put("destId", destId);
            primaryiZe.put("since", since);
            primaryiZe.put("limit", limit);
            primaryiZe.put("bizType", type);
            json.put("command", primaryiZe);
            String sysParam = buildSysParam(valueMap, "command", primaryiZe.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 获取悬赏信息列表
     *
     * @param lastInfoId 上一次显示的最后一条数据的id
     * @param pageSize
     */
    public String queryRewardInfoList(String valueMap, String lastInfoId, int pageSize) {
        // A lastInfoId of "0" marks the first page, and only the first page is cached, under the
        // API name passed in valueMap.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("lastInfoId", "" + lastInfoId);
            rawRequest.put("pageSize", pageSize);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam(valueMap, "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
            LogUtils.logVerbose("queryRewardInfoList json -> " + jsonString);
            // First page: a fresh response overwrites the stored copy, and when no response
            // arrives the stored copy is returned instead, or null if none was saved. A null
            // lastInfoId makes equals throw into the catch, so a fresh response is returned
            // uncached and a missing one gives null.
            if (jsonString != null && lastInfoId.equals("0")) {
                PreferenceHelper.putValue(context, valueMap, jsonString);
            } else if (jsonString == null && lastInfoId.equals("0")) {

                jsonString = (String) PreferenceHelper.getValue(context, valueMap, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * rewardId goes in as given rather than concatenated, so org.json drops a null id from
     * rawRequest instead of sending "null".
     */
    public String getTaskDetail(String rewardId) {
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("rewardId", rewardId);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam("rewardTask.queryRewardTaskList", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
            LogUtils.logVerbose("getTaskDetail json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 结束悬赏接口
     *
     * @param rewardId
     */
    public String closeReward(String rewardId) {
        // Closes the reward with a PUT. As in getTaskDetail, a null rewardId is dropped from the
        // payload rather than sent.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("rewardId", rewardId);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam("reward.closeReward", "command", bizJson.toString());
            jsonString = sendRequest("PUT", json.toString(), sysParam, true);
            LogUtils.logVerbose("sendCloseBang json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 悬赏操作接口（发布方或申请方）
     *
     * @param sendCloseBang 操作类型
     */
    public String sendBangOperate(int sendCloseBang, String infoId, boolean isEnd) {
        // isEnd chooses the endpoint: true sends to rewardApply.releaseOperate and false to
        // rewardApply.applicantOperate. The operation code in sendCloseBang is sent unchanged as
        // type.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("type", sendCloseBang);
            rawRequest.put("rewardId", infoId);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam(isEnd ? "rewardApply.releaseOperate" : "rewardApply.applicantOperate",
                    "command", bizJson.toString());
            jsonString = sendRequest("PUT", json.toString(), sysParam, true);
            LogUtils.logVerbose("sendBangOperate json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Sends a fixed infoType of 54. infoId goes in as given, so org.json drops a null id.
     */
    public String praise(String infoId) {
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("infoId", infoId);
            rawRequest.put("infoType", 54);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);

            String sysParam = buildSysParam("community.praise.praise", "command", bizJson.toString());
            jsonString = sendRequest("POST", json.toString(), sysParam, true);
            LogUtils.logVerbose("sendApplyPraise json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Pages a reward's applicants. rewardId goes in as given, while the cursor is concatenated, so
     * a null cursor is sent as "null".
     */
    public String getApplyList(String infoId, String idLastInfo, int pageSize) {
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("rewardId", infoId);
            rawRequest.put("lastInfoId", "" + idLastInfo);
            rawRequest.put("pageSize", pageSize);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam("rewardApply.queryApplyList", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
            LogUtils.logVerbose("getApplyList json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * applyAccount carries the applicant being accepted, while accountId is the logged-in user;
     * the call is sent as a PUT.
     */
    public String agreeApply(String infoId, String accountId) {
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("rewardId", infoId);
            rawRequest.put("applyAccount", accountId);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam("rewardApply.agreeApply", "command", bizJson.toString());
            jsonString = sendRequest("PUT", json.toString(), sysParam, true);
            LogUtils.logVerbose("sendApplyThrough json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 我的任务列表
     *
     * @param lastInfo
     * @param pageSize
     * @param isPublisher
     */
    public String getTaskList(String lastInfo, int pageSize, int isPublisher) {
        // isPublisher is sent as type and also forms part of the cache key, so each type value is
        // cached separately; a value of 1 is stored under "rewardTask.queryMyTaskList#1".
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("lastInfoId", "" + lastInfo);
            rawRequest.put("pageSize", pageSize);
            rawRequest.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            rawRequest.put("type", isPublisher);
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);
            String sysParam = buildSysParam("rewardTask.queryMyTaskList", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
            LogUtils.logVerbose("getTaskList json -> " + jsonString);
            // Same first-page rule as queryRewardInfoList: a "0" cursor stores a fresh response,
            // or returns the stored copy when no response arrived.
            if (jsonString != null && lastInfo.equals("0")) {
                PreferenceHelper.putValue(context, "rewardTask.queryMyTaskList" + "#" + isPublisher, jsonString);
            } else if (jsonString == null && lastInfo.equals("0")) {
                jsonString = (String) PreferenceHelper.getValue(context, "rewardTask.queryMyTaskList" + "#" + isPublisher, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 发表评论
     *
     * @param comment
     */
    public String sendComment(BangComment comment) {
        // Fields sit directly under command with no rawRequest wrapper, and infoType is always the
        // string "52" whatever the comment holds. A comment whose getDst_user() is null throws on
        // getId, so the method returns null without sending.
        String jsonString = null;
        try {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();

            com.alibaba.fastjson.JSONObject bizJson = new com.alibaba.fastjson.JSONObject();
            bizJson.put("parentId", "" + comment.getParent_id());
            bizJson.put("content", comment.getContent());
            bizJson.put("fromAid", "" + LoginManager.getInstance().getCurrentUser().getId());
            bizJson.put("infoId", "" + comment.getInfo_id());
            bizJson.put("commentType", comment.getFtype());
            bizJson.put("infoType", "52");
            bizJson.put("toAid", "" + comment.getDst_user().getId());
            json.put("command", bizJson);
            String sysParam = buildSysParam("community.comment.add", "command", bizJson.toString());
            // The fifth argument selects the hand-encoded POST body, in which bizParam is
            // percent-encoded twice.
            jsonString = sendRequest("POST", json.toString(), sysParam, true, true);
            LogUtils.logVerbose("sendComment json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 发表评论（使用评论自带的信息类型）
     *
     * @param comment
     */
    public String sendCommentWithType(BangComment comment) {
        // Identical to sendComment except that infoType comes from the comment itself.
        String jsonString = null;
        try {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();

            com.alibaba.fastjson.JSONObject bizJson = new com.alibaba.fastjson.JSONObject();
            bizJson.put("parentId", "" + comment.getParent_id());
            bizJson.put("content", comment.getContent());
            bizJson.put("fromAid", "" + LoginManager.getInstance().getCurrentUser().getId());
            bizJson.put("infoId", "" + comment.getInfo_id());
            bizJson.put("commentType", comment.getFtype());
            bizJson.put("infoType", comment.getInfoType());
            bizJson.put("toAid", "" + comment.getDst_user().getId());
            json.put("command", bizJson);
            String sysParam = buildSysParam("community.comment.add", "command", bizJson.toString());
            jsonString = sendRequest("POST", json.toString(), sysParam, true, true);
            LogUtils.logVerbose("sendComment json -> " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 获取某用户的评论(from _ aid)
     *
     * @param type
     * @param lastInfoId
     * @param pageSize
     */
    public String getUserComments(int type, String infoId, String lastInfoId, int pageSize) {
        // The infoId parameter is sent as accountId, type is converted to a string, and lastInfoId
        // becomes the since cursor.
        String jsonString = null;
        try {
            JSONObject send = new JSONObject();

            JSONObject bizJson = new JSONObject();
            bizJson.put("type", type + "");
            bizJson.put("accountId", infoId);
            bizJson.put("limit", pageSize);
            bizJson.put("since", lastInfoId);
            JSONObject local = new JSONObject();
            send.put("command", bizJson);
            String sysParam = buildSysParam("mq.user.comment.page", "command", bizJson.toString());
            jsonString = sendRequest("GET", send.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 获取具体评论列表
     *
     * @param infoType
     * @param info_id
     * @param lastInfoId
     * @param pageSize
     */
    public String getComments(int infoType, String info_id, String lastInfoId, int pageSize) {
        // infoType is sent as a string, so 52 becomes "52", while limit stays a number.
        String jsonString = null;
        try {
            JSONObject send = new JSONObject();

            JSONObject bizJson = new JSONObject();
            bizJson.put("infoType", infoType + "");
            bizJson.put("infoId", info_id);
            bizJson.put("limit", pageSize);
            bizJson.put("since", lastInfoId);
            JSONObject local = new JSONObject();
            send.put("command", bizJson);

            String sysParam = buildSysParam("mq.comment.page", "command", bizJson.toString());
            jsonString = sendRequest("GET", send.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    public String insertArticle(ArticleInfo info) {
        // A null info skips everything and returns null without any network call.
        String jsonString = null;
        if (info != null) {
            try {
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                JSONArray array = new JSONArray();
                JSONArray listArray = new JSONArray();
                if (info.getTagIds() != null && info.getTagIds().size() > 0) {
                    for (String s : info.getTagIds()) {
                        array.add(s);
                    }
                }
                object.put("tagId", array);

                if (info.getContentList() != null && info.getContentList().size() > 0) {
                    // RichEditItemData objects are added as they are, and fastjson serializes them
                    // together with the rest of the command.
                    for (RichEditItemData data : info.getContentList()) {
                        listArray.add(data);
                    }
                }
                object.put("contentCommandDTO", listArray);

                object.put("title", info.getTitle());
                object.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
                object.put("channel", "1");

                json.put("command", object);
                // The signed string is fastjson output with SortField, while the body below uses
                // json.toString(); both serialize the same object.
                String sysParam = buildSysParam("reward.article.insertArticleInfo", "command",
                        com.alibaba.fastjson.JSONObject.toJSONString(object, SerializerFeature.SortField));
                // needtip is false, so failures stay silent, and the fifth argument selects the
                // hand-encoded POST body.
                jsonString = sendRequest("POST", json.toString(), sysParam, false, true);

                LogUtils.logVerbose("rawRequest:"
                        + com.alibaba.fastjson.JSONObject.toJSONString(object, SerializerFeature.SortField));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonString;
    }

    /**
     * Blocking call; a POST built through this overload uses the FormEncodingBuilder body, where
     * each value is encoded once.
     */
    public String sendRequest(String mode, String bizJson, String sysParam, boolean needtip) {
        return executeRequest(mode, bizJson, sysParam, needtip, false, null, false);
    }

    /**
     * The fifth argument reaches executeRequest as useFormEncoding, so true switches POST to the
     * hand-encoded body. It does not change the URL, which is getBaseUrl() for every mode.
     */
    public String sendRequest(String mode, String bizJson, String sysParam, boolean needtip, boolean useBaseUrl) {
        return executeRequest(mode, bizJson, sysParam, needtip, false, null, useBaseUrl);
    }

    /**
     * Enqueues instead of waiting. The return value is null on every path because no body is read
     * here.
     */
    public String sendRequestAsync(String mode, String bizJson, String sysParam, boolean needtip, Callback callback) {
        return executeRequest(mode, bizJson, sysParam, needtip, true, callback, false);
    }

    /**
     * Returns the body text of a successful synchronous request, whether or not the server's own
     * success flag is set. Returns null when there is no network or no sysParam, when the request
     * is enqueued or no request was built, or when the HTTP status is not 2xx or an I/O error
     * occurs. Error codes are posted to the handler only when needtip is true.
     */
    public String executeRequest(String mode, String bizJson, String sysParam, boolean needtip, boolean isAsync,
                                 Callback callback, boolean useFormEncoding) {
        // Offline: optionally posts 9526 and then returns null without attempting the call.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (needtip) {
                handler.sendEmptyMessage(9526);

            }
        } else {
            // A null sysParam skips the request entirely and falls through to return null.
            if (sysParam != null) {
                String jsonstring = null;
                LogUtils.logVerbose(mode + ":" + bizJson);
                try {
                    String url = null;
                    Request request = null;
                    int requstType = -1;
                    // Maps the mode string to a small code first. Codes with no case in the next
                    // switch build no request, so request stays null and nothing is sent.
                    switch (mode) {
                        case "GET":
                            requstType = 0;
                            break;
                        case "POST":
                            requstType = 1;
                            break;
                        case "PUT":
                            requstType = 2;
                            break;
                        case "DELETE":
                            requstType = 3;
                            break;
                    }
                    switch (requstType) {
                        case 0:
                            // GET puts both strings into the query string through buildUrl, each
                            // URL-encoded once.
                            url = buildUrl(bizJson, sysParam);
                            request = new Request.Builder().url(url).build();
                            break;
                        case 1:
                            url = getBaseUrl();
                            RequestBody requestBody;
                            // Hand-built body: sysParam is percent-encoded once and bizJson twice.
                            // For example, a { in bizJson becomes %7B and then %257B in the body.
                            if (useFormEncoding) {
                                String contentParam = String.format("sysParam=%s&bizParam=%s", Uri.encode(sysParam),
                                        Uri.encode(Uri.encode(bizJson)));
                                Uri.encode(contentParam, "UTF-8");
                                requestBody = RequestBody.create(FORM_TYPE, contentParam);
                            } else {
                                // Default POST body: FormEncodingBuilder encodes each of the two
                                // values once.
                                requestBody = new FormEncodingBuilder().add("bizParam", bizJson).add("sysParam", sysParam)
                                        .build();
                            }
                            request = new Request.Builder().url(url).post(requestBody).build();
                            break;
                        case 2:
                            url = getBaseUrl();
                            RequestBody putBody = new FormEncodingBuilder().add("bizParam", bizJson)
                                    .add("sysParam", sysParam).build();
                            // PUT uses the same single-encoded form body as the default POST and
                            // sets the form content headers explicitly.
                            request = new Request.Builder().header("enctype", "application/x-www-form-urlencoded")
                                    .header("Content-Type", "application/x-www-form-urlencoded").url(url).put(putBody)
                                    .build();
                            break;
                    }

                    Response res = null;
                    if (request != null) {
                        // Async requests are only enqueued. jsonstring stays null, so the method
                        // returns null, and only the optional callback sees the response.
                        if (isAsync) {
                            if (callback == null) {
                                HttpClient2.enqueue(request);
                            } else {
                                HttpClient2.enqueueWithCallback(request, callback);
                            }
                        } else {
                            // Blocks until HttpClient2 returns. A non-2xx status is turned into an
                            // IOException so it takes the I/O path below and yields null; a null
                            // response leaves jsonstring null without throwing.
                            res = HttpClient2.execute(request);
                            if (res != null && res.isSuccessful()) {
                                jsonstring = "" + res.body().string();
                                LogUtils.logVerbose(jsonstring);
                            } else {
                                if (res != null) {
                                    throw new IOException("Unexpected code " + res.code());
                                }
                            }
                        }
                    }

                    // Parsing into a JSONObject first makes a non-JSON body raise JSONException,
                    // which is caught below while the already-read text is still returned.
                    if (jsonstring != null) {
                        JSONObject jsonObject = new JSONObject(jsonstring);
                        Result_Http_Entity entity = null;
                        Gson gson = new Gson();
                        entity = gson.fromJson(jsonstring, Result_Http_Entity.class);
                        // A well-formed response whose success flag is false still returns its
                        // text. The flag only adds a 9528 message carrying the server's msg when
                        // needtip is true.
                        if (!entity.isSuccess()) {
                            if (needtip) {
                                Message message = new Message();
                                message.what = 9528;
                                message.obj = entity.getMsg();
                                handler.sendMessage(message);
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    if (e != null) {
                        LogUtils.logVerbose(e.getMessage());
                        if (needtip) {
                            handler.sendEmptyMessage(9527);
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    if (e != null) {
                        LogUtils.logVerbose(e.getMessage());
                        if (needtip) {
                            handler.sendEmptyMessage(9527);
                        }
                    }
                } catch (ClientProtocolException e) {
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
                LogUtils.logVerbose(jsonstring);
                return jsonstring;
            }
        }
        return null;
    }

    /**
     * 生成sysparam系统参数json串
     *
     * @param apiName  API的名称
     * @param bizKey   业务参数的keyName 如 command
     * @param bizJson  业务参数的json串
     */
    public String buildSysParam(String apiName, String bizKey, String bizJson) {
        // Returns a JSON string of the six system fields plus sign. The business payload is signed
        // but not included here, so the same bizJson string must also travel as bizParam. The
        // TreeMap sorts keys before signing: with bizKey "command" the order is apiName, appKey,
        // command, format, session, timestamp, v.
        TreeMap<String, String> sysParams = new TreeMap<String, String>();

        JSONObject json = new JSONObject();
        try {
            // Local clock in milliseconds; buildSignedParams uses JHDApp.getServerTime() instead.
            String suffix = String.valueOf(System.currentTimeMillis());
            json.put("apiName", apiName);
            json.put("appKey", "YOUR_APP_KEY");
            json.put("timestamp", suffix);
            json.put("format", "json");
            json.put("v", "1.0.0");
            json.put("session", "1");
            // A null key or payload just leaves the business entry out of the signature.
            if (bizKey != null && bizJson != null) {
                sysParams.put(bizKey, bizJson);
            }
            // System entries are put after the business one, so a bizKey equal to one of these
            // names is overwritten by the system value.
            sysParams.put("session", "1");
            sysParams.put("apiName", apiName);
            sysParams.put("appKey", "YOUR_APP_KEY");
            sysParams.put("timestamp", suffix);
            sysParams.put("format", "json");
            sysParams.put("v", "1.0.0");
            List<String> ignoreParams = new ArrayList<String>();
            ignoreParams.add("sign");
            String sign = SignUtils.sign(sysParams, ignoreParams, "YOUR_APP_SECRET", true);
            LogUtils.logVerbose("sign===" + sign);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 构建请求签名参数
     *
     * @param apiName API的名称
     * @param map     参数的HashMap
     * @return 返回的签名字符串
     */

    public static String buildSignedParams(String apiName, HashMap<String, Object> map) {
        // Static variant that signs each business field as its own top-level entry instead of one
        // serialized payload. Values are flattened with String.valueOf, so 1 becomes "1" and a
        // null becomes "null". Callers send the matching fields as bizParam with no command
        // wrapper.
        TreeMap<String, String> sysParams = new TreeMap<String, String>();

        JSONObject json = new JSONObject();
        try {
            // Server-synchronized time from JHDApp rather than the device clock.
            String timestamp = String.valueOf(JHDApp.getServerTime());
            json.put("apiName", apiName);
            json.put("appKey", "YOUR_APP_KEY");
            json.put("timestamp", timestamp);
            json.put("format", "json");
            json.put("v", "1.0.0");
            json.put("session", "1");
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    sysParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // As in buildSysParam, a map key equal to one of these system names is overwritten
            // here.
            sysParams.put("session", "1");
            sysParams.put("apiName", apiName);
            sysParams.put("appKey", "YOUR_APP_KEY");
            sysParams.put("timestamp", timestamp);
            sysParams.put("format", "json");
            sysParams.put("v", "1.0.0");
            List<String> ignoreParams = new ArrayList<String>();
            ignoreParams.add("sign");
            json.put("sign", SignUtils.sign(sysParams, ignoreParams, "YOUR_APP_SECRET", true));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logVerbose(e.getMessage());
        }
        return json.toString();
    }

    /**
     * Every mode targets this single endpoint; the API called is chosen by apiName inside
     * sysParam.
     */
    public String getBaseUrl() {
        return Constants.url("https://" + Constants.API_HOST);
    }

    /**
     * Appends ?sysParam=… and then &bizParam=…, each URL-encoded as UTF-8, so {"a":1} becomes
     * %7B%22a%22%3A1%7D. A null bizJson sends the literal text null; a null sysParam would start
     * the query with &, but executeRequest only calls this when sysParam is non-null.
     */
    public String buildUrl(String bizJson, String sysParam) {
        String urlValue = getBaseUrl();
        try {
            if (sysParam != null) {
                urlValue += "?sysParam=" + URLEncoder.encode(sysParam, "utf-8");
            }
            if (bizJson != null) {
                urlValue += "&bizParam=" + URLEncoder.encode(bizJson, "utf-8");
            } else {
                urlValue += "&bizParam=" + "null";
            }
        } catch (Exception e) {
            LogUtils.logVerbose("GetDataImpl:url:" + e.getMessage());
            e.printStackTrace();
        }
        LogUtils.logVerbose("GetDataImpl:url -> " + urlValue);
        return urlValue;
    }

    /**
     * 查询用户个人中心明细
     *
     * @param accountId 查询的用户ID
     * @return 返回的详情信息JSON串
     */
    public String queryUserDetail(String accountId) {
        // accountId is the logged-in user and destId the account passed in. Both appear in bizJson
        // and, through the map, in the signature.
        String jsonString = null;
        try {
            String customerId = LoginManager.getInstance().getCurrentUser().getId();

            JSONObject bizJson = new JSONObject();
            bizJson.put("accountId", customerId);
            bizJson.put("destId", accountId);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("accountId", customerId);
            map.put("destId", accountId);

            String sysParam = buildSignedParams("mq.user.detail.query", map);

            jsonString = sendRequest("GET", bizJson.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 查询个人发布的帖子列表
     *
     * @param score
     * @param limit
     */
    public String queryMyArticle(String score, int limit) {
        // score is the paging cursor, sent as lastInfoId. query is sent as an empty string on
        // every call.
        String jsonString = null;
        try {
            JSONObject bizJson = new JSONObject();

            bizJson.put("query", "");
            bizJson.put("lastInfoId", score);
            bizJson.put("pageSize", limit);
            bizJson.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            JSONObject json = new JSONObject();
            json.put("command", bizJson);

            String sysParam = buildSysParam("mq.article.queryMyArticle", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public String queryArticleAndReward(String accountId, String score, int limit) {
        // Unlike most calls here, the account comes from the parameter instead of the logged-in
        // user, and a null accountId is dropped from the payload by org.json.
        String jsonString = null;
        try {
            JSONObject bizJson = new JSONObject();

            bizJson.put("lastInfoId", score);
            bizJson.put("pageSize", limit);
            bizJson.put("accountId", accountId);
            JSONObject json = new JSONObject();
            json.put("command", bizJson);

            String sysParam = buildSysParam("reward.article.queryArticleAndReward", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public String queryDynamicPage(String destId, String since, int limit) {
        // Cursor paging with since and limit. accountId is the logged-in user and destId is the
        // target account passed in.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();

            JSONObject bizJson = new JSONObject();
            bizJson.put("since", since);
            bizJson.put("limit", limit);
            bizJson.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            bizJson.put("destId", destId);
            json.put("command", bizJson);
            String sysParam = buildSysParam("mq.user.dynamic.page", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    public String queryArticlePraiseRecord(String lastInfoId, int pageSize) {
        // Cursor paging over the logged-in user's praise records. A null lastInfoId is dropped
        // from the payload rather than sent.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("lastInfoId", lastInfoId);
            bizJson.put("pageSize", pageSize);
            bizJson.put("accountId", "" + LoginManager.getInstance().getCurrentUser().getId());
            json.put("command", bizJson);
            String sysParam = buildSysParam("reward.article.queryMyArticlePraiseRecord", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    public String queryAccount() {
        // Signs a single accountId field with buildSignedParams and sends it as bizParam with no
        // command wrapper.
        String jsonString = null;
        try {
            String accountId = LoginManager.getInstance().getCurrentUser().getId();

            JSONObject bizJson = new JSONObject();
            bizJson.put("accountId", accountId);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("accountId", accountId);

            String sysParam = buildSignedParams("finance.acccount.query", map);

            jsonString = sendRequest("GET", bizJson.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public String queryTradeList(int pageSize, int currentPage) {
        // Page-number paging, unlike the cursor calls: currentPage and pageSize sit in rawRequest,
        // and the account filter is nested one level deeper under condition.
        String jsonString = null;
        try {
            JSONObject content = new JSONObject();
            content.put("accountId", LoginManager.getInstance().getCurrentUser().getId());

            JSONObject json = new JSONObject();
            JSONObject rawRequest = new JSONObject();
            rawRequest.put("currentPage", currentPage);
            rawRequest.put("pageSize", pageSize);
            rawRequest.put("condition", content);
            JSONObject bizJson = new JSONObject();
            bizJson.put("rawRequest", rawRequest);
            json.put("command", bizJson);

            String sysParam = buildSysParam("finance.trade.page", "command", bizJson.toString());
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 得到用户的统计信息
     */
    public String getUserCount() {
        // needtip is false, so no network, timeout or server-failure message is shown for this
        // call.
        String jsonString = null;
        try {
            String accountId = LoginManager.getInstance().getCurrentUser().getId();
            JSONObject bizJson = new JSONObject();
            bizJson.put("accountId", accountId);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("accountId", accountId);
            String sysParam = buildSignedParams("mq.user.count.get", map);
            jsonString = sendRequest("GET", bizJson.toString(), sysParam, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 发现页面内容
     *
     * @param lastInfoId 上一次最近的帖子ID
     * @param pageSize 大小
     * @param queryString 查询的字符串
     */
    public String discoverySearch(String lastInfoId, int pageSize, String queryString) {
        // The search text goes in as query next to the lastInfoId cursor. A null queryString or
        // cursor is dropped from the payload by org.json.
        String jsonString = null;
        try {
            String accountId = LoginManager.getInstance().getCurrentUser().getId();
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("lastInfoId", lastInfoId);

            bizJson.put("accountId", accountId);
            bizJson.put("pageSize", pageSize);
            bizJson.put("query", queryString);

            json.put("command", bizJson);
            String sysParam = buildSysParam("reward.article.discoverySearch", "command", bizJson.toString());
            LogUtils.logDebug("dev sysParam = " + sysParam + "    bussinessJson=");
            jsonString = sendRequest("GET", json.toString(), sysParam, true);
            LogUtils.logDebug("dev GetBangList ret:" + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 检查版本升级
     */
    public String getUpdateVersion() {
        // Sends the installed version name and channel from CommonUtils together with a fixed
        // deviceType string.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject bizJson = new JSONObject();
            bizJson.put("deviceType", "11");
            bizJson.put("versionName", CommonUtils.getAppVersionName());
            bizJson.put("channelNo", CommonUtils.getChannelName());
            json.put("command", bizJson);
            String sysParam = buildSysParam("device.appVersion.queryUpdateVersion", "command", bizJson.toString());

            jsonString = sendRequest("GET", json.toString(), sysParam, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 请求离线消息
     */
    public String getOfflineMessages() {
        // Signs the single user field with buildSignedParams and sends it through the shared
        // instance from getInstance. needtip is false, so failures stay silent and null is
        // returned.
        String jsonRet = null;
        try {
            String accountId = LoginManager.getInstance().getCurrentUser().getId();
            JSONObject bizJson = new JSONObject();
            bizJson.put("user", accountId);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("user", accountId);
            String sysParam = ServerApi.buildSignedParams("mq.messageOffline.query", map);

            jsonRet = ServerApi.getInstance(JHDApp.getAppContext()).sendRequest("GET", bizJson.toString(), sysParam, false);

            LogUtils.logDebug("dev offline msg = " + jsonRet);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonRet;
    }

}
