/*
 * Serializable comment shared by top-level and child comments, holding its author, target item id,
 * two type codes, text and creation time.
 */
package com.belvono.help.beans;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 基础评论
 */
public class BaseComment implements Serializable {

	private static final long serialVersionUID = 2797366475393728796L;
	protected BaseUserInfo fromAccount;
	protected String id;
	protected String infoId;
	protected int commentType;//资讯,但求,显示,卡片的不同类型
	protected String content;
	protected long createdAt;
	protected int infoType;//得是CONTENT_TYPE的其中之一

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo_id() {
		return infoId;
	}

	public void setInfo_id(String info_id) {
		this.infoId = info_id;
	}

	/**
	 * Returns commentType; the accessor name differs from the field.
	 */
	public int getFtype() {
		return commentType;
	}

	public void setFtype(int ftype) {
		this.commentType = ftype;
	}

	public BaseUserInfo getCreate_user() {
		return fromAccount;
	}

	public void setCreate_user(BaseUserInfo create_user) {
		this.fromAccount = create_user;
	}

	/**
	 * Trims the stored text in place on each read, so "  hi " becomes and stays "hi"; null or
	 * empty text is returned unchanged, and setContent stores text untrimmed.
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

	public long getCreate_time() {
		return createdAt;
	}

	public void setCreate_time(long create_time) {
		this.createdAt = create_time;
	}

	public void setInfoType(int type){
		infoType = type;
	}

	public int getInfoType(){
		return infoType;
	}
}
