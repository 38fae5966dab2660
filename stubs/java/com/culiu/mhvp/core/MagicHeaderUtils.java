// Stand-in for MagicHeaderViewPager's MagicHeaderUtils: header sizes.
package com.culiu.mhvp.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MagicHeaderUtils {

	/** The drawable's height when it is scaled to the full screen width. */
	public static int getHeightWhenFullWidth(Context context, Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0) {
			return Math.max(height, 0);
		}
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return (int) ((long) height * screenWidth / width);
	}
}
