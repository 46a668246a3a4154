/*
 * Builds a screen with a top view, an indicator and a two-page ViewPager inside a
 * ScrollableLayout. Each page is a TestListFragment. The layout's helper is told which fragment is
 * the current scrollable, both at start and on every page change, so sticky scrolling follows the
 * visible page.
 */
package com.belvono.help.module.my.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.belvono.help.R;
import com.belvono.help.views.scrollable.ScrollableLayout;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends FragmentActivity implements View.OnClickListener{

	private ScrollableLayout scrollableLayout;
	private LinearLayout topView;

	private View indicatorView;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);

		scrollableLayout=(ScrollableLayout) findViewById(R.id.id_stick);
		topView=(LinearLayout) findViewById(R.id.id_stickynavlayout_topview);
		indicatorView=findViewById(R.id.id_stickynavlayout_indicator);
		viewPager=(ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		setupViewPager(viewPager,scrollableLayout);
	}
	
	/**
	 * Works on the viewPager and scrollableLayout fields rather than only its parameters, so
	 * onCreate must assign those fields before calling it.
	 */
	public void setupViewPager(ViewPager pager,ScrollableLayout layout){
		final ArrayList<TestListFragment> fragments=new ArrayList<TestListFragment>();
		fragments.add(new TestListFragment());
		fragments.add(new TestListFragment());
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
		// Page 0 is registered up front because no page-selected event fires for the initial page.
		scrollableLayout.getHelper().setCurrentScrollable(fragments.get(0));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// position indexes fragments directly, which holds because the list has exactly
				// the two entries getCount reports.
				scrollableLayout.getHelper().setCurrentScrollable(fragments.get(position));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		pager.setCurrentItem(0);
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {
		private List<TestListFragment> fragments;

		public TabPagerAdapter(FragmentManager fm,
				List<TestListFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			// Fixed at 2 to match the two fragments added in setupViewPager; adding a page means
			// changing both.
			return 2;
		}
	}

	@Override
	public void onClick(View arg0) {
		
	}
}
