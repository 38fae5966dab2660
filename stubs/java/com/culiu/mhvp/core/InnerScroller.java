// Stand-in for MagicHeaderViewPager's InnerScroller: a scrolling page inside the pager.
package com.culiu.mhvp.core;

public interface InnerScroller {

	/** outer may still be null when the page's view is made before the pager names it. */
	void register2Outer(OuterScroller outer, int index);
}
