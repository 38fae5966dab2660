// Stand-in for Crosswalk's XWalkUIClient: the page and window callbacks of an XWalkView (all no-ops here).
package org.xwalk.core;

import android.view.KeyEvent;

public class XWalkUIClient {

	public enum LoadStatus {
		FINISHED, FAILED, CANCELLED
	}

	public enum ConsoleMessageType {
		DEBUG, ERROR, LOG, INFO, WARNING
	}

	private final XWalkView mView;

	public XWalkUIClient(XWalkView view) {
		mView = view;
	}

	public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
		return false;
	}

	public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
	}

	public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
	}

	public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
		return false;
	}

	public void onPageLoadStarted(XWalkView view, String url) {
	}

	public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
	}

	public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
		return false;
	}

	public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
	}

	public void onReceivedTitle(XWalkView view, String title) {
	}
}
