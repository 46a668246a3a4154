/*
 * Shows a full-screen sheet of share targets and, when one is tapped, builds a Umeng ShareAction
 * for that platform from the stored ShareInfo. The constructor inflates the layout, sends the
 * clicks of each listed view to onClick, passes the view to bindContent and registers platform
 * keys before any share can start. onClick picks the fields each platform receives. Results go to
 * the caller's listener or, when that is null, to defaultListener, which shows a toast.
 */
package com.belvono.help.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.beans.ShareInfo;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.FullScreenPopup;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SharePopupWindow extends FullScreenPopup implements View.OnClickListener{

	/**
	 * Caller's callback; when null, every share falls back to defaultListener.
	 */
	UMShareListener shareCallback;
	BaseActivity activity;
	private View contentView;
	ShareInfo shareInfo;
	
	public SharePopupWindow(BaseActivity activity , UMShareListener shareCallback , ShareInfo shareInfo){
		this.shareCallback = shareCallback;
		LayoutInflater mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		contentView=mLayoutInflater.inflate(R.layout.umeng_share_page, null);
		
		
		contentView.findViewById(R.id.weixin_layout).setOnClickListener(this);
		contentView.findViewById(R.id.weixin_circle_layout).setOnClickListener(this);
		contentView.findViewById(R.id.weibo_layout).setOnClickListener(this);
		contentView.findViewById(R.id.qq_layout).setOnClickListener(this);
		contentView.findViewById(R.id.qzone_layout).setOnClickListener(this);
		contentView.findViewById(R.id.cancel_btn).setOnClickListener(this);
		// root_view also dismisses, so a tap on the backdrop closes the popup just like the cancel
		// button.
		contentView.findViewById(R.id.root_view).setOnClickListener(this);
		
		bindContent(contentView);
		initPlatforms();
		// Only onClick reads shareInfo, so it must be non-null before a platform button is tapped.
		this.shareInfo = shareInfo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_view:
			dismiss();
			break;
		case R.id.cancel_btn:
			dismiss();
			break;
		case R.id.weixin_layout:
			// WeChat chat and QQ get the same fields: title, description as text, target URL and
			// image.
			new ShareAction(activity)
			.setCallback(shareCallback == null ? defaultListener : shareCallback)
			.withTargetUrl(shareInfo.getUrl())
			.withMedia(shareInfo.getUmImage())
			.withText(shareInfo.getDescription())
			.withTitle(shareInfo.getTitle())
			.setPlatform(SHARE_MEDIA.WEIXIN).share();
			break;
		// WeChat Moments uses getTitleForFriends for both title and text, not the description.
		case R.id.weixin_circle_layout:
			new ShareAction(activity)
			.setCallback(shareCallback == null ? defaultListener : shareCallback)
			.withTargetUrl(shareInfo.getUrl())
			.withMedia(shareInfo.getUmImage())
			.withTitle(shareInfo.getTitleForFriends())
			.withText(shareInfo.getTitleForFriends())
			.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
			break;
		// Weibo gets no target URL; the link is appended to the text after a space, so title "Hi"
		// and URL "u" give the text "Hi u".
		case R.id.weibo_layout:
			new ShareAction(activity).setCallback(shareCallback == null ? defaultListener : shareCallback)
			.withMedia(shareInfo.getUmImage())
			.withText(shareInfo.getTitleForFriends()+" "+ shareInfo.getUrl()).setPlatform(SHARE_MEDIA.SINA).share();
			break;
		case R.id.qq_layout:
			new ShareAction(activity).setCallback(shareCallback == null ? defaultListener : shareCallback)
			.withTargetUrl(shareInfo.getUrl()).withMedia(shareInfo.getUmImage())
			.withText(shareInfo.getDescription())
			.withTitle(shareInfo.getTitle())
			.setPlatform(SHARE_MEDIA.QQ).share();
			break;
		// QZone gets an empty title and the friends title as its text.
		case R.id.qzone_layout:
			new ShareAction(activity)
			.setCallback(shareCallback == null ? defaultListener : shareCallback)
			.withTargetUrl(shareInfo.getUrl())
			.withMedia(shareInfo.getUmImage())
			.withText(shareInfo.getTitleForFriends())
			.withTitle("")
			.setPlatform(SHARE_MEDIA.QZONE).share();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener exists before any
	 * click; onCancel deliberately shows nothing.
	 */
	UMShareListener defaultListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtils.showCenterToast(activity,activity.getString(R.string.share_success), false,
					ToastUtils.ToastStatus.OK);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtils.showCenterToast(activity, activity.getString(R.string.share_failure), false,
					ToastUtils.ToastStatus.ERROR);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};
	
	/**
	 * Runs on every construction, so the platform keys are registered again each time a popup is
	 * created.
	 */
	private void initPlatforms() {
		configureQqZone();
		configureWeixin();
		configureSinaWeibo();
	}
	
	private void configureWeixin() {
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
	}
	private void configureQqZone() {
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	private void configureSinaWeibo() {
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
	}

}
