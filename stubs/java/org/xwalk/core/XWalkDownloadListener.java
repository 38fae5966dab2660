// Stand-in for Crosswalk's XWalkDownloadListener: told when a link leads to a file rather than a page.
package org.xwalk.core;

import android.content.Context;

public abstract class XWalkDownloadListener {

	private final Context mContext;

	public XWalkDownloadListener(Context context) {
		mContext = context;
	}

	public abstract void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
