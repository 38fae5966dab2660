/*
 * Serves a fixed list of fragments to a pager. Each time a page is instantiated, it finds the
 * nearest OuterScroller ancestor of the pager and registers the fragment with it, together with
 * its page index.
 */
package com.veldelin.simpleness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.culiu.mhvp.core.InnerScrollerContainer;
import com.culiu.mhvp.core.OuterScroller;

import java.util.List;

/**
 * 课程详情各个标签页的适配器。每一页取出时都把外层的MagicHeaderViewPager交给它，
 * 页面创建视图时据此注册内部滑动视图。
 */
public class CourseDetailFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public CourseDetailFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 取FragmentManager中实际使用的那个fragment（可能是之前已添加的）
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// container是MagicHeaderViewPager里的ViewPager，向上找到外层滑动容器
		ViewParent parent = container.getParent();
		// Walks up through any number of ancestors; if none of them is an OuterScroller, the
		// fragment is returned without being registered.
		while (parent != null && !(parent instanceof OuterScroller)) {
			parent = parent.getParent();
		}
		// Every fragment in the list must implement InnerScrollerContainer, or the cast below
		// fails once an OuterScroller is found.
		if (parent != null) {
			((InnerScrollerContainer) fragment).setOuterScroller((OuterScroller) parent, position);
		}
		return fragment;
	}
}
