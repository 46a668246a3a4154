/*
 * Mutable share payload of titles, description, link and image, built through setters that return
 * this so the calls chain, e.g. new ShareInfo().setTitle(t).setUrl(u). titleForFriends holds a
 * title separate from title. Unlike most beans here it is not Serializable.
 */
package com.belvono.help.beans;

import com.umeng.socialize.media.UMImage;

/**
 * 分享内容 (not JSON).
 */
public class ShareInfo {

	private String title;
	private String description;
	private String titleForFriends;
	private String url;
	private UMImage umImage;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getTitleForFriends() {
		return titleForFriends;
	}

	public String getUrl() {
		return url;
	}

	public UMImage getUmImage() {
		return umImage;
	}

	public ShareInfo setTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareInfo setDescription(String description) {
		this.description = description;
		return this;
	}

	public ShareInfo setTitleForFriends(String titleForFriends) {
		this.titleForFriends = titleForFriends;
		return this;
	}

	public ShareInfo setUrl(String url) {
		this.url = url;
		return this;
	}

	public ShareInfo setUmImage(UMImage umImage) {
		this.umImage = umImage;
		return this;
	}
}
