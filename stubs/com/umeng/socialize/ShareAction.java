// Stand-in for the Umeng share SDK (com.umeng.socialize): no share platform is reachable here, so
// share() reports every platform as unavailable through the listener's onError.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private UMShareListener listener;
	private SHARE_MEDIA platform;

	public ShareAction(Activity activity) {
	}

	public ShareAction setCallback(UMShareListener l) {
		listener = l;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA p) {
		platform = p;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public void share() {
		if (listener != null) listener.onError(platform, new IllegalStateException("share platform " + platform + " is not available"));
	}
}
