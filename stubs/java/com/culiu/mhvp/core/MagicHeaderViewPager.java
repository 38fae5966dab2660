// Stand-in for MagicHeaderViewPager: header views, a tabs area and a ViewPager stacked top to bottom (no collapsing header).
package com.culiu.mhvp.core;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class MagicHeaderViewPager extends FrameLayout implements OuterScroller {

	public ViewPager mViewPager;
	private final LinearLayout mHeaders;
	private final LinearLayout mTabsContainer;

	public MagicHeaderViewPager(Context context) {
		super(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mHeaders = new LinearLayout(context);
		mHeaders.setOrientation(LinearLayout.VERTICAL);
		column.addView(mHeaders, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.VERTICAL);
		column.addView(mTabsContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		column.addView(mViewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		initTabsArea(mTabsContainer);
	}

	/** Puts the tab bar into container (called from the constructor). */
	protected abstract void initTabsArea(LinearLayout container);

	/** The tab bar; added to the tabs area if initTabsArea did not add it there. */
	protected void setTabsArea(ViewGroup tabsArea) {
		if (tabsArea.getParent() == null) {
			mTabsContainer.addView(tabsArea);
		}
	}

	public void setPagerAdapter(FragmentPagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
	}

	public void addHeaderView(View view, int height) {
		mHeaders.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}
}
