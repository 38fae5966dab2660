/*
 * Both public methods go through show, which creates and displays the toast on the main thread. It
 * does so directly when already on that thread and otherwise posts a Runnable, so calls from a
 * worker thread return before the toast appears.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具类；在子线程中调用时转到主线程显示
 */
public class ToastUtils {

	/**
	 * @param duration Toast.LENGTH_SHORT(0)或Toast.LENGTH_LONG(1)
	 */
	public static void makeText(Context context, String text, int duration) {
		show(context, text, duration, false);
	}

	/**
	 * @param isCenter 为true时在屏幕中间显示
	 */
	public static void makeTip(Context context, String text, int duration, boolean isCenter) {
		show(context, text, duration, isCenter);
	}

	private static void show(Context context, final String text, final int duration, final boolean isCenter) {
		// The Runnable keeps only the application context, so a pending toast does not keep an
		// Activity alive.
		final Context appContext = context.getApplicationContext();
		// Comparing loopers tells whether the caller is already on the main thread, where Toast
		// can be created without a post.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showToast(appContext, text, duration, isCenter);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(appContext, text, duration, isCenter);
				}
			});
		}
	}

	private static void showToast(Context context, String text, int duration, boolean isCenter) {
		Toast toast = Toast.makeText(context, text, duration);
		if (isCenter) {
			// Offsets of 0 place the toast exactly at the screen centre.
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
