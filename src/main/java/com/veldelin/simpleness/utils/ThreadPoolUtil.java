/*
 * A single lazily created pool of five threads is shared by the whole process; further tasks wait
 * in its queue, and this class offers no way to shut it down.
 */
package com.veldelin.simpleness.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池，后台任务（网络请求等）都交给它执行
 */
public class ThreadPoolUtil {

	private static ThreadPoolUtil instance;
	private ExecutorService executor;

	private ThreadPoolUtil() {
		executor = Executors.newFixedThreadPool(5);
	}

	public static synchronized ThreadPoolUtil getInstance() {
		if (instance == null) {
			instance = new ThreadPoolUtil();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
