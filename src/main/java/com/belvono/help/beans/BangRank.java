/*
 * Serializable entry of a ranking list holding an id, a user, a count, a delete flag and two long
 * timestamps, read and written only through plain accessors. Several accessors are named apart
 * from their fields, so anything keyed on field names, such as Java serialization, sees
 * userBasicVo and applyCount rather than user and number.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 帮榜的排行榜
 */
public class BangRank implements Serializable{
	private static final long serialVersionUID = -1483069342612213751L;

	private String id;
	private BaseUserInfo userBasicVo;
	private int applyCount;
	private int isDelete;
	private long createTime;
	private long uplongTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BaseUserInfo getUser() {
		return userBasicVo;
	}

	public void setUser(BaseUserInfo user) {
		this.userBasicVo = user;
	}

	public int getNumber() {
		return applyCount;
	}

	public void setNumber(int number) {
		this.applyCount = number;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int is_delete) {
		this.isDelete = is_delete;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUplongTime() {
		return uplongTime;
	}

	public void setUplongTime(long uplongTime) {
		this.uplongTime = uplongTime;
	}
}
