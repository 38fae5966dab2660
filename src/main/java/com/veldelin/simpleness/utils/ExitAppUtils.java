/*
 * Keeps a synchronized list of activities in an eagerly created singleton. The list is used to
 * finish every activity, to finish those of one exact class, and to ask whether an answer screen
 * or more than one screen is registered. The close methods copy and remove entries while holding
 * the lock, then finish each activity outside the lock on its UI thread.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录应用中打开的界面（由BaseActivity在创建时加入、销毁时移除），用于退出应用和关闭考试界面
 */
public class ExitAppUtils {

	private static ExitAppUtils instance = new ExitAppUtils();
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void clearAllActiviy() {
		List<Activity> list;
		synchronized (this) {
			// Copying and clearing under the lock means the removeActivity calls that follow each
			// finish find nothing left to remove, and iteration works on a private copy.
			list = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : list) {
			finish(activity);
		}
	}

	/**
	 * 关闭所有cls类的界面（考试相关界面）
	 */
	public void clearAllExam(Class<?> cls) {
		List<Activity> list = new ArrayList<Activity>();
		synchronized (this) {
			for (Activity activity : activityList) {
				// The match is on the exact class, so subclasses of cls stay open.
				if (activity.getClass() == cls) {
					list.add(activity);
				}
			}
			activityList.removeAll(list);
		}
		for (Activity activity : list) {
			finish(activity);
		}
	}

	/**
	 * 答题界面是否存在
	 */
	public synchronized boolean isExitAnswerActivity() {
		for (Activity activity : activityList) {
			if (activity.getClass().getName().equals("com.veldelin.simpleness.activity.AnswerActivity")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 除当前界面外，应用中是否还有其他打开的界面
	 */
	public synchronized boolean isInApp() {
		// True once two or more activities are registered.
		return activityList.size() > 1;
	}

	// 可能在子线程中调用，finish放到界面的主线程执行
	private void finish(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
