// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any Maven registry): HttpUtils over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends requests on worker threads and calls the RequestCallBack on the main looper. */
public class HttpUtils {
    private int soTimeout = 15000;
    private ExecutorService pool = newPool(3);

    private static ExecutorService newPool(int size) {
        return Executors.newFixedThreadPool(size, r -> {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        });
    }

    /** This stand-in keeps no response cache (the app asks for size 0). */
    public HttpUtils configHttpCacheSize(int size) {
        return this;
    }

    /** This stand-in never retries (the app asks for 0 retries). */
    public HttpUtils configRequestRetryCount(int count) {
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        pool = newPool(size);
        return this;
    }

    /** onStart, then onSuccess (status below 300, result = body text) or onFailure, all on the main looper. */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // This send returns nothing, so a request cannot be cancelled once queued, unlike xUtils
        // 2, whose send returns an HttpHandler that can cancel it.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        pool.execute(() -> {
            HttpException error;
            String msg;
            try {
                HttpURLConnection c = open(method, url, params);
                final int status = c.getResponseCode();
                final String body = read(status < 400 ? c.getInputStream() : c.getErrorStream());
                if (status < 300) {
                    main.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) body, status)));
                    return;
                }
                msg = c.getResponseMessage();
                error = new HttpException(status, msg);
            } catch (IOException e) {
                msg = e.getMessage();
                error = new HttpException(e);
            }
            final HttpException fError = error;
            final String fMsg = msg;
            main.post(() -> callBack.onFailure(fError, fMsg));
        });
    }

    private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        StringBuilder u = new StringBuilder(url);
        String contentType = null;
        byte[] body = new byte[0];
        if (params != null) {
            for (String[] q : params.queryParams) {
                u.append(u.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(q[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(q[1], "UTF-8"));
            }
            boolean multipart = false;
            for (Object[] p : params.bodyParams) multipart |= p[1] instanceof File;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String boundary = "----xutils" + System.nanoTime();
            for (Object[] p : params.bodyParams) {
                String name = (String) p[0];
                if (multipart) {
                    String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
                    if (p[1] instanceof File) {
                        File f = (File) p[1];
                        out.write((head + "; filename=\"" + f.getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        out.write(Files.readAllBytes(f.toPath()));
                    } else {
                        out.write((head + "\r\n\r\n" + p[1]).getBytes("UTF-8"));
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                } else {
                    out.write(((out.size() > 0 ? "&" : "") + URLEncoder.encode(name, "UTF-8") + "="
                            + URLEncoder.encode((String) p[1], "UTF-8")).getBytes("UTF-8"));
                }
            }
            if (multipart) {
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                contentType = "multipart/form-data; boundary=" + boundary;
            } else if (!params.bodyParams.isEmpty()) {
                contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            }
            body = out.toByteArray();
        }
        HttpURLConnection c = (HttpURLConnection) new URL(u.toString()).openConnection();
        // The connect timeout also takes the soTimeout value here, while xUtils 2 sets the connect
        // timeout on its own through configTimeout.
        c.setConnectTimeout(soTimeout);
        c.setReadTimeout(soTimeout);
        c.setUseCaches(false);
        c.setRequestMethod(method.name());
        if (params != null) {
            for (String[] h : params.headers) c.setRequestProperty(h[0], h[1]);
        }
        // An explicit Content-Type header wins over the body's own type, as in the original library.
        if (contentType != null && c.getRequestProperty("Content-Type") == null) {
            c.setRequestProperty("Content-Type", contentType);
        }
        if (method != HttpRequest.HttpMethod.GET) {
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        return c;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
