/*
 * Read-only record of one praise payment on an article: the paying account, the article's id and
 * title, a creation time and an amount, each exposed only through a getter.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 文章打赏记录; money in cents.
 */
public class ArticlePraiseRecordBean implements Serializable {

	private static final long serialVersionUID = 2131295549387513942L;
	private String recordId;
	private User accountInfoDTO;
	private String title;
	private long createdAt;
	/**
	 * Whole cents, not currency units; e.g. 150 stands for 1.50.
	 */
	private int money;
	private String articleId;

	public String getRecordId() {
		return recordId;
	}

	public User getAccountInfoDTO() {
		return accountInfoDTO;
	}

	public String getTitle() {
		return title;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public int getMoney() {
		return money;
	}

	public String getArticleId() {
		return articleId;
	}
}
