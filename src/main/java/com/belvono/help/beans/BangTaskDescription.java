/*
 * Read-only, serializable record of one operation on a help item; with no setters it is filled
 * only by code that writes fields directly.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 帮忙描述
 */
public class BangTaskDescription implements Serializable {
	private static final long serialVersionUID = -5611020210467576756L;

	private String createdAccount;
	private int type;
	private String remark;
	private String rewardId;
	private long createdAt;
	private String recordId;
	private String messageId;

	/**
	 * Returns rewardId, while getId returns recordId; getter names do not follow field names, and
	 * messageId has no getter.
	 */
	public String getBang_Id() {
		return rewardId;
	}

	public String getId() {
		return recordId;
	}

	public long getCreate_Time() {
		return createdAt;
	}

	public String getCreate_User() {
		return createdAccount;
	}

	public int getType() {
		return type;
	}

	public String getType_describe() {
		return remark;
	}

}
