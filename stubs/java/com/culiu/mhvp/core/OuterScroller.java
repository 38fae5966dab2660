// Stand-in for MagicHeaderViewPager's OuterScroller: the pager the inner scrollers register with.
package com.culiu.mhvp.core;

public interface OuterScroller {
}
