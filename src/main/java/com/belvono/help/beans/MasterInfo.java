/*
 * Read-only list entry for a featured user: ids, the creator's profile, fan and praise counts and
 * a tag list. relation is the only field with a setter, so callers can update it in place without
 * rebuilding the entry.
 */
package com.belvono.help.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 达人 list item.
 */
public class MasterInfo implements Serializable {

	private static final long serialVersionUID = -6081237450918725731L;
	private String id;
	private String createdAccountId;
	private int relation;
	private BaseUserInfo create_user;
	private int fansCount;
	private int praiseCount;
	private List<LabelTag> tags;

	public String getId() {
		return id;
	}

	public String getCreatedAccountId() {
		return createdAccountId;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public BaseUserInfo getCreate_user() {
		return create_user;
	}

	public int getFansCount() {
		return fansCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public List<LabelTag> gettags() {
		return tags;
	}
}
