/*
 * Shows a web page chosen from the launching intent and lets the user share it from a header
 * button. onCreate reads the extras through initExtras, then loads a banner's URL, a plain url
 * extra, or a default download page, in that order of preference. Only the banner case also sends
 * a share query; its HTTP reply comes back through the HttpCallback methods and fills shareInfo.
 * onPageLoaded runs after each page load and reads the page title for the share action and, when
 * the showTitle extra is set, for the header.
 */
package com.belvono.help.module.tiezi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.Banner;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.ShareInfo;
import com.belvono.help.config.Constants;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.ShareQueryRequest;
import com.belvono.help.http.request.ShareSuccessRequest;
import com.belvono.help.module.BaseWebActivity;
import com.belvono.help.module.my.share.ShareHelper;
import com.belvono.help.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

public class AdvertisementActivity extends BaseWebActivity implements HttpCallback  {

	/**
	 * Created on the first share tap and reused for later taps.
	 */
	private ShareHelper shareDialog;
	private ShareInfo shareInfo;
	/**
	 * url is the address shared from the header button; title is refreshed from the WebView after
	 * each page load.
	 */
	private String url,title;
	private Banner banner;
	private ShareQueryRequest request;
	private ShareSuccessRequest otherRequest;
	//是否显示标题
	private boolean showTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtras();
		if (banner != null && !TextUtils.isEmpty(banner.getUrl())) {
			webView.loadUrl(banner.getUrl());
			url = banner.getUrl();
			// The query is keyed by the banner id; its sign is later matched against the reply's
			// seq in onSuccess.
			request = new ShareQueryRequest(this, String.valueOf(banner.getBannerId()), String.valueOf(1), "1");
	    	request.send(request.requestType);
		}else if(!TextUtils.isEmpty(url)){
			webView.loadUrl(url);
		}else {
			webView.loadUrl(Constants.downloadUrl);
		}
	}
	
	@Override
	public void onPageLoaded(WebView webView, String url) {
		super.onPageLoaded(webView, url);
		title = webView.getTitle();
		setHeaderRightImage(R.drawable.ic_details_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareDialog == null) {
					shareDialog = new ShareHelper(AdvertisementActivity.this);
				}
				// Shares the field url set in onCreate, not the url parameter of this callback,
				// together with the latest page title.
				shareDialog.shareUrl(AdvertisementActivity.this.url, title);
			}
		});
		if(showTitle && !TextUtils.isEmpty(title)){
				setHeaderTitle(title);
		}
	}
	
	private void initExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			banner = (Banner) bundle.getSerializable("com.way.jihuiduo.EXTRA_INFO1");
			if (banner != null && !TextUtils.isEmpty(banner.getTitle())) {
				setHeaderTitle(banner.getTitle());
			}else {
				setHeaderTitle("详情");
			}
			// The url extra is read only when no banner was passed, so a banner takes precedence
			// over it.
			if (banner == null) {
				url = bundle.getString("url");
			}
		}
		// showTitle defaults to false, which leaves the header on the banner title or the fallback
		// text.
		if(getIntent() != null){
			showTitle = getIntent().getBooleanExtra("showTitle",false);
		}
	}
	
	@Override
	public void onStart3() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Gson gson = new Gson();
		try {
			Result_Http_Entity result_Http_Entity = gson.fromJson(responseInfo.result, Result_Http_Entity.class);
			JSONObject jObject = new JSONObject(responseInfo.result);
			// shareInfo is filled only when the code is 200, the seq equals the share query's sign
			// and the data field is not null; any parse error is caught and printed.
			if ("200".equals(result_Http_Entity.code)) {
				if (request != null && result_Http_Entity.getSeq().equals(request.getSign())) {
					if (!jObject.isNull("data")) {
						shareInfo = gson.fromJson(jObject.getString("data"), ShareInfo.class);
					}
				}else if (otherRequest!=null && result_Http_Entity.getSeq().equals(otherRequest.getSign())) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Messages equal to the bad-network string go to a top toast; all others go to a centered
		// one.
		if (msg.equals(getString(R.string.bad_network))) {
			ToastUtils.showTopToast(JHDApp.getAppContext(), "" + msg, false,ToastUtils.ToastStatus.ERROR);
		} else {
			ToastUtils.showCenterToast(JHDApp.getAppContext(), "" + msg, false, ToastUtils.ToastStatus.ERROR);
		}
	}
	
	
}
