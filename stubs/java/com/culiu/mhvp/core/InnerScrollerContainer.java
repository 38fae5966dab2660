// Stand-in for MagicHeaderViewPager's InnerScrollerContainer: a page fragment that holds an inner scroller.
package com.culiu.mhvp.core;

public interface InnerScrollerContainer {

	void setOuterScroller(OuterScroller outerScroller, int myPosition);

	InnerScroller getInnerScroller();
}
