/*
 * Pages through a fixed list of fragments, page n being fragments.get(n), with a null list giving
 * no pages.
 */
package com.MIRIVO.sph.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页卡Adapter: one page per fragment, in the order of the list.
 */
public class CleanPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public CleanPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * FragmentPagerAdapter asks for a fragment only when its manager holds none for that position,
	 * so replacing list entries later does not change pages already created.
	 */
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
