package com.veldelin.simpleness.utils;

import android.util.Log;

/**
 * 日志工具类，对android.util.Log的简单封装
 */
public class AppLog {

	// 为false时不输出日志
	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, String.valueOf(msg));
		}
	}
}
