// Stand-in for Crosswalk's internal XWalkViewBridge: the engine side of an XWalkView, reached for its settings.
package org.xwalk.core.internal;

public class XWalkViewBridge {

	private final XWalkSettings mSettings = new XWalkSettings();

	public XWalkSettings getSettings() {
		return mSettings;
	}
}
