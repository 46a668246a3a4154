/*
 * Read-only feed entry describing one user action: the acting account, a target account, the
 * content acted on, a time, an action type and text, and an infoType code. The nested InfoBean has
 * the same simple name as the package-level InfoBean that it extends, so inside this class that
 * name means the nested one.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 用户动态; infoType 52 bang, 55 article.
 */
public class DynamicBean implements Serializable {

	private static final long serialVersionUID = 5839217740366815203L;
	private String id;
	private User account;
	private User destAccount;
	/**
	 * Declared with the nested InfoBean below, not com.belvono.help.beans.InfoBean, so
	 * getCommentContent is available on what getInfo returns.
	 */
	private InfoBean info;
	private long createdAt;
	private int actionType;
	private String actionContent;
	private int infoType;

	public String getId() {
		return id;
	}

	public User getAccount() {
		return account;
	}

	public User getDestAccount() {
		return destAccount;
	}

	public InfoBean getInfo() {
		return info;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public int getActionType() {
		return actionType;
	}

	public String getActionContent() {
		return actionContent;
	}

	public int getInfoType() {
		return infoType;
	}

	/** The acted-on content, with the comment text when the action is a comment. */
	public static class InfoBean extends com.belvono.help.beans.InfoBean {

		private static final long serialVersionUID = -1405318427759126364L;
		private String commentContent;

		public String getCommentContent() {
			return commentContent;
		}
	}
}
