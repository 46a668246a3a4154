/*
 * Follow or fan list entry pairing a row id with the other user and a relation code; only the
 * relation can change after creation, through setRelation.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 关注/粉丝 列表项; relation 1-4.
 */
public class ConcernedPerson implements Serializable {

	private static final long serialVersionUID = 2858482029898556524L;
	private String id;
	private BaseUserInfo destAccount;
	private int relation;

	public String getId() {
		return id;
	}

	public BaseUserInfo getDestAccount() {
		return destAccount;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}
}
