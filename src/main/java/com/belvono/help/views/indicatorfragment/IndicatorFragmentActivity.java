/*
 * Activity base that builds its own layout in onCreate: a 44 dp strip of equal-width tab labels
 * above a ViewPager of fragments. The subclass's initTabs fills tabInfos and returns the index
 * shown first. Tab clicks move the pager, and each page change recolours the labels and calls
 * onTabSelected. The labels are made once, from tabInfos as it stands after initTabs.
 */
package com.belvono.help.views.indicatorfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip over a pager of fragments. Subclasses fill the tabs in initTabs (returning the tab
 * shown first) and hear about every selected tab in onTabSelected.
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	protected List<TabInfo> tabInfos = new ArrayList<TabInfo>();
	private final List<TextView> tabViews = new ArrayList<TextView>();
	private ViewPager pager;

	public static class TabInfo {
		private final int id;
		private final String name;
		private final boolean hasTips;
		private final Fragment fragment;

		public TabInfo(int id, String name, boolean hasTips, Fragment fragment) {
			this.id = id;
			this.name = name;
			this.hasTips = hasTips;
			this.fragment = fragment;
		}

		public String getName() {
			return name;
		}

		public Fragment getFragment() {
			return fragment;
		}
	}

	/**
	 * Called once in onCreate, after setContentView but before the labels and adapter exist. The
	 * returned index should be one of the filled-in tabs.
	 */
	protected abstract int initTabs(List<TabInfo> tabs);

	protected void onTabSelected(int index) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout strip = new LinearLayout(this);
		root.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 44)));
		pager = new ViewPager(this);
		// FragmentPagerAdapter builds its fragment tags from the container's view id, so the pager
		// needs an id.
		pager.setId(View.generateViewId());
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		int first = initTabs(tabInfos);
		for (int i = 0; i < tabInfos.size(); i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(tabInfos.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			strip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			tabViews.add(tab);
		}
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Hands out the fragment instances held in tabInfos instead of making new ones.
				return tabInfos.get(position).getFragment();
			}

			@Override
			public int getCount() {
				return tabInfos.size();
			}
		});
		// Every page stays alive offscreen, so switching tabs never tears down a fragment's view;
		// the max keeps the limit at least 1 when there are no tabs.
		pager.setOffscreenPageLimit(Math.max(1, tabInfos.size()));
		pager.addOnPageChangeListener(this);
		// markTab colours the first tab directly, because onPageSelected may not fire for this
		// initial jump.
		pager.setCurrentItem(first, false);
		markTab(first);
	}

	private void markTab(int index) {
		for (int i = 0; i < tabViews.size(); i++) {
			// The selected label turns orange and the others dark grey; for index 2 of 3, only the
			// third label is orange.
			tabViews.get(i).setTextColor(i == index ? 0xFFFF6600 : Color.DKGRAY);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markTab(position);
		onTabSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
