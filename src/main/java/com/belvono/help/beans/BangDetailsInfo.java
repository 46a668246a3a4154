/*
 * Serializable pair of a reward's BangInfo and an application record; callers must check apply for
 * null before reading it.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 帮详情信息
 */
public class BangDetailsInfo implements Serializable{

	private static final long serialVersionUID = 8119254507988172384L;

	private BangInfo bang_info;

	private BangApply apply;//其他人 为null


	public BangInfo getBang_info() {
		return bang_info;
	}

	public void setBang_info(BangInfo bang_info) {
		this.bang_info = bang_info;
	}

	public BangApply getApply() {
		return apply;
	}

	public void setApply(BangApply apply) {
		this.apply = apply;
	}

}
