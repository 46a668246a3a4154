/*
 * PagerAdapter over a fixed list of ready-made page views. instantiateItem adds the view from the
 * list to the pager and returns that view as its own key, and destroyItem removes it again. A null
 * list counts as zero pages.
 */
package com.belvono.help.views.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made page views (the guide screens).
 */
public class GuidePagerAdapter extends PagerAdapter {

	private final List<? extends View> pages;

	public GuidePagerAdapter(List<? extends View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
