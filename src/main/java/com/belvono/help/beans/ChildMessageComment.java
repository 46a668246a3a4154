/*
 * One comment inside a message thread: its id, text, creation time and the two users in from_user
 * and dst_user. Every field has a getter and setter pair that does no checking, so null users,
 * empty text or a zero time pass through unchanged.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 消息中的一条评论 (element of MessageComment.comments).
 */
public class ChildMessageComment implements Serializable {

	private static final long serialVersionUID = -2638016372951740918L;
	private String comment_id;
	private String content;
	private long create_time;
	private BaseUserInfo from_user;
	private BaseUserInfo dst_user;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public BaseUserInfo getFrom_user() {
		return from_user;
	}

	public void setFrom_user(BaseUserInfo from_user) {
		this.from_user = from_user;
	}

	public BaseUserInfo getDst_user() {
		return dst_user;
	}

	public void setDst_user(BaseUserInfo dst_user) {
		this.dst_user = dst_user;
	}
}
