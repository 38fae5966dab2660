package com.veldelin.simpleness.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * 兼容不同系统版本的API调用
 */
public class ApiUtils {

	/**
	 * 按资源id取颜色值（代替已过时的Resources.getColor(int)）
	 */
	public static int getColor(Context context, int colorId) {
		return ContextCompat.getColor(context, colorId);
	}
}
