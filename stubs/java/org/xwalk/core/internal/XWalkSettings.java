// Stand-in for Crosswalk's internal XWalkSettings: the cache mode of a web view (-1 default).
package org.xwalk.core.internal;

public class XWalkSettings {

	private int mCacheMode = -1;

	public void setCacheMode(int mode) {
		mCacheMode = mode;
	}
}
