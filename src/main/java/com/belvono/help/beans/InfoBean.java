/*
 * Read-only summary of a piece of content (image, title, id) whose infoType code names its kind;
 * DynamicBean.InfoBean extends it with comment text.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 被评论/收藏/动态 的内容摘要; infoType 52 bang, 55 article.
 */
public class InfoBean implements Serializable {

	private static final long serialVersionUID = 6448985467246159265L;
	private String image;
	private String title;
	private int infoType;
	private String infoId;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public int getInfoType() {
		return infoType;
	}

	public String getInfoId() {
		return infoId;
	}
}
