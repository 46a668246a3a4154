/*
 * Plain user profile whose public fields carry the server's key names, while the getters and
 * setters expose them under other names: id maps to accountId, head to avatar and description to
 * userDesc. Both ways of access read and write the same four fields.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 用户基础信息; field names are the server's JSON keys (accountId, nick, avatar, userDesc).
 */
public class BaseUserInfo implements Serializable {

	private static final long serialVersionUID = 4215872391054711235L;
	public String accountId;
	public String nick;
	public String avatar;
	public String userDesc;

	public String getId() {
		return accountId;
	}

	public void setId(String id) {
		this.accountId = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead() {
		return avatar;
	}

	public void setHead(String head) {
		this.avatar = head;
	}

	public String getDescription() {
		return userDesc;
	}

	public void setDescription(String description) {
		this.userDesc = description;
	}
}
