/*
 * Reply-level comment that adds the root and parent comment ids and the replied-to user to
 * BaseComment, with snake_case accessors over fields that are mostly camelCase.
 */
package com.belvono.help.beans;

/**
 * 子级评论
 */
public class ChildComment extends BaseComment {
	private static final long serialVersionUID = -7250685520098514724L;
	protected String root_id;
	protected String parentId;
	protected BaseUserInfo destAccount;

	public BaseUserInfo getDst_user() {
		return destAccount;
	}

	public void setDst_user(BaseUserInfo dst_user) {
		this.destAccount = dst_user;
	}

	public String getRoot_id() {
		return root_id;
	}

	public void setRoot_id(String root_id) {
		this.root_id = root_id;
	}

	public String getParent_id() {
		return parentId;
	}

	public void setParent_id(String parent_id) {
		this.parentId = parent_id;
	}
}
