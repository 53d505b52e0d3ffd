/*
 * Keeps fragments in a list in insertion order and serves them by position to
 * FragmentPagerAdapter.
 */
package com.bravinix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：页面按 addFragment 的顺序排列。
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * 在末尾加一页，并通知 ViewPager 页数已变。
	 */
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
		// Without this notification the ViewPager would keep the old page count after a fragment
		// is added.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
