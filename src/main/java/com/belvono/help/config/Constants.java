/*
 * Holds app-wide settings: image, API and share URLs picked at class load by isProductionEnv,
 * mutable flags, a page size, and url(), which lets the system property belvono.server point a URL
 * at another server. The URL fields are static finals, so they are computed once during class
 * initialization, and later changes to environment do not alter them.
 */
package com.belvono.help.config;

/**
 * 系统配置参考类
 *
 */
public class Constants {

	/**
	 * Each constant carries a numeric code in the public, non-final field type: login 1, register
	 * 2, auto-login 3.
	 */
	public static enum InPersonState {
		type_login(1), // 登录
		type_register(2), // 注册
		type_autoLogin(3);// 自动登录
		private InPersonState(int state) {
			this.type = state;
		}

		public int type;
	};

	/**
	 * Both operands are the same literal, so the condition is always true and the first URL is the
	 * one stored.
	 */
	public static final String defaultPictureUrl = "release".equals("release")
			? "http://image.appservice.example/app/default_picture/default.png"
			: "http://beta.image.appservice.example/app/default_picture/default.png";

	/** Avatar of the system chat account "9999" (IMConversation), the picture AvatarLoader shows for it. */
	public static final String SYSTEM_AVATAR = defaultPictureUrl;

	// 环境配置参数
	public static String environment = "release";

	public static boolean debugEnabled = false; 

    public static boolean testModeEnabled = false;

	public static int pageSize = 35;

	/** API 路由地址 */
    public static final String apiRouterUrl = isProductionEnv() ? "api.appservice.example/router" : "beta.api.appservice.example/router";

	/** API 域名 */
    public static final String apiHost = isProductionEnv() ? "api.appservice.example" : "beta.api.appservice.example";
    public static final String apiHostAlt = isProductionEnv() ? "api.appservice.example" : "beta.api.appservice.example";
    public static final String apiHostBackup = isProductionEnv() ? "api.appservice.example" : "beta.api.appservice.example";
	/** ServerApi 的接入点: 与其它请求同一个路由 */
	public static final String API_HOST = apiRouterUrl;

	/**
	 * 后台地址可由系统属性 belvono.server (如 http://127.0.0.1:8580) 指定, 它替换 url 的协议和主机;
	 * 未设置时 url 原样返回
	 */
	public static String url(String url) {
		String server = System.getProperty("belvono.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	// 分享域名
    public static final String shareHost = url(isProductionEnv() ? "http://share.appservice.example" : "http://beta.share.appservice.example");
	// 分享基本url
	public static final String shareBaseUrl = shareHost + "/share/";
	// 下载url
	public static final String downloadUrl = shareBaseUrl + "download";
	// master 分享链接
	public static final String masterShareUrl = shareBaseUrl + "master?accountId=";
	// 文章分享链接
	public static final String articleShareUrl = shareBaseUrl + "article?articleId=";
    // 打赏分享链接
    public static final String rewardShareUrl = shareBaseUrl + "reward?rewardId=";
	/**
	 * 判断当前环境是否为生产环境
	 */
	public static boolean isProductionEnv() {
		boolean enabled = true;

		// The negated comparison of two equal literals is always false, so the switch on
		// environment is skipped and the method returns true.
		if (!"release".equals("release")) {
			switch (Constants.environment) {
				case "demo":
				case "alpha":
				case "debug":
					enabled = false;
					break;
				case "beta":
				case "rc":
				case "release":
					enabled = true;
					break;
				default:
					enabled = false;
					break;
			}
		}
		return enabled;
	}
}
