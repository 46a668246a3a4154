/*
 * Mutable holder for one IM message text and the two user ids it passes between; user_id has only
 * a setter, so nothing in this class reads it back.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * IM 历史消息 filled by hand.
 */
public class ImMessageHistory implements Serializable {

	private static final long serialVersionUID = 5473675364124539623L;
	private String message;
	private String dst_user_id;
	private String user_id;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDst_user_id() {
		return dst_user_id;
	}

	public void setDst_user_id(String dst_user_id) {
		this.dst_user_id = dst_user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
