/*
 * Comment record carrying its text, author and target users, the related item and its id, the
 * parent comment's text and type codes. Unlike BaseComment it is not Serializable and uses User
 * rather than BaseUserInfo for accounts; its accessors match its field names.
 */
package com.belvono.help.beans;

import android.text.TextUtils;

/**
 * 评论
 */
public class CommentBean {

	private String content;
	private String id;
	private long createdAt;
	private int infoType;
	private User fromAccount;
	private User destAccount;
	private InfoBean info;
	private String parentContent;
	private String infoId;

	private int commentType;

	/**
	 * Trims content in place when non-empty; the trimmed value replaces the field, so every later
	 * read sees it trimmed, while null or empty text comes back unchanged.
	 */
	public String getContent() {
		if(!TextUtils.isEmpty(content)){
			content=content.trim();
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public User getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(User fromAccount) {
		this.fromAccount = fromAccount;
	}

	/**
	 * Same in-place trim as getContent, applied to the parent comment's text; null stays null.
	 */
	public String getParentContent() {
		if(!TextUtils.isEmpty(parentContent)){
			parentContent=parentContent.trim();
		}
		return parentContent;
	}

	public void setParentContent(String parentContent) {
		this.parentContent = parentContent;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public User getDestAccount() {
		return destAccount;
	}

	public void setDestAccount(User destAccount) {
		this.destAccount = destAccount;
	}

	public InfoBean getInfo() {
		return info;
	}

	public void setInfo(InfoBean info) {
		this.info = info;
	}
}
