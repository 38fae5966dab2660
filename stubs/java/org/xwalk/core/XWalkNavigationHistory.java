// Stand-in for Crosswalk's XWalkNavigationHistory: the pages an XWalkView has shown, and going back through them.
package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

public class XWalkNavigationHistory {

	public enum Direction {
		BACKWARD, FORWARD
	}

	private final XWalkView mView;
	final List<XWalkNavigationItem> items = new ArrayList<XWalkNavigationItem>();
	int current = -1;

	XWalkNavigationHistory(XWalkView view) {
		mView = view;
	}

	public boolean canGoBack() {
		return current > 0;
	}

	/** Moves steps pages back or forward, if there are so many, and loads that page again. */
	public void navigate(Direction direction, int steps) {
		int target = direction == Direction.BACKWARD ? current - steps : current + steps;
		if (target < 0 || target >= items.size()) {
			return;
		}
		current = target;
		mView.loadFromHistory(items.get(target).url);
	}

	public XWalkNavigationItem getCurrentItem() {
		return current >= 0 ? items.get(current) : null;
	}

	/** A newly shown page: it drops the pages ahead of the current one; loading the current page again replaces it. */
	void push(String url, String title) {
		if (current >= 0 && items.get(current).url.equals(url)) {
			items.get(current).title = title;
			return;
		}
		while (items.size() > current + 1) {
			items.remove(items.size() - 1);
		}
		items.add(new XWalkNavigationItem(url, title));
		current = items.size() - 1;
	}
}
