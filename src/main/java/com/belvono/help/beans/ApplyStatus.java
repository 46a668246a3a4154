/*
 * Serializable record tying a user id and a reward id to an integer apply status. Its accessors
 * use underscore names over camel-case fields.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 帮申请状态信息
 */
public class ApplyStatus implements Serializable {

	private static final long serialVersionUID = 1516425307587197711L;

	private int applyStatus;

	private String userId;

	private String rewardId;

	public String getUser_id() {
		return userId;
	}

	public void setUser_id(String user_id) {
		this.userId = user_id;
	}

	/**
	 * The bang id accessors read and write rewardId.
	 */
	public String getBang_id() {
		return rewardId;
	}

	public void setBang_id(String rewardId) {
		this.rewardId = rewardId;
	}

	public int getApply_status() {
		return applyStatus;
	}

	public void setApply_status(int applyStatus) {
		this.applyStatus = applyStatus;
	}

}
