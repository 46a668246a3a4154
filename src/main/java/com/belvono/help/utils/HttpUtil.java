/*
 * Wraps one shared xUtils HttpUtils client in a lazily created singleton and maps the app's own
 * request-type enum onto xUtils HTTP methods. Each send first checks connectivity through
 * getNetType using the application context and logs an error when there is no usable network. It
 * then hands the URL, parameters and callback to the shared client. getNetType can also be called
 * on its own with any Context.
 */
package com.belvono.help.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.http.HttpConstants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Http请求封装
 */
public class HttpUtil {

    /**
     * Static client, built once by the private constructor; every send goes through it.
     */
    private static HttpUtils httpUtils;
    private static volatile HttpUtil instance = null;

    public static HttpUtil getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance, and the second check inside the lock stops two racing threads from each
        // constructing one.
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }

        return instance;
    }

    private HttpUtil() {
        httpUtils = new HttpUtils();
        httpUtils.configHttpCacheSize(0);
        httpUtils.configRequestRetryCount(0);
        httpUtils.configSoTimeout(30000);
        // Pool size scales with cores, so 4 cores give 4 * 3 = 12 threads; cache size and retry
        // count of 0 mean no response caching and no retries.
        httpUtils.configRequestThreadPoolSize(Runtime.getRuntime().availableProcessors() * 3);
    }

    /**
     * 发送http请求
     *
     * @param httpRequestType 请求方式
     * @param url 请求地址
     * @param requestParams 请求参数
     * @param callback 回调
     */
    public void send(HttpConstants.HttpRequestType httpRequestType, String url,
                     RequestParams requestParams, RequestCallBack<String> callback) {
        // Only logs when offline; its result is not used, so the request is still sent.
        checkNetType();
        HttpMethod httpMethod = null;
        if (httpRequestType == HttpConstants.HttpRequestType.post) {
            httpMethod = HttpMethod.POST;
        } else if (httpRequestType == HttpConstants.HttpRequestType.put) {
            httpMethod = HttpMethod.PUT;
        } else if (httpRequestType == HttpConstants.HttpRequestType.delete) {
            httpMethod = HttpMethod.DELETE;
        } else if (httpRequestType == HttpConstants.HttpRequestType.get) {
            httpMethod = HttpMethod.GET;
        }

        httpUtils.send(httpMethod, url, requestParams, callback);
    }

    public enum NetType {
        wifi, CMNET, CMWAP, noneNet
    }

    /**
     * 获取网络状态
     */
    public static NetType getNetType(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return NetType.noneNet;
        }
        int nType = activeNetInfo.getType();
        // Mobile links are split by APN: extra info equal to cmnet, ignoring case, gives CMNET,
        // and anything else, including null extra info, gives CMWAP.
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            if (CMNET_APN.equalsIgnoreCase(activeNetInfo.getExtraInfo())) {
                return NetType.CMNET;
            } else {
                return NetType.CMWAP;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            return NetType.wifi;
        }
        // Connected network types other than mobile and wifi also report noneNet.
        return NetType.noneNet;
    }

    /**
     * 检查手机网络状态，无网络时记录错误
     *
     * @return 手机网络状态
     */
    public NetType checkNetType() {
        NetType netType = getNetType(JHDApp.getAppContext());
        if (netType == NetType.noneNet) {
            LogUtils.logError(""
                + JHDApp.getAppContext().getResources().getString(R.string.network_error));
        }
        return netType;
    }

    static final String CMNET_APN = "cmnet";
}
