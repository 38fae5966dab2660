/*
 * Starts LoginActivity from the given context, carrying the boolean extra isShown set to false.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.Intent;

import com.veldelin.simpleness.activity.LoginActivity;

/**
 * 页面跳转
 */
public class IntentUtils {

	/**
	 * 未登录时跳转到登录页，不再显示启动图
	 */
	public static void goToLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isShown", false);
		context.startActivity(intent);
	}
}
