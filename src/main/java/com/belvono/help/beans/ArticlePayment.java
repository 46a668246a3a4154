/*
 * Read-only pair of a payment order number and the id of the article it pays for; no setters are
 * declared.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 文章支付订单.
 */
public class ArticlePayment implements Serializable {

	private static final long serialVersionUID = 5349479823329026508L;
	private String orderNumber;
	private String articleId;

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getArticleId() {
		return articleId;
	}
}
