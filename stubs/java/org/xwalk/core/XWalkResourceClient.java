// Stand-in for Crosswalk's XWalkResourceClient: the link and progress callbacks of an XWalkView.
package org.xwalk.core;

public class XWalkResourceClient {

	private final XWalkView mView;

	public XWalkResourceClient(XWalkView view) {
		mView = view;
	}

	/** false: the view loads the link itself. */
	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}

	public void onProgressChanged(XWalkView view, int progressInPercent) {
	}
}
