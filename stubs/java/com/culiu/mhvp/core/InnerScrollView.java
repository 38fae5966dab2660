// Stand-in for MagicHeaderViewPager's InnerScrollView: a plain ScrollView page of the pager.
package com.culiu.mhvp.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView implements InnerScroller {

	private OuterScroller mOuterScroller;
	private int mIndex;

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The content becomes the one child of the scroll view. */
	public void setContentView(View content) {
		removeAllViews();
		addView(content);
	}

	@Override
	public void register2Outer(OuterScroller outer, int index) {
		mOuterScroller = outer;
		mIndex = index;
	}
}
