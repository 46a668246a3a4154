/*
 * Uploads a local file to OSS in two steps, using one shared instance. upload checks the path,
 * records the callbacks and path in fields, and sends a token request describing the file. The
 * HTTP reply arrives in onSuccess or onFailure. On a good reply, startUpload builds an STS-backed
 * client and putObject sends the file asynchronously with the stored callbacks. Because the
 * callbacks and path are held in fields, each upload call replaces the values that the next token
 * reply will use.
 */
package com.belvono.help.module.common;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.beans.FileData;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.FileAppTokenRequest;
import com.belvono.help.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OssUploader implements HttpCallback {

    private OssUploader() {

    }

    /**
     * Eagerly created single instance; the constructor is private, so getInstance is the only way
     * to reach it.
     */
    private static OssUploader instance = new OssUploader();

    //上传之前获取token权限认证的请求
    FileAppTokenRequest uploadRequest;

    public static OssUploader getInstance() {
        return instance;
    }

    /**
     * 上传文件
     *
     * @param businessId 业务id
     * @param fileType   上传文件类型
     * @param filePath   上传文件地址
     */
    public void upload(final int businessId, final int fileType, String filePath,
                       OSSProgressCallback<PutObjectRequest> progressCallback,
                       OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // An empty path or a file that does not exist is rejected with NullPointerException before
        // any request is made.
        if (TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()) {
            throw new NullPointerException();
        }
        this.completedCallback = completedCallback;
        this.progressCallback = progressCallback;
        this.filePath = filePath;
        FileData f = new FileData();
        //获取上传token权限认证业务请求 参数封装
        f.setFileType(fileType);
        //文件名称
        String fileNames[] = filePath.split("/");
        String name = fileNames[fileNames.length - 1];
        f.setFileName(name);
        //业务id
        f.setBusinessId(businessId);
        // The same fixed app id goes with every token request.
        f.setAppId(appId);
        // The token request reports back to this object, so the reply is handled in onSuccess or
        // onFailure.
        uploadRequest = new FileAppTokenRequest(this, f);
        uploadRequest.send(FileAppTokenRequest.requestType);
    }

    OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback;
    OSSProgressCallback<PutObjectRequest> progressCallback;
    String filePath;

    /**
     * 开始上传
     *
     * @param data
     * @param filePath
     */
    private void startUpload(FileData data, String filePath) {

        String ak = data.getAccessKeyId();
        String sk = data.getAccessKeySecret();
        String token = data.getSecurityToken();
        String expiration = data.getExpiration();
        // The temporary credentials, security token and expiration from the token reply are
        // wrapped for the OSS client.
        StsCredentialProvider p = new StsCredentialProvider(ak, sk, token, expiration);
        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket timeouts are 30 seconds each, concurrency is twice the core count
        // (16 on an 8-core device), and failed requests are retried up to 2 times.
        conf.setConnectionTimeout(30 * 1000);
        conf.setSocketTimeout(30 * 1000);
        conf.setMaxConcurrentRequest(Runtime.getRuntime().availableProcessors() * 2);
        conf.setMaxErrorRetry(2);
        OSSLog.enableLog();
        OSSClient client = new OSSClient(JHDApp.getInstance().getContext(), data.getEndpoint(), p, conf);
        putObject(client, data, filePath);
    }

    private void putObject(OSS client, FileData data, String filePath) {
        // The bucket and object key come from the server's reply, not from the local file name.
        PutObjectRequest putObjectRequest = new PutObjectRequest(data.getBucket(), data.getObjectKey(), filePath);
        //设置回调参数
        if (data.getCallBack() != null) {
            // Server callback settings and custom variables are attached only when the reply
            // contained those objects.
            putObjectRequest.setCallbackParam(toMap(data.getCallBack()));
        }
        //设置自定义参数
        if (data.getParams() != null) {
            putObjectRequest.setCallbackVars(toMap(data.getParams()));
        }
        //设置上传进度回调
        putObjectRequest.setProgressCallback(progressCallback);
        // 异步上传
        client.asyncPutObject(putObjectRequest, completedCallback);
    }


    /**
     * Turns a JSON object into a string map; each value goes through optString, so {"size":1}
     * becomes "size" → "1".
     */
    private Map<String, String> toMap(JSONObject jsonObject) {
        Map<String, String> callbackMap = new HashMap<>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            String value = jsonObject.optString(key);
            callbackMap.put(key, value);
        }
        return callbackMap;
    }

    private String appId = "MQ-Android";


    //以下为响应token的处理
    @Override
    public void onSuccess(ResponseInfo<String> response) {
        Gson g = new Gson();
        try {
            // The upload starts only when code is "200" and success is true; any other token reply
            // ends the upload as failed, so a caller waiting on the completed callback returns.
            if (g.fromJson(response.result, Result_Http_Entity.class).getCode().equals("200")) {
                // The reply is parsed twice: Gson checks the code, and JSONObject reads success
                // and the nested data.
                org.json.JSONObject result = new org.json.JSONObject(response.result);
                if (result.optBoolean("success")) {
                    String res = result.optString("data");
                    // The data string is read into FileData by Gson and again as a JSONObject,
                    // from which the callBack and params objects are copied onto it.
                    FileData data = g.fromJson(res, FileData.class);
                    org.json.JSONObject resData = new org.json.JSONObject(res);
                    //获取回调参数
                    data.setCallBack(resData.optJSONObject("callBack"));
                    //获取自定义参数
                    data.setParams(resData.optJSONObject("params"));
                    //开始上传
                    startUpload(data, filePath);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new Throwable(e);
        }
        completedCallback.onFailure(null, null, null);
    }

    /**
     * A failed token request is logged and reported to the completed callback as a failure.
     */
    @Override
    public void onFailure(HttpException error, String msg) {
        LogUtils.logInfo("result===" + msg);
        completedCallback.onFailure(null, null, null);
    }

    //以上为响应token的处理

    @Override
    public void onStart3() {

    }

    @Override
    public void onLoading(long l, long l1, boolean b) {

    }
}
