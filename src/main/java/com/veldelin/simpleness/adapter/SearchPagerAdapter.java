/*
 * Hands the pager the caller's fragments by position, so the page count and order are exactly
 * those of the list given to the constructor.
 */
package com.veldelin.simpleness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 搜索页的课程、班级两页。
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public SearchPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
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
