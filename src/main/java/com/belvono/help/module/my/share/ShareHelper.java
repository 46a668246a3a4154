/*
 * Builds share content for an article, a URL, a reward post, a user or the app, and shows it in a
 * SharePopupWindow anchored at the bottom centre of the activity's base view. Each public method
 * fills a ShareInfo with title, description, title for friends, link and image, and hands it to
 * showSharePopup. The helper passes itself to the popup as the UMShareListener, so success and
 * error come back here as toasts. A null argument, or an empty URL in shareUrl, shows nothing.
 */
package com.belvono.help.module.my.share;

import android.text.TextUtils;
import android.view.Gravity;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.ShareInfo;
import com.belvono.help.beans.User;
import com.belvono.help.config.Constants;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.popupwindow.SharePopupWindow;
import com.belvono.help.utils.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelper implements UMShareListener {
	/**
	 * Serves as the popup anchor, the UMImage context, the resource source and the toast context.
	 */
	private BaseActivity activity;
	/**
	 * Holds the most recently shown popup; each share replaces it.
	 */
	private SharePopupWindow sharePopup;
	
	public ShareHelper(BaseActivity activity){
		this.activity = activity;
	}
	
	private void showSharePopup(final ShareInfo shareInfo){
		// A new popup per share carries this share's content and reports to this helper.
		sharePopup = new SharePopupWindow(activity, this, shareInfo);
		sharePopup.showAtLocation(activity.getBaseView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
	
	/***
	 * 分享文章
	 * @param articleInfo
	 */
	public void shareArticle(ArticleInfo articleInfo){
		if(articleInfo != null){
			ShareInfo shareInfo = new ShareInfo();
			String firstDesContent = "";
			String firstImage = "";
			////填充分享需要的要素
			if(articleInfo.getContentList() != null){
				// Takes the first text and the first image from the rich content. A type 0 item
				// supplies text. A type 1 item supplies the image address, and its imageDesc
				// supplies the text if no text was found earlier. For example, with [image "a.jpg"
				// desc "d", text "t"], the first item sets both the image and the description "d",
				// so the loop stops there.
				for(RichEditItemData item : articleInfo.getContentList()){
					if(item.type == 0){
						//分享文本内容
						if(TextUtils.isEmpty(firstDesContent)){
							firstDesContent = item.content;
						}
					}else if(item.type == 1){
						//分享图片
						if(TextUtils.isEmpty(firstImage)){
							firstImage = item.content;
						}
						if(TextUtils.isEmpty(firstDesContent)){
							firstDesContent = item.imageDesc;
						}
					}
					// Stops scanning once both values are found, so later items never override the
					// first ones.
					if(!TextUtils.isEmpty(firstImage) && !TextUtils.isEmpty(firstDesContent)){
						break;
					}
				}
			}
			
			// Without any text, a generic string resource is used as the description.
			if(TextUtils.isEmpty(firstDesContent)){
				firstDesContent = JHDApp.getAppContext().getString(R.string.title_share_article_to_friend);
			}
			
			// Without any image, the fixed logo image is used.
			if(TextUtils.isEmpty(firstImage)){
				firstImage = "http://image.shareapp.example/app/logo/logo.jpg";
			}
			
			
			// The description always gets "..." appended, and the link is the article id appended
			// to Constants.articleShareUrl.
			shareInfo.setTitle(articleInfo.getTitle())
				     .setDescription(firstDesContent + "...")
				     .setTitleForFriends(articleInfo.getTitle())
					 .setUrl(Constants.articleShareUrl + articleInfo.getArticleId())
					 .setUmImage(new UMImage(activity, firstImage));
			showSharePopup(shareInfo);
		}
	}
	
	/**
	 * 分享url
	 * @param url
	 * @param title
	 */
	public void shareUrl(String url, String title){
		// The single title fills title, description and title for friends, and the logo is the
		// image.
		if(!TextUtils.isEmpty(url)){
			ShareInfo shareInfo = new ShareInfo();
			//填充分享需要的要素
			shareInfo.setTitle(title)
					 .setUmImage(new UMImage(activity, "http://image.shareapp.example/app/logo/logo.jpg"))
					 .setDescription(title)
					 .setTitleForFriends(title)
					 .setUrl(url);
			showSharePopup(shareInfo);
		}
	}
	
	/***
	 * 分享悬赏
	 * @param bangInfo
	 */
	public void shareBang(BangInfo bangInfo){
		if(bangInfo != null){
			ShareInfo shareInfo = new ShareInfo();
			String des = "";
			// Keeps content of 20 characters or fewer whole and cuts longer content to its first
			// 20. A 25-character text becomes 20 characters plus "..." for 23 in all.
			if(bangInfo.content.length() <= 20){
				des = bangInfo.content.substring(0, bangInfo.content.length());
			}else{
				des = bangInfo.content.substring(0, 20);
			}
			//填充分享需要的要素
			shareInfo.setTitle(bangInfo.title)
					 .setDescription(des + "...")
					 .setTitleForFriends(bangInfo.title)
					 .setUrl(Constants.rewardShareUrl + bangInfo.id)
					 .setUmImage(new UMImage(activity, "http://image.shareapp.example/app/logo/logo.jpg"));
			showSharePopup(shareInfo);
		}
	}
	
	/**
	 * 分享用户
	 * @param userInfo
	 */
	public void shareUser(User userInfo){
		if(userInfo != null){
			ShareInfo shareInfo = new ShareInfo();
			//填充分享需要的要素
			shareInfo.setTitle(activity.getResources().getString(R.string.title_share_expert_to_friend))
					 .setDescription(userInfo.nick + " " + userInfo.userDesc)
					 .setTitleForFriends(userInfo.nick + " " + userInfo.userDesc)
					 .setUrl(Constants.masterShareUrl + userInfo.accountId)
					 .setUmImage(new UMImage(activity, userInfo.avatar));
			showSharePopup(shareInfo);
		}
	}
	
	/**
	 * 分享app
	 */
	public void shareApp(){
		ShareInfo shareInfo = new ShareInfo();
		//填充分享需要的要素
		shareInfo.setTitle(activity.getResources().getString(R.string.cotent_share_app_to_friend, LoginManager.getInstance().getCurrentUser().nick))
				 .setDescription(activity.getResources().getString(R.string.title_share_app_to_friend))
				 .setTitleForFriends(activity.getResources().getString(R.string.title_share_app_to_friends))
				 .setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.belvono.help&g_f=991653")
				 .setUmImage(new UMImage(activity, "http://image.shareapp.example/app/logo/logo.jpg"));
		showSharePopup(shareInfo);
	}
	
	@Override
	public void onCancel(SHARE_MEDIA arg0) {
	}

	@Override
	public void onError(SHARE_MEDIA arg0, Throwable arg1) {
		// Error and success both show a centred toast with OK status; only the message differs,
		// and cancel shows nothing.
		ToastUtils.showCenterToast(activity, activity.getString(R.string.share_failure), false, ToastUtils.ToastStatus.OK);
	}

	@Override
	public void onResult(SHARE_MEDIA arg0) {
		ToastUtils.showCenterToast(activity, activity.getString(R.string.share_success), false, ToastUtils.ToastStatus.OK);
	}

	
}
