package com.belvono.help.module.maintab.firstfragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belvono.help.module.maintab.firstfragment.fragment.BangListCallback;
import com.belvono.help.module.maintab.firstfragment.fragment.BangListFragment;
import com.belvono.help.module.maintab.firstfragment.fragment.FirstTabFragment;

/**
 * One bang list per PageAdapterTab. Only the reward list (FirstTabFragment, reward.queryRewardInfoList)
 * exists in this code, so every page shows it; each page reports its own index as scroll offset.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private BangListCallback callback;

	public HomePagerAdapter(FragmentManager fm, Context context, ViewPager pager) {
		super(fm);
	}

	public void setCallback(BangListCallback callback) {
		this.callback = callback;
		for (int i = 0; i < fragments.size(); i++) {
			((BangListFragment) fragments.valueAt(i)).setCallback(callback);
		}
	}

	/** All pages stay alive offscreen. */
	public int getPageLimit() {
		return getCount();
	}

	@Override
	public int getCount() {
		return PageAdapterTab.values().length;
	}

	@Override
	public Fragment getItem(int position) {
		FirstTabFragment fragment = new FirstTabFragment();
		fragment.setScrollOffset(PageAdapterTab.values()[position].fragmentId);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// also covers fragments the FragmentManager restored instead of calling getItem
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		((BangListFragment) fragment).setCallback(callback);
		fragments.put(position, fragment);
		return fragment;
	}

	public BangListFragment getFragment(int position) {
		return (BangListFragment) fragments.get(position);
	}

	public SparseArray<Fragment> getFragments() {
		return fragments;
	}
}
