/*
 * Reports the app's own version name and code from the package manager, and the device's Android
 * release and model from Build.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行环境信息：客户端版本、系统版本、手机型号
 */
public class EnvirUtils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returning null lets both version getters fall back to "" and 0 instead of throwing.
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getPhoneSysVersion(Context context) {
		// The context argument is not needed here; the value comes from Build.
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneType(Context context) {
		return Build.MODEL;
	}
}
