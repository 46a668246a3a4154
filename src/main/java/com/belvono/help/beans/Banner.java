package com.belvono.help.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 首页/帮 广告位; type 1 advert URL, 2 bang profile, 3 article.
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1083761979238593108L;
	private String pictureUrl;
	private int bannerId;
	private int type;
	private String bangId;
	private String url;
	private String title;

	public String getPictureUrl() {
		return pictureUrl;
	}

	public int getBannerId() {
		return bannerId;
	}

	public int getType() {
		return type;
	}

	public String getBangId() {
		return bangId;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	/** The banner behind the given index in a list of their pictures, which skips banners without one. */
	public static Banner atImage(List<Banner> banners, int index) {
		for (Banner b : banners) {
			if (b.getPictureUrl() != null && index-- == 0) {
				return b;
			}
		}
		return null;
	}
}
