package com.belvono.help.module.maintab.firstfragment.adapter;

/**
 * Pages of the bang main pager (悬赏/热门/精选). fragmentId is the page index, which each list
 * passes back as its scroll offset so the host can ignore scrolls of offscreen pages.
 */
public enum PageAdapterTab {
	PAGE_TAB1(0), PAGE_TAB2(1), PAGE_TAB3(2);

	public final int fragmentId;

	PageAdapterTab(int fragmentId) {
		this.fragmentId = fragmentId;
	}
}
