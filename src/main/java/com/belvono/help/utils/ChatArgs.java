package com.belvono.help.utils;

/**
 * Page window over the local message table: page n covers the newest n * pageSize messages, so
 * the first page has a limit of pageSize (20).
 */
public class ChatArgs {

	private static final int PAGE_SIZE = 20;
	private int page = 1;
	private boolean paging;
	private boolean enabled;

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return PAGE_SIZE;
	}

	/** Rows to load: every page up to the current one. */
	public int getLimit() {
		return page * PAGE_SIZE;
	}

	public int getCount() {
		return getLimit();
	}

	/** Rows are always read from the newest one. */
	public int getOffset() {
		return 0;
	}
}
