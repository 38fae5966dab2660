// Stand-in for Crosswalk's XWalkNavigationItem: one page of an XWalkView's history.
package org.xwalk.core;

public class XWalkNavigationItem {

	String url;
	String title;

	XWalkNavigationItem(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
