/*
 * Read-only paging totals of a reply: the number of pages and the number of results across all of
 * them.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 分页信息 of a paged reply.
 */
public class PageInfo implements Serializable {

	private static final long serialVersionUID = 2093756011834720651L;
	private int pageCount;
	private int resultCount;

	public int getPageCount() {
		return pageCount;
	}

	public int getResultCount() {
		return resultCount;
	}
}
