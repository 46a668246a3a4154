// Stand-in for the WeChat SDK (com.tencent.mm.sdk): there is no WeChat app, so nothing is installed
// and no request is sent (unpaid); a test may declare the app installed, requests still go nowhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static volatile boolean installed;

	/** Test hook: what isWXAppInstalled() answers. */
	public static void setWXAppInstalled(boolean value) {
		installed = value;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return installed;
			}

			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}

			public void detach() {
			}
		};
	}
}
