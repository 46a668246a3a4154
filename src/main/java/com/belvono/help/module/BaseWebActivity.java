/*
 * Activity hosting a WebView that opens followed links in that same view and shows a WaitingView
 * spinner while pages load. onCreate inflates the layout, showUpdateDialog finds the views and
 * sets WebView settings, then initHandler installs the clients, so the views exist before the
 * clients use them. loadFailed links the callbacks: onPageStarted clears it, onReceivedError sets
 * it and shows an error, and onPageFinished hides the spinner only if no error came in between.
 * Subclasses react to finished pages through onPageLoaded.
 */
package com.belvono.help.module;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvono.help.R;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.ToastUtils;

public class BaseWebActivity extends BaseActivity {

	protected WebView webView;
	private WaitingView loadingView;
    /**
     * Shared by the client callbacks so the error message stays visible when onPageFinished
     * follows an error.
     */
    private boolean loadFailed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_baseweb);
        showUpdateDialog();
    	initHandler();
    }

    @SuppressLint("SetJavaScriptEnabled")
	protected void showUpdateDialog(){
        loadingView = (WaitingView) findViewById(R.id.loading_view);
        webView = (WebView) findViewById(R.id.baseweb_webview);
        // JavaScript and DOM storage are enabled for every page this view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);//支持flash插件
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP resources inside HTTPS pages are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

	protected void initHandler(){
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView rather than handing it to another app.
                webView.loadUrl(url);
                return true;// 不会跳转
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any reported certificate error cancels that request.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared at each page start so an error from an earlier page does not stop this
                // page's spinner from hiding.
                loadFailed=false;
                showLoading();
            }

            private void showLoading() {
                loadingView.showLoading();
            }

            private void hideLoading() {
                loadingView.hide();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!loadFailed) {
                    hideLoading();
                }
                // Runs for every finished page, failed or not, after the spinner has been handled.
                onPageLoaded(view,url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Setting the flag makes the following onPageFinished leave the error message in
                // place.
                loadFailed=true;
                loadingView.showMessage("");
                showStatusToastRes(R.string.net_error, ToastUtils.ToastStatus.ERROR);
            }

        });
	}

    /**
     * Empty hook called from onPageFinished with the view and the URL.
     */
    public void onPageLoaded(WebView view, String url) {
    }
}
