/*
 * Shows a web page in an in-app WebView, taking the address and the header title from the "url"
 * and "title" extras that startWithUrl puts into the launching intent. JavaScript is on, link
 * navigation inside the page is swallowed, and pages with certificate errors are cancelled.
 * Downloads are handed to another app as a view intent.
 */
package com.belvono.help.module.my.set.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AppNetAddressActivity extends BaseActivity {

    @ViewInject(R.id.web_view)
    WebView webView; // webView控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_net_address);
        ViewUtils.inject(this);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        setHeaderTitle(title);

        webView.getSettings().setJavaScriptEnabled(true);
        // 加载网页
        webView.loadUrl(url);
        // 设置浏览器环境
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the host handled the link, and nothing is done
                // with it, so tapping a link leaves the current page shown.
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of a page whose certificate fails, instead of
                // proceeding.
                handler.cancel();
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download address goes to whatever app handles ACTION_VIEW for it; the
                // WebView itself saves nothing.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /*
     * activity 启动方法
     */
    public static void startWithUrl(String url, Activity activity, String title) {
        Intent intent = new Intent(activity, AppNetAddressActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
