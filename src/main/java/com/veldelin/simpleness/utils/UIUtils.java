/*
 * Static helpers for the app-wide context, network state, running processes, MD5 hex digests,
 * screen height, the soft keyboard and timestamp display. The two network checks use
 * AppContext.mContext rather than a caller's context, so that field must be set before they are
 * called.
 */
package com.veldelin.simpleness.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.veldelin.simpleness.app.AppContext;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * UI及网络相关的工具类
 */
public class UIUtils {

	public static Context getContext() {
		// Returns whatever AppContext.mContext holds at call time.
		return AppContext.mContext;
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requires a fully connected network, not one that is only connecting.
		return info != null && info.isConnected();
	}

	/**
	 * 获取当前网络状态
	 * 
	 * @return 0：无网络；1：移动网络（2G/3G/4G）；2：WIFI等其他网络
	 */
	public static int getNetState() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return 0;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Example: every mobile subtype gives 1, while Wi-Fi, Ethernet and any other type give 2.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			return 1;
		default:
			return 2;
		}
	}

	/**
	 * 判断名为processName的进程是否在运行
	 */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list is treated as "not running".
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// The name must equal the full process name exactly, including case.
			if (info.processName.equals(processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 32位小写MD5
	 */
	public static String get32MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking to 0..255 stops negative bytes from sign-extending, and values below 16
				// get a leading "0", so 16 bytes always give 32 characters. Example: byte 0x0A
				// becomes "0a".
				int v = b & 0xff;
				if (v < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get an empty string, not null, when hashing fails.
			return "";
		}
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 隐藏view所在窗口的软键盘
	 */
	public static void hideInputMethod(View view, Context context) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the window token of the given view, with flags 0.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(Context context, View view) {
		// Same as hideInputMethod, with the arguments in the other order.
		hideInputMethod(view, context);
	}

	/**
	 * 为view弹出软键盘
	 */
	public static void showSoftInputFromId(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 把时间戳（秒或毫秒）字符串转为显示的日期，如"1500000000"转为"2017-07-14"；不是时间戳时原样返回
	 */
	public static String stringToShowTime(String time) {
		// Null, negative, decimal or any other non-digit text is returned unchanged.
		if (time == null || !time.matches("\\d+")) {
			return time;
		}
		long timelong = Long.parseLong(time);
		// 10位及以下为秒
		if (time.length() <= 10) {
			timelong = timelong * 1000;
		}
		// Formatted in the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(timelong));
	}
}
