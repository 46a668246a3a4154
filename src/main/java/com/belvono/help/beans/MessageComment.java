/*
 * Serializable comment-message entry linking a help item's details, the commenting user and a
 * creation time to a list of child comment messages. Its id is an int, unlike the String ids of
 * the other comment types, and every field has a plain getter and setter.
 */
package com.belvono.help.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 评论消息实体
 */
public class MessageComment implements Serializable {

	private static final long serialVersionUID = 1226449254785316032L;
	private int id;
	private BangDetailsInfo bang_details_info;
	private BaseUserInfo user;
	private long create_time;//评论时间
	private List<ChildMessageComment> comments; //列表子消息列表

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public BangDetailsInfo getBang_details_info() {
		return bang_details_info;
	}

	public void setBang_details_info(BangDetailsInfo bang_details_info) {
		this.bang_details_info = bang_details_info;
	}

	public BaseUserInfo getUser() {
		return user;
	}

	public void setUser(BaseUserInfo user) {
		this.user = user;
	}

	public List<ChildMessageComment> getComments() {
		return comments;
	}

	public void setComments(List<ChildMessageComment> comments) {
		this.comments = comments;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
