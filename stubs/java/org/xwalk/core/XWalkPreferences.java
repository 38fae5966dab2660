// Stand-in for Crosswalk's XWalkPreferences: process-wide switches of the web views.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

	public static final String ANIMATABLE_XWALK_VIEW = "animatable-xwalk-view";

	private static final Map<String, Boolean> sValues = new HashMap<String, Boolean>();

	public static synchronized boolean getValue(String key) {
		Boolean value = sValues.get(key);
		return value != null && value;
	}

	public static synchronized void setValue(String key, boolean value) {
		sValues.put(key, value);
	}
}
