// Stand-in for MagicHeaderViewPager's InnerListView: a plain ListView page of the pager.
package com.culiu.mhvp.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class InnerListView extends ListView implements InnerScroller {

	private OuterScroller mOuterScroller;
	private int mIndex;

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The pages read their rows as position - 1: one (empty) header row stands above them.
		addHeaderView(new View(context));
	}

	@Override
	public void register2Outer(OuterScroller outer, int index) {
		mOuterScroller = outer;
		mIndex = index;
	}
}
